/*
 * Inflates captura_comentario, puts the title and the starting text in place, and on accept passes
 * the box's current text to the listener given at construction, then dismisses itself.
 */
package solmero.optimus.clases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import solmero.optimus.R;

/**
 * Asks for a comment. The edit box starts with the given text and the button hands what was
 * typed to the listener.
 */
public class CapturaComentarioFragment extends DialogFragment {

    public interface CapturaComentarioListener {
        void onCapturaComentarioButtonClick(String msg);
    }

    private final CapturaComentarioListener listener;
    private final String title;
    private final String text;

    public CapturaComentarioFragment(CapturaComentarioListener listener, String title, String text) {
        this.listener = listener;
        this.title = title;
        this.text = text;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.captura_comentario, container, false);
        ((TextView) view.findViewById(R.id.txtTitulo)).setText(title);
        final EditText edtComentarios = view.findViewById(R.id.edtComentarios);
        // Whatever the box holds is returned, whether the user edited it, left it unchanged or
        // cleared it.
        edtComentarios.setText(text);
        // OnSingleClickListener drops a second tap within a second, so a double tap does not hand
        // the text to the listener twice.
        view.findViewById(R.id.btnAceptar).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The listener runs before dismiss, so the dialog is still showing while the
                // listener handles the text. Closing the dialog any other way calls nothing.
                listener.onCapturaComentarioButtonClick(edtComentarios.getText().toString());
                dismiss();
            }
        });
        return view;
    }
}
