/*
 * Builds an AlertDialog from the title and message passed to the constructor and kept in final
 * fields.
 */
package solmero.optimus.clases;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message with a single OK button.
 */
public class AlertBoxFragment extends DialogFragment {

    private final String title;
    private final String msg;

    public AlertBoxFragment(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The button has no listener, and an AlertDialog closes itself when one of its buttons is
        // pressed, so tapping Aceptar only closes the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("Aceptar", null)
                .create();
    }
}
