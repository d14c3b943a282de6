package solmero.optimus.database;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.util.ArrayList;

import solmero.optimus.R;
import solmero.optimus.Arqueo.ArqueoActivity;
import solmero.optimus.clases.clsDocto2PDF;
import solmero.optimus.liquidacion.GastoNuevoActivity;

@RunWith(RobolectricTestRunner.class)
public class ScratchDataTest {
    Context ctx = RuntimeEnvironment.getApplication();

    void datos() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("INSERT INTO sesion (idusuario, usuario, idsucursal) VALUES (5, 'Ana', 1)");
        db.execSQL("INSERT INTO viajes VALUES (2, 1, 5)");
        db.execSQL("INSERT INTO productos (idproducto, clave, descripcion, codigo_barras, tasa_ieps, tasa_iva) VALUES (10, 'A1', 'Agua', '750100', 8, 16), (11, 'B2', 'bolsa', '750200', 0, 16)");
        db.execSQL("INSERT INTO precios VALUES (10, 1, 10), (11, 1, 5)");
        db.execSQL("INSERT INTO existencias VALUES (2, 10, 7, 1), (2, 11, 3, 0)");
        db.execSQL("INSERT INTO tipos_gastos VALUES (3, 'Casetas')");
    }

    @Test
    public void arqueo() throws Exception {
        datos();
        Intent i = new Intent(ctx, ArqueoActivity.class).putExtra("tipo_docto", 53).putExtra("clave_mobile", "");
        ArqueoActivity a = Robolectric.buildActivity(ArqueoActivity.class, i).setup().get();
        for (int k = 0; k < 20; k++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); Thread.sleep(50); org.robolectric.shadows.ShadowLooper.idleMainLooper(); }
        System.out.println("RENGLONES=" + ((TextView) a.findViewById(R.id.txtNumRenglones)).getText()
            + " SUB=" + ((TextView) a.findViewById(R.id.txtSubtotal)).getText() + " IMP=" + ((TextView) a.findViewById(R.id.txtImpuestos)).getText());
    }

    @Test
    public void pdfs() throws Exception {
        datos();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<RecordPedidoDetalle> l = new ArrayList<>();
        l.add(new RecordPedidoDetalle("K1", "A1", 1, "Agua", 3, 12.53, 10, 5, 0, 2, 0.8, 1.73, "P", ""));
        RecordPedido r = new RecordPedido("K1", "C1", "Tienda", 1700000000000L, 37.59, l, 0, "N", "", "", 0, 0, false);
        new TblPedidos(ctx, 3).GuardaDocto(r, 5);
        l = new ArrayList<>();
        l.add(new RecordPedidoDetalle("1700000000000", "A1", 1, "Agua", 3, 12.53, 10, 5, 0, 2, 0.8, 1.73, "P", ""));
        r = new RecordPedido("1700000000000", "", "", 1700000000000L, 0, l, 0, "N", "", "S", 0, 0, false);
        r.setComentarios("hola");
        new TblPedidos(ctx, 0).GuardaDocto(r, 5);
        db.execSQL("INSERT INTO entregas VALUES (4, 'CLI-9', 'Abarrotes', 'Av 3', 'Lista 2', 1700000000000, 'Efectivo')");
        db.execSQL("INSERT INTO entregas_detalle VALUES (4, 'P1', 'P', 10, 'A1', 'Agua', '', 10, 0.8, 1.7, 2), (4, 'D1', 'D', 11, 'B2', 'Bolsa', '', 5, 0, 0.8, 1)");
        for (clsDocto2PDF p : new clsDocto2PDF[]{new clsDocto2PDF(ctx, "K1"), new clsDocto2PDF(ctx, "1700000000000", true), new clsDocto2PDF(ctx, 4), new clsDocto2PDF(ctx)}) {
            String f = p.CreatePDF();
            System.out.println("PDF=" + f + " " + new File(f).length());
            assertTrue(new File(f).length() > 0);
        }
    }

    @Test
    public void gasto() throws Exception {
        datos();
        new TblProductos(ctx).RegistraGasto(2, 1234.5, "", 19.4, -99.1, 1000, "caseta", 3, "Casetas", "C", 0, 0, 0, "m1", "D");
        Intent i = new Intent(ctx, GastoNuevoActivity.class).putExtra("idviaje", 2).putExtra("momento", 1000L).putExtra("md5", "m1");
        GastoNuevoActivity a = Robolectric.buildActivity(GastoNuevoActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MONTO=" + ((EditText) a.findViewById(R.id.edtMonto)).getText() + " COM=" + ((EditText) a.findViewById(R.id.edtComentarios)).getText());
    }
}
