package solmero.optimus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import solmero.optimus.adapters.DistribucionCls;
import solmero.optimus.adapters.ProductoPedidoCls;

@RunWith(RobolectricTestRunner.class)
public class TblPedidosTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private RecordPedido documento(String clave, String tipo, String comentarios) {
        List<RecordPedidoDetalle> lineas = new ArrayList<>();
        lineas.add(new RecordPedidoDetalle(clave, "A1", 1, "Agua", 3, 12.53, 10, 5, 0, 2, "P", "P",
                0.8, 1.73, "", "N", "", 0, 12.53, "N", "", false, 0, 0));
        lineas.add(new RecordPedidoDetalle(clave, "B2", 2, "Bolsa", 1, 5, 11, 1, 0, 2, "P", "P",
                0, 0, "", "S", "2x1", 4, 10, "D", "", false, 0, 0));
        RecordPedido rec = new RecordPedido(clave, "C1", "Tienda Uno", 1700000000000L, 42.59, lineas, 0, "N",
                "2024-01-02", tipo, 2.4, 5.19, false);
        rec.setNum_docto(7);
        rec.setComentarios(comentarios);
        rec.setClave("CLI-1");
        rec.setDireccion("Calle 1");
        rec.setStrLista_precio("Lista 1");
        return rec;
    }

    @Test
    public void documentoGuardadoVuelveCompletoYSeBorraSoloPorSuUsuario() {
        TblPedidos ventas = new TblPedidos(ctx, 3);
        ventas.GuardaDocto(documento("K1", "", "sin novedad"), 5);
        new TblPedidos(ctx, 0).GuardaDocto(documento("1700000000000", "S", "para el lunes"), 5);

        RecordPedido rec = ventas.getPedido("K1");
        assertEquals("V", rec.getTipo_docto());
        assertEquals(7, rec.getNum_docto());
        assertEquals("sin novedad", rec.getComentarios());
        assertEquals("CLI-1", rec.getClave());
        assertEquals("Tienda Uno", rec.getCliente());
        assertEquals("Calle 1", rec.getDireccion());
        assertEquals("Lista 1", rec.getStrLista_precio());
        assertEquals(1700000000000L, rec.getFecha());
        assertEquals(2, rec.getDetalle().size());
        RecordPedidoDetalle promo = rec.getDetalle().get(1);
        assertEquals("B2", promo.getClave());
        assertEquals("Bolsa", promo.getDescripcion());
        assertEquals(1, promo.getCantidad(), 0);
        assertEquals(5, promo.getPrecio(), 0);
        assertEquals("2x1", promo.getPromoDesc());
        assertEquals("V", new TblProductos(ctx).getTipoDoctoFromDocument("K1"));

        // A pre-load request comes back only through getSolicitud, its comments in clave_mobile.
        assertEquals("para el lunes", ventas.getSolicitud("1700000000000").getClave_mobile());
        assertNull(ventas.getSolicitud("K1"));

        ventas.BorraPedido("K1", 6);
        assertTrue(ventas.ExisteUnDoctoConEstaId("K1"));
        ventas.BorraPedido("K1", 5);
        assertFalse(ventas.ExisteUnDoctoConEstaId("K1"));
        assertNull(ventas.getPedido("K1"));
        assertEquals("", new TblProductos(ctx).getTipoDoctoFromDocument("K1"));
    }

    @Test
    public void consecutivosPorUsuario() {
        TblConsecutivos consecutivos = new TblConsecutivos(ctx);
        assertEquals(1, consecutivos.AddOne(5));
        assertEquals(2, consecutivos.AddOne(5));
        assertEquals(1, consecutivos.AddOne(6));
        assertEquals(3, consecutivos.AddOne(5));
    }

    @Test
    public void entregaPorPartesConEncabezado() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("INSERT INTO entregas VALUES (4, 'CLI-9', 'Abarrotes', 'Av 3', 'Lista 2', 1700000000000, 'Efectivo')");
        String sql = "INSERT INTO entregas_detalle VALUES (4, ?, ?, ?, ?, ?, '', ?, 0, 0, ?)";
        db.execSQL(sql, new Object[]{"DEV-1", "D", 12, "X1", "Caja rota", 8.0, 1.0});
        db.execSQL(sql, new Object[]{"PED-1", "P", 10, "A1", "Agua", 10.0, 3.0});
        db.execSQL(sql, new Object[]{"PED-1", "P", 11, "B2", "Bolsa", 5.0, 2.0});

        TblEntregas entregas = new TblEntregas(ctx);
        DistribucionCls entrega = entregas.getEntrega(4);
        assertEquals("Abarrotes", entrega.getCliente());
        assertEquals(1700000000000L, entrega.getMom_fin());
        assertNull(entregas.getEntrega(5));

        List<ProductoPedidoCls> lineas = new ArrayList<>();
        entregas.CargaProductosParaEntregar(4, lineas, true);
        assertEquals(5, lineas.size());
        assertEquals(0, lineas.get(0).getIdproducto());
        assertEquals("P", lineas.get(0).getTipo());
        assertEquals("PED-1", lineas.get(0).getClave_pedido());
        assertEquals(0, lineas.get(0).getCantidad(), 0);
        assertEquals("A1", lineas.get(1).getClave());
        assertEquals(3, lineas.get(1).getCantidad(), 0);
        assertEquals("B2", lineas.get(2).getClave());
        assertEquals(0, lineas.get(3).getIdproducto());
        assertEquals("D", lineas.get(3).getTipo());
        assertEquals("DEV-1", lineas.get(3).getClave_pedido());
        assertEquals("Caja rota", lineas.get(4).getDescripcion());

        List<ProductoPedidoCls> soloPedido = new ArrayList<>();
        entregas.CargaProductosParaEntregar(4, soloPedido, false);
        assertEquals(3, soloPedido.size());
    }
}
