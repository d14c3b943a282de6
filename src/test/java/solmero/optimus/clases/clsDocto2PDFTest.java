/*
 * Tests the four documents clsDocto2PDF can print. Each test starts from the demo data, stores a
 * document through TblPedidos or raw SQL, calls CreatePDF and reads the written file back as UTF-8
 * text. The assertions then search that text for what was drawn, such as tab-separated table rows.
 * Genera checks that the returned path lies in imagenes_temp and carries the document's prefix.
 * Contiene reports the whole drawn text when a piece is missing.
 */
package solmero.optimus.clases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import solmero.optimus.database.RecordPedido;
import solmero.optimus.database.RecordPedidoDetalle;
import solmero.optimus.database.TblPedidos;
import stubs.DatosDemo;

/** The four kinds of PDF, on the demo session (user 10, Juan Pérez López) and its trip 15. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class clsDocto2PDFTest {

    private Application app;

    /**
     * Reloads the demo data from stubs/demo.json before every test, so each test finds the same
     * session, trip and products.
     */
    @Before
    public void datos() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DatosDemo.Carga(app, new File("stubs/demo.json"));
    }

    @Test
    public void pedidoGuardado() throws Exception {
        // Two lines whose amounts add up to the order total: 10 × 9.50 = 95.00 and 4 × 18.50 =
        // 74.00. The totals row must therefore read 14.00 pieces and 169.00, the 169 passed to
        // RecordPedido below.
        List<RecordPedidoDetalle> lineas = new ArrayList<>();
        lineas.add(new RecordPedidoDetalle("PED-1", "A001", 1, "Agua natural 1 L", 10, 9.5, 101, 0, 0, 15, 0, 0, "P", ""));
        // The longer constructor carries a promotion; its name "Galletas 2x1" is appended to the
        // printed description as " - PROMO: Galletas 2x1".
        lineas.add(new RecordPedidoDetalle("PED-1", "B001", 2, "Galletas de avena 200 g", 4, 18.5, 103, 0, 0, 15, "P", "P",
                0, 0, "", "S", "Galletas 2x1", 1, 18.5, "D", "", false, 0, 0));
        RecordPedido pedido = new RecordPedido("PED-1", "CLI-01", "Abarrotes La Esperanza", 1700000000000L, 169, lineas, 0, "N",
                "2023-11-15", "P", 0, 0, false);
        // The folio prints as user number, dash, document number: saved for user 10 with num_docto
        // 7, it reads 10-7.
        pedido.setNum_docto(7);
        pedido.setClave("CLI-01");
        pedido.setComentarios("Entregar temprano");
        new TblPedidos(app, 1).GuardaDocto(pedido, 10);

        // The PDF is built only from the id PED-1, so everything checked below must have come back
        // out of storage rather than from this object.
        String pdf = Genera(new clsDocto2PDF(app, "PED-1"), "pedido_");
        // The drawing must open with the header rectangle in colour #33AFFF, before any text.
        assertTrue(pdf.startsWith("rect #33AFFF\n"));
        // The amount in words matches the 169.00 total. The print date changes with every run, so
        // only its label is checked.
        Contiene(pdf, "PEDIDO", "FOLIO: 10-7", "DCE010101AB1", "DISTRIBUIDORA DEL CENTRO", "VENDEDOR: Juan Pérez López",
                "CLAVE: CLI-01", "Abarrotes La Esperanza", "COMENTARIOS: Entregar temprano",
                "A001\tAgua natural 1 L\t9.50\t10.00\t95.00", "B001\tGalletas de avena 200 g - PROMO: Galletas 2x1\t18.50\t4.00\t74.00",
                "Totales\t14.00\t169.00", "TOTAL: CIENTO SESENTA Y NUEVE PESOS 00/100 M.N.", "Fecha de impresión: ");
    }

    @Test
    public void solicitudDePrecarga() throws Exception {
        List<RecordPedidoDetalle> lineas = new ArrayList<>();
        lineas.add(new RecordPedidoDetalle("1700000000000", "C001", 1, "Café soluble 100 g", 20, 45, 104, 0, 0, 15, 0, 0, "P", ""));
        // Unlike the order, the request has no client, a zero total and "S" where the order had
        // "P", and its id is the moment 1700000000000 itself.
        RecordPedido solicitud = new RecordPedido("1700000000000", "", "", 1700000000000L, 0, lineas, 0, "N", "", "S", 0, 0, false);
        solicitud.setComentarios("Para el lunes");
        // Saved once under its moment id, then again after being renamed to PRE-X; the moment id
        // must still produce a document.
        new TblPedidos(app, 0).GuardaDocto(solicitud, 10);
        solicitud.setIdpedido("PRE-X");
        new TblPedidos(app, 0).GuardaDocto(solicitud, 10);

        // The true flag selects the pre-load layout with prefix precarga_: its header shows the
        // moment as Utilerias.getMomentoByLong formats it, and a single Total column sums
        // quantities only (20.00).
        String pdf = Genera(new clsDocto2PDF(app, "1700000000000", true), "precarga_");
        Contiene(pdf, "PRE-CARGA", Utilerias.getMomentoByLong(1700000000000L), "COMENTARIOS: Para el lunes",
                "C001\tCafé soluble 100 g\t20.00", "Total\t20.00");
        // Looked up by PRE-X, the pre-load request gives an empty string instead of a path.
        assertEquals("", new clsDocto2PDF(app, "PRE-X", true).CreatePDF());
    }

    @Test
    public void entregaConPedidoYDevolucion() throws Exception {
        // Delivery 5 is written straight into the tables, and its values follow the column order
        // of entregas.
        SQLiteDatabase db = app.openOrCreateDatabase("optimus.db", 0, null);
        db.execSQL("INSERT INTO entregas VALUES (5, 'CLI-02', 'Tienda El Sol', 'Calle 5 #10', 'Lista 2', 1700000000000, 'Efectivo')");
        // Each row holds the ten detail columns named below, in order. ENT-P lines are type P and
        // ENT-D type D, and a non-empty ticket text replaces the description, as AGUA 1L shows.
        Object[][] lineas = {{"ENT-P", "P", 102, "A002", "Refresco de cola 600 ml", "", 14, 1.12, 2.42, 6},
                {"ENT-P", "P", 101, "A001", "Agua natural 1 L", "AGUA 1L", 9.5, 0, 0, 2}, {"ENT-D", "D", 103, "B001", "Galletas de avena 200 g", "", 18.5, 0, 0, 1}};
        for (Object[] l : lineas) {
            ContentValues v = new ContentValues();
            String[] columnas = {"clave_pedido", "tipo", "idproducto", "clave", "descripcion", "ticket", "precio", "ieps", "iva", "cantidad"};
            v.put("identrega", 5);
            for (int i = 0; i < columnas.length; i++) {
                // Every value is stored in its string form.
                v.put(columnas[i], l[i].toString());
            }
            db.insert("entregas_detalle", null, v);
        }

        // each totals row, with its empty columns, stays on one baseline
        String pdf = Genera(new clsDocto2PDF(app, 5), "venta_reparto_");
        // The A002 unit price adds the taxes: 14 + 1.12 + 2.42 = 17.54, so 6 pieces make 105.24.
        // Adding 19.00 for A001 gives 124.24 over 8.00 pieces. The type D line gets its own
        // section and totals.
        Contiene(pdf, "VENTA", "CLAVE: CLI-02", "Tienda El Sol", "DIRECCION: Calle 5 #10", "LISTA DE PRECIO: Lista 2",
                "METODO DE PAGO: Efectivo", "Pedido - ENT-P", "A002\tRefresco de cola 600 ml\t17.54\t6.00\t105.24",
                "A001\tAGUA 1L\t9.50\t2.00\t19.00", "Totales\t8.00\t124.24", "Devolución - ENT-D",
                "B001\tGalletas de avena 200 g\t18.50\t1.00\t18.50", "Totales\t1.00\t18.50");
    }

    @Test
    public void productosDelViaje() throws Exception {
        // With no arguments, the document prints the products of the session's trip 15 with
        // available, waste and total quantities: for A002, 36.0 + 2.0 = 38.0, and the totals are
        // 78.0 + 3.0 = 81.0.
        String pdf = Genera(new clsDocto2PDF(app), "venta_reparto_");
        Contiene(pdf, "CARGA PRODUCTOS", "PERSONA: Juan", "NUMERO DE VIAJE: 15", "Clave\tProducto\tDisp\tMerma\tTotal",
                "A002\tRefresco de cola 600 ml\t36.0\t2.0\t38.0", "TOTALES\t78.0\t3.0\t81.0");

        // a file that can't be written gives no path
        ShadowPdfDocument.sinEspacio = true;
        // The flag is static, so finally resets it, keeping later tests able to write their files.
        try {
            assertEquals("", new clsDocto2PDF(app).CreatePDF());
        } finally {
            ShadowPdfDocument.sinEspacio = false;
        }
    }

    /** Builds the PDF and returns what it drew; the file lies in the temp images folder with its prefix. */
    private String Genera(clsDocto2PDF docto, String prefijo) throws Exception {
        String ruta = docto.CreatePDF();
        // The path itself is the failure message, so a wrong folder or prefix shows in the report.
        assertTrue(ruta, ruta.startsWith(app.getFilesDir() + "/imagenes_temp/" + prefijo) && ruta.endsWith(".pdf"));
        return new String(Files.readAllBytes(new File(ruta).toPath()), StandardCharsets.UTF_8);
    }

    private static void Contiene(String pdf, String... partes) {
        for (String parte : partes) {
            // Each piece is checked separately; the first missing one fails with the full drawn
            // text attached.
            assertTrue(parte + " no está en:\n" + pdf, pdf.contains(parte));
        }
    }
}
