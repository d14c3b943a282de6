/*
 * Drives GastoNuevoActivity the way a user would. Each test starts the demo app with
 * Inicio.Arranca, opens the screen from a drawer option, fills the form, takes a photo and
 * confirms, then checks the gastos table and the queued packages in pkg_tcp. The tests cover an
 * expense of trip 15 opened from btnAgregarGasto, a fuel load opened from optLiquidacion, and the
 * read-only view of a stored expense. Captura, TomaFoto and Acepta stand for the taps, while
 * Paquetes and Momento read the database directly. Native graphics mode lets the JPEGs written
 * here decode in the image views.
 */
package solmero.optimus.liquidacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import solmero.optimus.Inicio;
import solmero.optimus.MainActivity;
import solmero.optimus.R;
import solmero.optimus.clases.MessageBoxFragment;
import solmero.optimus.database.TblProductos;
import solmero.optimus.formularios.FullScreenImage;
import solmero.optimus.tcp.PkgMessage;

/** Expenses and fuel loads of the demo trip 15, opened from the drawer. Photos need real image decoding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GastoNuevoActivityTest {

    private MainActivity main;

    @Before
    public void arranca() throws Exception {
        // FileProvider keeps its roots in a static cache, which would still point at an earlier test's folder
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The camera permission is granted before any screen opens, so a tap on the camera icon
        // goes straight to the capture intent that TomaFoto expects.
        main = Inicio.Arranca();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void registraUnGastoConFoto() throws Exception {
        GastoNuevoActivity gasto = Abre(R.id.btnAgregarGasto);
        assertEquals("Nuevo gasto del viaje", ((androidx.appcompat.widget.Toolbar) gasto.findViewById(R.id.toolbar)).getTitle());
        // Type index 1 and payment index 1; the saved record below shows they become the Comidas
        // type with id 2 and method C.
        Captura(gasto, 1, 1, "250.50", "Comida con cliente");
        File foto = TomaFoto(gasto);
        Acepta(gasto);

        // A confirmed expense closes the screen with RESULT_OK and broadcasts
        // SEND_PACKAGE_PENDIENTES.
        assertEquals(Activity.RESULT_OK, shadowOf(gasto).getResultCode());
        assertTrue(gasto.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "SEND_PACKAGE_PENDIENTES".equals(i.getAction())));

        // Momento reads the moment of the only gastos row; together with trip 15, it loads the
        // record back.
        GastoCls guardado = new TblProductos(gasto).CargaGasto(15, Momento());
        assertEquals("250.50", guardado.getMonto());
        assertEquals(2, guardado.getIdgasto());
        assertEquals("C", guardado.getMetodopago());
        // The stored photo is the full path of the file the camera wrote.
        assertEquals(foto.getPath(), guardado.getFoto());

        // Two packages are queued in order. The first is the photo, state 60, sent as a zip whose
        // first entry is the photo file. The second is the expense record, state 57, which names
        // the photo by file name only.
        List<PkgMessage> paquetes = Paquetes();
        assertEquals(2, paquetes.size());
        assertEquals(60, paquetes.get(0).getEstado());
        try (ZipFile zip = new ZipFile(new JSONObject(paquetes.get(0).getValor()).getString("ruta_archivo"))) {
            assertEquals(foto.getName(), zip.entries().nextElement().getName());
        }
        assertEquals(57, paquetes.get(1).getEstado());
        JSONObject registro = new JSONObject(paquetes.get(1).getValor());
        // The record is flattened into one space-separated string so that a single assertion shows
        // every field. momento_init is empty, hence the trailing space after the photo name.
        assertEquals("10 1 Juan 250.50 2 Comidas Comida con cliente 15 C " + foto.getName() + " ",
                registro.getInt("idusuario") + " " + registro.getInt("idsucursal") + " " + registro.getString("usuario") + " "
                        + registro.getString("monto") + " " + registro.getLong("idgasto") + " " + registro.getString("gasto") + " "
                        + registro.getString("comentarios") + " " + registro.getInt("idviaje") + " " + registro.getString("metodopago")
                        + " " + registro.getString("foto") + " " + registro.getString("momento_init"));
    }

    @Test
    public void rechazaMontosInvalidosYTipoSinId() throws Exception {
        GastoNuevoActivity gasto = Abre(R.id.btnAgregarGasto);
        EditText monto = gasto.findViewById(R.id.edtMonto);
        // Each case gives the input, the expected field error and the text left in the field. An
        // empty amount stays empty, while an unparseable or zero amount is replaced by 0.
        String[][] casos = {{"", "Debe especificar el monto depositado", ""}, {"abc", "El monto especificado no es válido", "0"},
                {"0", "El monto especificado no es válido", "0"}};
        for (String[] caso : casos) {
            monto.setText(caso[0]);
            gasto.findViewById(R.id.btnAceptar).performClick();
            assertEquals(caso[1], monto.getError().toString());
            assertEquals(caso[2], monto.getText().toString());
            // A rejected amount must not open the confirmation dialog.
            assertNull(Confirmacion(gasto));
            // the button takes one tap a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }

        // With every expense type deleted, the screen still opens. Accepting a valid amount then
        // shows a toast instead of the dialog and queues no package.
        Db().delete("tipos_gastos", null, null);
        GastoNuevoActivity sinTipos = Abre(R.id.btnAgregarGasto);
        ((EditText) sinTipos.findViewById(R.id.edtMonto)).setText("100");
        sinTipos.findViewById(R.id.btnAceptar).performClick();
        assertEquals("No se puede registrar un gasto sin un tipo de gasto registrado", ShadowToast.getTextOfLatestToast());
        assertNull(Confirmacion(sinTipos));
        assertEquals(0, Paquetes().size());
    }

    @Test
    public void registraUnaCargaDeGasolina() throws Exception {
        // Opened from optLiquidacion, the screen hides the type panel, shows the liters panel and
        // shows the session's vehicle with its model and plates.
        GastoNuevoActivity carga = Abre(R.id.optLiquidacion);
        assertEquals("Nueva carga gasolina", ((androidx.appcompat.widget.Toolbar) carga.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Camioneta 07\nNP300 Nissan 2022 Placas: JAL-1234", ((TextView) carga.findViewById(R.id.edtVehiculo)).getText().toString());
        assertEquals(View.GONE, carga.findViewById(R.id.pnlTipoGasto).getVisibility());
        assertEquals(View.VISIBLE, carga.findViewById(R.id.pnlLitros).getVisibility());
        ((EditText) carga.findViewById(R.id.edtKm)).setText("12345");
        ((EditText) carga.findViewById(R.id.edtLitros)).setText("40.5");
        ((Spinner) carga.findViewById(R.id.cmbTipoGasolina)).setSelection(2);
        // Type and payment at index 0, amount 950, no comment and no photo.
        Captura(carga, 0, 0, "950", "");
        Acepta(carga);

        GastoCls guardado = new TblProductos(carga).CargaGasto(15, Momento());
        // A fuel load is stored with idgasto -1 and the gasto name CARGA COMBUSTIBLE, and it
        // queues only its record, with no photo package.
        assertEquals(-1, guardado.getIdgasto());
        assertEquals(12345, guardado.getKilometraje(), 0);
        assertEquals(40.5, guardado.getLitros(), 0);
        assertEquals("P", guardado.getTipoGasolina());
        List<PkgMessage> paquetes = Paquetes();
        assertEquals(1, paquetes.size());
        JSONObject registro = new JSONObject(paquetes.get(0).getValor());
        // Kilometers and liters come back as doubles, hence 12345.0; idvehiculo 7 and alias
        // Camioneta 07 match the session's vehicle shown on screen.
        assertEquals("P 12345.0 40.5 7 Camioneta 07 -1 CARGA COMBUSTIBLE", registro.getString("tipo_gasolina") + " "
                + registro.getDouble("kilometraje") + " " + registro.getDouble("litros") + " " + registro.getInt("idvehiculo") + " "
                + registro.getString("alias") + " " + registro.getLong("idgasto") + " " + registro.getString("gasto"));
    }

    @Test
    public void muestraUnGastoGuardado() throws Exception {
        // The photo lies in imagenes_temp, the same folder where captured photos are written.
        File foto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "imagenes_temp/0123456789abcdef0123456789abcdef.jpg");
        foto.getParentFile().mkdirs();
        Jpeg(foto);
        TblProductos tbl = new TblProductos(main);
        // saved again under the same md5, the record replaces its row
        tbl.RegistraGasto(15, 99, "", 0, 0, 1700000000000L, "", 1, "Casetas", "E", 0, 0, 0, "abc", "D");
        // Payment T appears in the spinner as Transferencia bancaria, and the amount 12840.75 must
        // show exactly as given.
        tbl.RegistraGasto(15, 12840.75, foto.getName(), 20.67, -103.34, 1700000000000L, "Peaje", 1, "Casetas", "T",
                0, 0, 0, "abc", "D");
        tbl.Finalize();

        // Passing idviaje and momento opens the stored record, titled Detalle del gasto, instead
        // of a blank form.
        Intent intent = new Intent(main, GastoNuevoActivity.class).putExtra("idviaje", 15).putExtra("momento", 1700000000000L);
        GastoNuevoActivity gasto = Robolectric.buildActivity(GastoNuevoActivity.class, intent).setup().get();
        // Espera polls until the amount field is filled, so no view is read before the record has
        // loaded.
        Inicio.Espera(() -> ((EditText) gasto.findViewById(R.id.edtMonto)).getText().length() > 0);
        assertEquals("Detalle del gasto", ((androidx.appcompat.widget.Toolbar) gasto.findViewById(R.id.toolbar)).getTitle());
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(Db(), "gastos"));
        assertEquals("12840.75", ((EditText) gasto.findViewById(R.id.edtMonto)).getText().toString());
        assertEquals("Peaje", ((EditText) gasto.findViewById(R.id.edtComentarios)).getText().toString());
        assertEquals("Casetas", ((Spinner) gasto.findViewById(R.id.cmbTipoGasto)).getSelectedItem().toString());
        assertEquals("Transferencia bancaria", ((Spinner) gasto.findViewById(R.id.cmbMetodoPago)).getSelectedItem().toString());
        assertEquals(View.VISIBLE, gasto.findViewById(R.id.imgFoto).getVisibility());
        // In detail mode the photo is shown, but it cannot be deleted and the location search is
        // hidden.
        assertEquals(View.GONE, gasto.findViewById(R.id.btnBorrar).getVisibility());
        assertEquals(View.GONE, gasto.findViewById(R.id.BtnBuscaUbicacion).getVisibility());

        // back leaves the stored record's photo on disk
        gasto.onBackPressed();
        assertTrue(gasto.isFinishing());
        assertTrue(foto.exists());
    }

    @Test
    public void laFotoSeVeEnPantallaCompletaYSeBorra() throws Exception {
        GastoNuevoActivity gasto = Abre(R.id.btnAgregarGasto);
        File foto = TomaFoto(gasto);
        // Tapping the thumbnail starts FullScreenImage with the photo's path in the imagebitmap
        // extra. That activity is then built to check that the image really decodes.
        gasto.findViewById(R.id.imgFoto).performClick();
        Intent vista = shadowOf(gasto).getNextStartedActivity();
        assertEquals(FullScreenImage.class.getName(), vista.getComponent().getClassName());
        assertEquals(foto.getPath(), vista.getStringExtra("imagebitmap"));
        FullScreenImage pantalla = Robolectric.buildActivity(FullScreenImage.class, vista).setup().get();
        assertTrue(((android.widget.ImageView) pantalla.findViewById(R.id.imgDisplay)).getDrawable() != null);

        // Delete removes the file from disk and puts the camera prompt back in place of the
        // thumbnail.
        gasto.findViewById(R.id.btnBorrar).performClick();
        assertFalse(foto.exists());
        assertEquals(View.GONE, gasto.findViewById(R.id.imgFoto).getVisibility());
        assertEquals(View.VISIBLE, gasto.findViewById(R.id.txtCamara).getVisibility());
    }

    private GastoNuevoActivity Abre(int opcion) {
        // Inicio.Abre yields the intent for the drawer option, and the activity is built and set
        // up straight from it.
        return Robolectric.buildActivity(GastoNuevoActivity.class, Inicio.Abre(main, opcion)).setup().get();
    }

    /**
     * Spinner positions, not ids, select the type and the payment method.
     */
    private static void Captura(GastoNuevoActivity gasto, int tipo, int metodo, String monto, String comentarios) {
        ((Spinner) gasto.findViewById(R.id.cmbTipoGasto)).setSelection(tipo);
        ((Spinner) gasto.findViewById(R.id.cmbMetodoPago)).setSelection(metodo);
        ((EditText) gasto.findViewById(R.id.edtMonto)).setText(monto);
        ((EditText) gasto.findViewById(R.id.edtComentarios)).setText(comentarios);
    }

    /** Taps the camera icon; the camera writes a JPEG at the offered path and answers OK. */
    private static File TomaFoto(GastoNuevoActivity gasto) throws Exception {
        gasto.findViewById(R.id.txtCamara).performClick();
        // The capture intent must carry an EXTRA_OUTPUT uri. Only its last path segment is used,
        // so the JPEG lands in imagenes_temp under the name the screen offered.
        ShadowActivity.IntentForResult camara = shadowOf(gasto).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File foto = new File(gasto.getFilesDir(), "imagenes_temp/" + salida.getLastPathSegment());
        Jpeg(foto);
        // The result carries no data, so the screen has only the file at the path it offered.
        shadowOf(gasto).receiveResult(camara.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, gasto.findViewById(R.id.imgFoto).getVisibility());
        return foto;
    }

    private static void Jpeg(File archivo) throws Exception {
        try (FileOutputStream out = new FileOutputStream(archivo)) {
            // A small real JPEG, 40 by 30 pixels, gives the image views and FullScreenImage
            // something to decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    private static DialogFragment Confirmacion(GastoNuevoActivity gasto) {
        // The main looper is idled first so a dialog shown by the click is committed before the
        // lookup; the result is null when no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) gasto.getSupportFragmentManager().findFragmentByTag(MessageBoxFragment.class.getSimpleName());
    }

    /** Aceptar, then "Si" in the confirmation. */
    private static void Acepta(GastoNuevoActivity gasto) {
        gasto.findViewById(R.id.btnAceptar).performClick();
        // The lookup goes inside the dialog, so it finds the dialog's btnAceptar and not the
        // activity's button with the same id.
        Confirmacion(gasto).getDialog().findViewById(R.id.btnAceptar).performClick();
    }

    private static SQLiteDatabase Db() {
        // Opens the app's database file directly, bypassing the Tbl classes.
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("optimus.db", 0, null);
    }

    private static long Momento() {
        try (Cursor c = Db().rawQuery("SELECT momento FROM gastos", null)) {
            // Fails unless gastos holds a row, and only the first row is read.
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    private static List<PkgMessage> Paquetes() throws Exception {
        List<PkgMessage> paquetes = new ArrayList<>();
        // Ordered by idpkg so the list follows queue order, which the tests index into.
        try (Cursor c = Db().rawQuery("SELECT paquete FROM pkg_tcp ORDER BY idpkg", null)) {
            while (c.moveToNext()) {
                paquetes.add(new PkgMessage(c.getString(0)));
            }
        }
        return paquetes;
    }
}
