/*
 * The shared base of the document capture screens. It gives subclasses direct access to
 * AppCompatActivity's onCreate, options and result handling, and it answers the message boxes by
 * their action code. The exit dialog closes the screen, the GPS dialog opens the location
 * settings, and a negative answer does nothing. Printing is requested by broadcast, and closing
 * the print panel also ends the screen.
 */
package solmero.optimus.pedidos;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import solmero.optimus.clases.CapturaComentarioFragment;
import solmero.optimus.clases.MessageBoxFragment;
import solmero.optimus.services.RastreoGPSOnShoot;

/**
 * Base of the document capture screens. A screen sets itself up in its own onCreate and reaches
 * AppCompatActivity's methods through the onSuper… calls; the comment dialog, the message boxes and
 * the location fix answer to it.
 */
public abstract class PedidoActivity extends AppCompatActivity implements MessageBoxFragment.NoticeDialogListener,
        CapturaComentarioFragment.CapturaComentarioListener, RastreoGPSOnShoot.OnNewLocationListener {

    /** Action of the dialog that asks before leaving the document. */
    protected static final int DLG_SALIR = 333;
    /** Action of the dialog that offers the GPS settings. */
    protected static final int DLG_GPS = 0;

    /**
     * Android requires an activity's onCreate to reach the framework version, so a subclass's
     * onCreate must call this, or super.onCreate, once.
     */
    protected void onSuperCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected boolean onSuperOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected void onSuperActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Recomputes the totals; the product adapter calls it after a quantity changes.
     */
    public abstract void ActualizaTotales();

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int action) {
        // The action codes must differ. Any action other than these two is ignored on a positive
        // answer.
        if (action == DLG_SALIR) {
            finish();
        } else if (action == DLG_GPS) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int action) {
    }

    /**
     * Hands the document just saved to the printer, copias times.
     */
    public void sendPrintIt(int copias) {
        // This is an implicit broadcast, so only receivers registered for the PRINT_DOCTO action
        // get it, together with the copias extra.
        sendBroadcast(new Intent().setAction("PRINT_DOCTO").putExtra("copias", copias));
    }

    /**
     * The print panel was closed without printing: the document is done.
     */
    public void CancelaImpresion() {
        finish();
    }
}
