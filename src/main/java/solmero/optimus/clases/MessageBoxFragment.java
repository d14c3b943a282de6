/*
 * Inflates message_box and takes the title, message and both button labels from the constructor.
 * Each button dismisses the dialog and then calls its listener method with this fragment and the
 * action code. Closing the dialog with Back or a tap outside calls neither method.
 */
package solmero.optimus.clases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import solmero.optimus.R;

/**
 * A yes/no question. The answer goes to the listener together with the action code the caller
 * gave, so one listener can tell its questions apart.
 */
public class MessageBoxFragment extends DialogFragment {

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, int action);

        void onDialogNegativeClick(DialogFragment dialog, int action);
    }

    private final String title;
    private final String msg;
    private final String yes;
    private final String no;
    private final NoticeDialogListener listener;
    /**
     * Passed back unchanged to either callback: a listener that opened one question with action 1
     * and another with action 2 can switch on it to know which answer it got.
     */
    private final int action;

    public MessageBoxFragment(String title, String msg, String yes, String no, NoticeDialogListener listener, int action) {
        this.title = title;
        this.msg = msg;
        this.yes = yes;
        this.no = no;
        this.listener = listener;
        this.action = action;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_box, container, false);
        ((TextView) view.findViewById(R.id.txtTitulo)).setText(title);
        ((TextView) view.findViewById(R.id.txtMensaje)).setText(msg);

        Button btnAceptar = view.findViewById(R.id.btnAceptar);
        btnAceptar.setText(yes);
        // OnSingleClickListener drops a quick second tap, so the listener is not called twice for
        // one answer.
        btnAceptar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener can open
                // another dialog without this one still in the way.
                dismiss();
                listener.onDialogPositiveClick(MessageBoxFragment.this, action);
            }
        });

        Button btnCancelar = view.findViewById(R.id.btnCancelar);
        btnCancelar.setText(no);
        btnCancelar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
                listener.onDialogNegativeClick(MessageBoxFragment.this, action);
            }
        });
        return view;
    }
}
