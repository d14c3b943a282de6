package solmero.optimus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import solmero.optimus.adapters.ProductoPedidoCls;
import solmero.optimus.clases.ComboEstado;
import solmero.optimus.liquidacion.GastoCls;
import solmero.optimus.productos.ProductoCls;

@RunWith(RobolectricTestRunner.class)
public class TblProductosTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void productosDelViajeActualConExistenciasPrecioEImpuestos() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("INSERT INTO sesion (idusuario, usuario, idsucursal) VALUES (5, 'Ana', 1)");
        db.execSQL("INSERT INTO viajes VALUES (1, 1, 5), (2, 1, 5), (3, 2, 5)");
        db.execSQL("INSERT INTO productos (idproducto, clave, descripcion, codigo_barras, tasa_ieps, tasa_iva, cant_sig_lista)"
                + " VALUES (10, 'A1', 'Agua', '750100', 8, 16, 6), (11, 'B2', 'Bolsa', '750200', 0, 0, 0)");
        db.execSQL("INSERT INTO precios VALUES (10, 1, 10), (10, 2, 9.5), (11, 1, 5)");
        db.execSQL("INSERT INTO existencias VALUES (2, 10, 7, 1), (1, 11, 4, 0), (3, 11, 9, 0)");
        db.execSQL("INSERT INTO promociones (iddescuento, idproducto) VALUES (1, 10)");
        new TblPedidos(ctx, 53).InsertLast(53, "C1", 10, 3);

        TblProductos productos = new TblProductos(ctx);
        assertEquals(2, productos.getIdViaje(1, 5));

        List<ProductoPedidoCls> list = new ArrayList<>();
        productos.CargaGridProductosParaSeleccion(list, 1, 53, 0, "C1", 1, false, true);
        assertEquals(1, list.size());
        ProductoPedidoCls agua = list.get(0);
        assertEquals("A1", agua.getClave());
        assertEquals(7, agua.getExistencias(), 0);
        assertEquals(10, agua.getPrecio(), 1e-9);
        assertEquals(0.8, agua.getIeps(), 1e-9);
        assertEquals(1.728, agua.getIva(), 1e-9);
        assertEquals(6, agua.getCant_sig_lista());
        assertEquals(9.5, agua.getPrecio_sig(), 1e-9);
        assertTrue(agua.isEs_promo());
        assertTrue(agua.isEs_ultima_compra());
        assertFalse(agua.isEs_meta());
        assertFalse(agua.isEs_paq());

        assertEquals(0.76, productos.GetIeps(9.5, 10), 1e-9);
        assertEquals((9.5 + 0.76) * 0.16, productos.GetIva(9.5, 10), 1e-9);
        ProductoCls lista2 = productos.getProducto(10, 2, "", 1);
        assertEquals(9.5, lista2.getPrecio1(), 1e-9);
        assertEquals(7, lista2.getExistencias(), 0);

        assertEquals(11, productos.getIdProductoByCodeBar("750200"));
        assertEquals(0, productos.getIdProductoByCodeBar("999"));
    }

    @Test
    public void gastoConElMismoMd5SeReemplaza() {
        TblProductos productos = new TblProductos(ctx);
        ArrayAdapter<ComboEstado> sinTipos = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item);
        productos.CargaTiposGastos(sinTipos);
        assertEquals(1, sinTipos.getCount());
        assertEquals("0", sinTipos.getItem(0).getId());

        DatabaseManager.getInstance().openDatabase().execSQL("INSERT INTO tipos_gastos VALUES (3, 'Casetas')");
        ArrayAdapter<ComboEstado> tipos = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item);
        productos.CargaTiposGastos(tipos);
        assertEquals(1, tipos.getCount());
        assertEquals("3", tipos.getItem(0).getId());

        productos.RegistraGasto(2, 150, "foto.jpg", 19.4, -99.1, 1000, "caseta", 3, "Casetas", "E", 0, 0, 0, "m1", "D");
        productos.RegistraGasto(2, 180.5, "foto2.jpg", 19.5, -99.2, 2000, "caseta norte", 3, "Casetas", "C", 1000, 0, 0, "m1", "D");
        productos.RegistraGasto(2, 500, "", 0, 0, 3000, "", -1, "CARGA COMBUSTIBLE", "E", 0, 12000, 40, "m2", "M");

        GastoCls gasto = productos.CargaGasto(2, 1000);
        assertEquals(180.5, Double.parseDouble(gasto.getMonto().replace(",", "")), 0);
        assertEquals("foto2.jpg", gasto.getFoto());
        assertEquals("caseta norte", gasto.getComentarios());
        assertEquals("C", gasto.getMetodopago());
        assertEquals(3, gasto.getIdgasto());
        assertEquals(180.5, Double.parseDouble(productos.CargaGasto(2, 2000).getMonto()), 0);

        GastoCls gasolina = productos.CargaGasto(2, 3000);
        assertEquals(-1, gasolina.getIdgasto());
        assertEquals(40, gasolina.getLitros(), 0);
        assertEquals("M", gasolina.getTipoGasolina());
        assertNull(productos.CargaGasto(9, 3000));
    }
}
