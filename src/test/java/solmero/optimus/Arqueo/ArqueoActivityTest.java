/*
 * Drives the audit screen end to end under Robolectric: the @Before opens it through the main
 * drawer on the demo data and waits for the load. Each test then acts through clicks, menu items,
 * dialogs and faked activity results, and reads back the shown rows, totals and log lines. The
 * helpers share the screen and its RecyclerView: Renglon lays the list out so every row has a
 * view, and Dialogo settles pending fragment work before looking a dialog up. Escanea and Guarda
 * answer the activities the screen starts for a result.
 */
package solmero.optimus.Arqueo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import solmero.optimus.Inicio;
import solmero.optimus.MainActivity;
import solmero.optimus.R;
import solmero.optimus.clases.PickerPlaceActivity;

/**
 * The truck-load audit opened from the drawer, on the demo trip: Agua 24 (from 12 units the next
 * list's 8.90 instead of 9.50), Café 6 at 45, Galletas 12 at 18.50 and Refresco 36 at 14 (both with
 * IEPS 8% and IVA 16%).
 */
@RunWith(RobolectricTestRunner.class)
public class ArqueoActivityTest {

    private ArqueoActivity arqueo;
    private RecyclerView lista;

    @Before
    public void abre() throws Exception {
        // Arranca reloads the demo data before each test, so every test starts from the same four
        // products.
        MainActivity main = Inicio.Arranca();
        arqueo = Robolectric.buildActivity(ArqueoActivity.class, Inicio.Abre(main, R.id.optArqueo)).setup().get();
        lista = arqueo.findViewById(R.id.recycler_view);
        // the rows, then the counted stock once the load ends
        Inicio.Espera(() -> lista.getAdapter().getItemCount() == 4 && arqueo.findViewById(R.id.pnlLoading).getVisibility() == View.GONE);
    }

    @Test
    public void auditaLaCargaDelViaje() throws Exception {
        assertEquals("Auditar Carga", arqueo.getSupportActionBar().getTitle());
        assertEquals("[A001 24.0, C001 6.0, B001 12.0, A002 36.0]", Renglones());
        // The opening totals, traced: 24 × 8.90 = 213.60, 6 × 45 = 270, 12 × 18.50 = 222 and 36 ×
        // 14 = 504 give 1,209.60. The taxes fall on the 726 of the last two only: IEPS 8% is
        // 58.08, IVA is 16% of 784.08 = 125.45, together 183.53.
        assertEquals("1,209.60", Texto(R.id.txtSubtotal));
        assertEquals("183.53", Texto(R.id.txtImpuestos));
        assertEquals("4", Texto(R.id.txtNumRenglones));

        ((EditText) arqueo.findViewById(R.id.btnSearch)).setText("caf");
        // Lowercase "caf" finds Café, so the search ignores case; the cleared text that follows
        // brings back all four rows.
        assertEquals("[C001 6.0]", Renglones());
        ((EditText) arqueo.findViewById(R.id.btnSearch)).setText("");

        // conMetas is a toggle: the first click keeps only A001 and A002 and colours its label,
        // the second restores all rows.
        arqueo.findViewById(R.id.conMetas).performClick();
        assertEquals("[A001 24.0, A002 36.0]", Renglones());
        assertEquals(arqueo.getColor(R.color.orange_fuerte), ((TextView) arqueo.findViewById(R.id.txtConMetas)).getCurrentTextColor());
        arqueo.findViewById(R.id.conMetas).performClick();
        assertEquals(4, lista.getAdapter().getItemCount());

        arqueo.findViewById(R.id.verDescuentos).performClick();
        assertEquals(View.VISIBLE, arqueo.findViewById(R.id.pnlPromociones).getVisibility());
        arqueo.findViewById(R.id.lblCerrar).performClick();
        assertEquals(View.GONE, arqueo.findViewById(R.id.pnlPromociones).getVisibility());

        // the scan button at the right end of the search box, then the scanner's answer
        Escanea("7501000000011");
        // One more Agua adds one unit at the next list's price: 25 × 8.90 = 222.50, so the
        // subtotal grows by 8.90 to 1,218.50.
        assertEquals("[A001 25.0, C001 6.0, B001 12.0, A002 36.0]", Renglones());
        assertEquals("1,218.50", Texto(R.id.txtSubtotal));
        Escanea("123");
        assertEquals("Producto NO encontrado: 123", Mensaje("MessageBox"));

        shadowOf(arqueo).clickMenuItem(R.id.btnAddComments);
        Comenta("Faltan 2 cajas");
        // The comment dialog opens again with the saved text, so the second Comenta(null) only
        // reads it back.
        shadowOf(arqueo).clickMenuItem(R.id.btnAddComments);
        assertEquals("Faltan 2 cajas", Comenta(null));

        // save: confirm, pick the place; a cancelled pick undoes the promotions instead
        Guarda(Activity.RESULT_CANCELED);
        // Both saves are checked only through exact log lines under the tag Optimus; the test
        // reads no saved record.
        assertTrue(Log("Agua natural 1 L - espromo: false"));
        Guarda(Activity.RESULT_OK);
        assertTrue(Log("Diferencia = 25.0final-vs-real25.0"));

        shadowOf(arqueo).clickMenuItem(android.R.id.home);
        assertEquals("¿Seguro que desea salir del documento?.", Mensaje("SalirDocumento"));
        Responde("SalirDocumento", R.id.btnAceptar);
        assertTrue(arqueo.isFinishing());
    }

    @Test
    public void filtrosPrecioDeLaSiguienteListaYCodigosDeBarras() throws Exception {
        // Each pair is a filter button and the label whose colour shows whether it is on;
        // esperados holds the rows each filter alone should leave, in the same order.
        int[][] filtros = {{R.id.btnSigLista2, R.id.txtSigLista2}, {R.id.btnPaquetes2, R.id.txtPaquetes2},
                {R.id.btnDescuentos2, R.id.txtDescuentos2}, {R.id.btnLast2, R.id.txtLast2}, {R.id.verResumen, R.id.txtResumen}};
        String[] esperados = {"[A001 24.0]", "[C001 6.0, B001 12.0]", "[B001 12.0]", "[A002 36.0]",
                "[A001 24.0, C001 6.0, B001 12.0, A002 36.0]"};
        for (int i = 0; i < filtros.length; i++) {
            arqueo.findViewById(filtros[i][0]).performClick();
            assertEquals(esperados[i], Renglones());
            assertEquals(arqueo.getColor(R.color.orange_fuerte), ((TextView) arqueo.findViewById(filtros[i][1])).getCurrentTextColor());
            // This second click must turn the filter off again, because the next pass expects only
            // its own filter applied.
            arqueo.findViewById(filtros[i][0]).performClick();
            assertEquals(arqueo.getColor(R.color.ap_gray_bajo), ((TextView) arqueo.findViewById(filtros[i][1])).getCurrentTextColor());
        }
        // the counted 0 leaves a row out of the totals and the summary
        for (int i = 0; i < 6; i++) {
            // Six taps on row 1 take Café from 6 to 0.
            Renglon(1).findViewById(R.id.btnMinus).performClick();
        }
        arqueo.findViewById(R.id.verResumen).performClick();
        // With the summary on, the zero row drops out; off again, it stays listed as C001 0.0, yet
        // the subtotal already lacks its 270: 1,209.60 − 270 = 939.60.
        assertEquals("[A001 24.0, B001 12.0, A002 36.0]", Renglones());
        arqueo.findViewById(R.id.verResumen).performClick();
        assertEquals("939.60", Texto(R.id.txtSubtotal));

        // Agua at 12 units still takes the next list's price, at 11 its own
        for (int i = 0; i < 12; i++) {
            // Twelve taps take Agua from 24 to 12: 12 × 8.90 = 106.80 replaces 213.60, so 939.60
            // becomes 832.80.
            Renglon(0).findViewById(R.id.btnMinus).performClick();
        }
        assertEquals("832.80", Texto(R.id.txtSubtotal));
        // At 11 units Agua's own list price of 9.50 applies: 11 × 9.50 = 104.50, and 832.80 −
        // 106.80 + 104.50 = 830.50.
        Renglon(0).findViewById(R.id.btnMinus).performClick();
        assertEquals("830.50", Texto(R.id.txtSubtotal));

        // a cancelled scan changes nothing; a product not in the audit is ignored
        arqueo.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // The barcode is written straight into the productos table, so 999 belongs to idproducto
        // 105 before the scan.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("optimus.db", 0, null)
                .execSQL("UPDATE productos SET codigo_barras = '999' WHERE idproducto = 105");
        Escanea("999");
        // The rows and 830.50 match the state before both answers, so neither the cancelled scan
        // nor 999 changed anything.
        assertEquals("[A001 11.0, C001 0.0, B001 12.0, A002 36.0]", Renglones());
        assertEquals("830.50", Texto(R.id.txtSubtotal));
    }

    private String Texto(int id) {
        return ((TextView) arqueo.findViewById(id)).getText().toString();
    }

    /** The shown rows as "clave cantidad". */
    private String Renglones() {
        StringBuilder renglones = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            View renglon = Renglon(i);
            renglones.append(i > 0 ? ", " : "").append(((TextView) renglon.findViewById(R.id.txtClave)).getText())
                    .append(' ').append(((TextView) renglon.findViewById(R.id.txtCantidad)).getText());
        }
        return "[" + renglones + "]";
    }

    private View Renglon(int posicion) {
        // Idling first lets posted adapter updates, such as those after a click, reach the list
        // before it is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 4000);
        // findViewHolderForAdapterPosition returns null for a row without a bound view; the tall
        // 4000-pixel layout above lets every row of this short list be found.
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    /** Taps the scan icon of the search box (camera granted) and hands the scanner's result back. */
    private void Escanea(String codigo) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View buscar = arqueo.findViewById(R.id.btnSearch);
        long ahora = SystemClock.uptimeMillis();
        // A single ACTION_UP one pixel inside the right edge, 5 px from the top, lands on the end
        // icon of the search box; the release is sent alone, with no ACTION_DOWN.
        buscar.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_UP, buscar.getRight() - 1, 5, 0));
        ShadowActivity.IntentForResult escaner = shadowOf(arqueo).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, escaner.requestCode);
        // The started intent is answered with the extra SCAN_RESULT, the key IntentIntegrator
        // reads the scanned code from.
        shadowOf(arqueo).receiveResult(escaner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codigo));
    }

    private DialogFragment Dialogo(String tag) {
        // Idling first lets pending fragment transactions commit; otherwise a dialog just shown is
        // not yet found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (DialogFragment) arqueo.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String Mensaje(String tag) {
        // Alert dialogs keep their text in android.R.id.message; the app's own dialogs use
        // txtMensaje, which is tried when the first is missing.
        View vista = Dialogo(tag).getDialog().findViewById(android.R.id.message);
        if (vista == null) {
            vista = Dialogo(tag).getDialog().findViewById(R.id.txtMensaje);
        }
        return ((TextView) vista).getText().toString();
    }

    private void Responde(String tag, int boton) {
        Dialogo(tag).getDialog().findViewById(boton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Reads the comment dialog's text, and types and accepts a new one when given. */
    private String Comenta(String nuevo) {
        EditText edt = Dialogo("CapturaComentario").getDialog().findViewById(R.id.edtComentarios);
        String texto = edt.getText().toString();
        if (nuevo != null) {
            edt.setText(nuevo);
            Responde("CapturaComentario", R.id.btnAceptar);
        }
        return texto;
    }

    /** Guardar, "Si", then the place picker answers with resultado. */
    private void Guarda(int resultado) {
        // Sets the clock 3 s past the elapsed time, so each save begins well after the taps before
        // it.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 3000);
        shadowOf(arqueo).clickMenuItem(R.id.btnGuardarTxt);
        assertEquals("¿Seguro que desea registrar esta Auditoría?", Mensaje("MessageBoxFragment"));
        Responde("MessageBoxFragment", R.id.btnAceptar);
        ShadowActivity.IntentForResult picker = shadowOf(arqueo).getNextStartedActivityForResult();
        assertEquals(PickerPlaceActivity.class.getName(), picker.intent.getComponent().getClassName());
        if (resultado == Activity.RESULT_OK) {
            // the picker marks the device's position and its OK hands it back
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // A cached GPS fix is returned at once by a last-known lookup, so a position is
            // available without waiting for an update.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(20.67);
            fix.setLongitude(-103.34);
            shadowOf((LocationManager) arqueo.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            PickerPlaceActivity lugar = Robolectric.buildActivity(PickerPlaceActivity.class, picker.intent).setup().get();
            lugar.findViewById(R.id.btnAceptar).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(lugar).getResultCode());
            assertEquals(-103.34, shadowOf(lugar).getResultIntent().getDoubleExtra("longitud", 0), 0);
            shadowOf(arqueo).receiveResult(picker.intent, resultado, shadowOf(lugar).getResultIntent());
        } else {
            shadowOf(arqueo).receiveResult(picker.intent, resultado, null);
        }
    }

    private static boolean Log(String texto) {
        // Matches whole messages only, so any change in the log text's spacing or wording makes
        // the check false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Optimus")) {
            if (item.msg.equals(texto)) {
                return true;
            }
        }
        return false;
    }
}
