/*
 * showForResult stores the target fragment and request code through setTargetFragment and then
 * shows the dialog. A subclass later calls setResult, which hands the result, with the stored
 * request code, to the target's onDialogResult.
 */
package solmero.optimus.clases;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * A dialog that reports a result to the fragment that opened it, the way an activity reports
 * to onActivityResult. The target must implement Callback.
 */
public class DialogFragmentResultable extends DialogFragment {

    public interface Callback {
        void onDialogResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Shows the dialog in the target's fragment manager; a result set later goes to the target
     * with this request code.
     */
    @SuppressWarnings("deprecation")
    public void showForResult(Fragment target, int requestCode) {
        // The target must be stored before show is called, because setResult reads it back with
        // getTargetFragment.
        setTargetFragment(target, requestCode);
        show(target.getParentFragmentManager(), getClass().getSimpleName());
    }

    @SuppressWarnings("deprecation")
    protected void setResult(int resultCode, Intent data) {
        ((Callback) getTargetFragment()).onDialogResult(getTargetRequestCode(), resultCode, data);
    }
}
