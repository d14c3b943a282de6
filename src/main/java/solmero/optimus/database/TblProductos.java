/*
 * Reads the product catalogue and the trip, kit, promotion and expense tables for the document and
 * settlement screens. Every product list goes through two steps: consultaProductos fills
 * SQL_PRODUCTOS's placeholders in a fixed order, and leeProducto turns each row into a ProductoCls
 * with its discounted price and taxes. The current trip comes from the signed-in session through
 * getSesion and getIdViaje, so those paths need a session. Taxes follow one rule throughout: IEPS
 * is charged on the price, and IVA on the price plus IEPS. RegistraGasto writes expenses, and
 * CargaGasto reads them back by the same momento keys.
 */
package solmero.optimus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import solmero.optimus.adapters.ProductoPedidoCls;
import solmero.optimus.clases.ComboEstado;
import solmero.optimus.clases.SessionCls;
import solmero.optimus.clases.Utilerias;
import solmero.optimus.liquidacion.GastoCls;
import solmero.optimus.liquidacion.LiqProductos;
import solmero.optimus.productos.ProductoCls;

public class TblProductos extends Database {

    /**
     * Products with their stock on a trip, the quantity in the client's last document of the type
     * and the price of a list and of the next one. Arguments: tipo_docto, clave_mobile, lista,
     * next lista, idviaje.
     * The %s chooses between every product (LEFT) and only those the trip carries (INNER).
     */
    private static final String SQL_PRODUCTOS = "SELECT p.idproducto, p.clave, p.descripcion, p.tipo_prod, p.clasif,"
            + " p.idcategoria, p.categoria, p.costo, p.tasa_ieps, p.tasa_iva, p.lote, p.cant_sig_lista,"
            + " IFNULL(pr.precio, 0), IFNULL(ps.precio, 0), IFNULL(e.existencias, 0),"
            + " (SELECT SUM(u.cantidad) FROM ultimos u WHERE u.idproducto = p.idproducto AND u.tipo_docto = ? AND u.clave_mobile = ?),"
            + " EXISTS (SELECT 1 FROM metas m WHERE m.idcategoria = p.idcategoria),"
            + " EXISTS (SELECT 1 FROM promociones d WHERE d.idproducto = p.idproducto),"
            + " EXISTS (SELECT 1 FROM paquetes k WHERE k.idproducto = p.idproducto OR k.idpaquete = p.idproducto)"
            + " FROM productos p"
            + " LEFT JOIN precios pr ON pr.idproducto = p.idproducto AND pr.lista_precio = ?"
            + " LEFT JOIN precios ps ON ps.idproducto = p.idproducto AND ps.lista_precio = ?"
            + " %s JOIN existencias e ON e.idproducto = p.idproducto AND e.idviaje = ?";

    public TblProductos(Context ctx) {
        super(ctx);
    }

    /**
     * Runs SQL_PRODUCTOS for a price list; the next list after 25 is 1.
     */
    private Cursor consultaProductos(String join, String where, int lista_precio, int tipo_docto, String clave_mobile,
                                     int idviaje, String... args) {
        // The five fixed arguments come first because their placeholders sit in the select list
        // and the joins, ahead of any placeholder in where; the extra args follow in order.
        // Example: lista 3, idviaje 7 and one id give {tipo, clave, "3", "4", "7", id}.
        String[] todos = new String[5 + args.length];
        todos[0] = String.valueOf(tipo_docto);
        todos[1] = clave_mobile;
        todos[2] = String.valueOf(lista_precio);
        // Because the test is >=, a list of 26 or more also maps to 1, while a list of 24 maps to
        // 25.
        todos[3] = String.valueOf(lista_precio >= 25 ? 1 : lista_precio + 1);
        todos[4] = String.valueOf(idviaje);
        System.arraycopy(args, 0, todos, 5, args.length);
        // Only join goes through String.format. where is appended afterwards, so its text is never
        // read as a format pattern. An empty join turns "%s JOIN" into a plain inner JOIN.
        return database.rawQuery(String.format(SQL_PRODUCTOS, join) + where + " ORDER BY p.descripcion", todos);
    }

    /**
     * The current row of consultaProductos as a product, its price less descuento (percent) and
     * its tax amounts for that price (none without con_impuestos).
     */
    private ProductoCls leeProducto(Cursor c, int lista_precio, int idviaje, double descuento, boolean con_impuestos) {
        // Column 12 is the price of the chosen list. Example: price 100 with descuento 10 gives
        // 100 × 0.9 = 90.
        double precio = c.getDouble(12) * (1 - descuento / 100);
        double ieps = con_impuestos ? precio * c.getDouble(8) / 100 : 0;
        // IVA is charged on the price plus its IEPS. Continuing the example: at rates 8 and 16,
        // ieps = 90 × 0.08 = 7.2 and iva = 97.2 × 0.16 = 15.552.
        double iva = con_impuestos ? (precio + ieps) * c.getDouble(9) / 100 : 0;
        ProductoCls prod = new ProductoCls(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                precio, ieps, iva, c.getDouble(14), idviaje, lista_precio);
        prod.setIdcategoria(c.getInt(5));
        prod.setCategoria(c.getString(6));
        prod.setCosto(c.getDouble(7));
        // lote is stored as an integer, and only 1 counts as true.
        prod.setLote(c.getInt(10) == 1);
        prod.setCant_sig_lista(c.getInt(11));
        prod.setPrecio_sig(c.getDouble(13));
        // Column 15 is a SUM over ultimos, which is NULL when the client has no rows of that
        // document type for the product. This separates "never bought" from a previous quantity of
        // 0.
        prod.setEs_ultima_compra(!c.isNull(15));
        prod.setCantidad_anterior(c.getDouble(15));
        // EXISTS yields 1 or 0, so each flag is true only when at least one matching meta,
        // promotion or kit row exists.
        prod.setEs_meta(c.getInt(16) == 1);
        prod.setEs_promo(c.getInt(17) == 1);
        prod.setEs_paq(c.getInt(18) == 1);
        return prod;
    }

    /**
     * Opens a TblSession only for this read and calls Finalize on it before returning. The result
     * is null when nobody is signed in, and the callers here use it at once, so they need a
     * signed-in session.
     */
    private SessionCls getSesion() {
        TblSession tbl = new TblSession(contexto);
        SessionCls sesion = tbl.getCurrentSession();
        tbl.Finalize();
        return sesion;
    }

    /**
     * Adds a row per product of the document, with no quantity yet. For the audit (tipo_docto 53)
     * only the products that the current trip carries; for other documents every product. The
     * trip is the signed-in user's current one in the branch; descuento is a percent off the list
     * price. superDocto does not change the rows.
     */
    public void CargaGridProductosParaSeleccion(List<ProductoPedidoCls> list, int lista_precio, int tipo_docto, double descuento,
                                                String clave_mobile, int idsucursal, boolean superDocto, boolean con_impuestos) {
        // The trip is looked up with the idsucursal argument, but the user comes from the session.
        int idviaje = getIdViaje(idsucursal, getSesion().getIdusuario());
        // For tipo 53 the empty join gives an inner join, so only products with a stock row on the
        // trip appear. For any other type, LEFT keeps every product, and a product with no stock
        // row shows 0 through IFNULL.
        try (Cursor c = consultaProductos(tipo_docto == 53 ? "" : "LEFT", "", lista_precio, tipo_docto, clave_mobile, idviaje)) {
            while (c.moveToNext()) {
                ProductoCls prod = leeProducto(c, lista_precio, idviaje, descuento, con_impuestos);
                // The price in the row is already discounted and, when con_impuestos is set,
                // already carries its taxes, because both were applied in leeProducto.
                ProductoPedidoCls row = new ProductoPedidoCls(0, prod.getIdproducto(), "P", prod.getClave(), prod.getDescripcion(),
                        prod.getPrecio1(), 0, list.size(), 0, prod.getExistencias(), 0, idviaje, 0, prod.getTipo_prod(),
                        prod.getIeps(), prod.getIva(), prod.getClasif(), prod.getPrecio1());
                row.setCosto(prod.getCosto());
                row.setIdcategoria(prod.getIdcategoria());
                row.setCategoria(prod.getCategoria());
                row.setLote(prod.isLote());
                row.setLista_precio(lista_precio);
                row.setCant_sig_lista(prod.getCant_sig_lista());
                row.setPrecio_sig(prod.getPrecio_sig());
                row.setEs_meta(prod.isEs_meta());
                row.setEs_promo(prod.isEs_promo());
                row.setEs_paq(prod.isEs_paq());
                row.setEs_ultima_compra(prod.isEs_ultima_compra());
                row.setCantidad_anterior(prod.getCantidad_anterior());
                list.add(row);
            }
        }
    }

    /**
     * The product with the price of the list and the stock of the current trip, or null.
     */
    public ProductoCls getProducto(long idproducto, int lista_precio, String clave_mobile, int tipo_docto) {
        // Unlike CargaGridProductosParaSeleccion, the branch comes from the session itself.
        SessionCls sesion = getSesion();
        int idviaje = getIdViaje(sesion.getIdsucursal(), sesion.getIdusuario());
        // The LEFT join still finds a product with no stock on the trip, with existencias 0. The
        // result is null only when the id is not in productos.
        try (Cursor c = consultaProductos("LEFT", " WHERE p.idproducto = ?", lista_precio, tipo_docto, clave_mobile, idviaje,
                String.valueOf(idproducto))) {
            // No discount is applied, and taxes are always computed.
            return c.moveToFirst() ? leeProducto(c, lista_precio, idviaje, 0, true) : null;
        }
    }

    /**
     * The catalogue entry with its list-1 price, taxes included when con_impuestos; or null.
     */
    public clsProducto getProducto(long idproducto, boolean con_impuestos) {
        // This query does not touch trips or the session. A product with no list-1 price gets 0
        // through IFNULL.
        try (Cursor c = database.rawQuery("SELECT p.clave, p.descripcion, p.tipo_prod, IFNULL(pr.precio, 0) FROM productos p"
                + " LEFT JOIN precios pr ON pr.idproducto = p.idproducto AND pr.lista_precio = 1 WHERE p.idproducto = ?",
                new String[]{String.valueOf(idproducto)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            double precio = c.getDouble(3);
            if (con_impuestos) {
                // Example: a price of 100 at rates 8 and 16 gives 100 + 8 + 17.28 = 125.28. Each
                // helper runs its own getTasas query, with the id cast to int.
                precio += GetIeps(precio, (int) idproducto) + GetIva(precio, (int) idproducto);
            }
            return new clsProducto(idproducto, c.getString(0), c.getString(1), c.getString(2), precio);
        }
    }

    /**
     * The products of a kit at list 1, each with precio2 = the units one kit carries.
     */
    public void CargaProductosDeKit(List<ProductoCls> list, int idpaquete) {
        try (Cursor c = database.rawQuery("SELECT idproducto, cantidad FROM paquetes WHERE idpaquete = ?",
                new String[]{String.valueOf(idpaquete)})) {
            while (c.moveToNext()) {
                // Each component goes through the four-argument getProducto, so it needs a session
                // and carries the current trip's stock. Components missing from productos come
                // back null and are skipped.
                ProductoCls prod = getProducto(c.getLong(0), 1, "", 0);
                if (prod != null) {
                    // precio2 is overwritten with the units one kit holds; for example, a kit of 6
                    // cans gives 6.
                    prod.setPrecio2(c.getDouble(1));
                    list.add(prod);
                }
            }
        }
    }

    /**
     * Appends the kit's composition: one {idpaquete, idproducto, cantidad} per product.
     */
    public void getPaqueteComposicion(Integer idpaquete, JSONArray composicion) throws JSONException {
        try (Cursor c = database.rawQuery("SELECT idproducto, cantidad FROM paquetes WHERE idpaquete = ?",
                new String[]{String.valueOf(idpaquete)})) {
            while (c.moveToNext()) {
                // The array is only appended to, never cleared, so two calls with the same kit
                // list its rows twice.
                JSONObject item = new JSONObject();
                item.put("idpaquete", idpaquete);
                item.put("idproducto", c.getInt(0));
                item.put("cantidad", c.getDouble(1));
                composicion.put(item);
            }
        }
    }

    /**
     * The type letter of a stored document, or "" when there is no such document.
     */
    public String getTipoDoctoFromDocument(String clave_pedido) {
        try (Cursor c = database.rawQuery("SELECT tipo_docto FROM pedidos WHERE clave_pedido = ?", new String[]{clave_pedido})) {
            // If several documents share the key, the first row SQLite returns decides.
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    /**
     * Adds what a document used of a promotion to the promotion's used amount.
     */
    public void ActualizaCantidadUsadaDePromocion(String clave_pedido, Long iddescuento, Integer cantidad) {
        // If no promotion has that iddescuento, nothing changes. The amount is added, not set, so
        // two calls for the same document count it twice.
        database.execSQL("UPDATE promociones SET cantidad_usada = cantidad_usada + ? WHERE iddescuento = ?",
                new Object[]{cantidad, iddescuento});
    }

    /**
     * The product with this barcode, or 0.
     */
    public long getIdProductoByCodeBar(String codigo) {
        try (Cursor c = database.rawQuery("SELECT idproducto FROM productos WHERE codigo_barras = ?", new String[]{codigo})) {
            // If several products share the barcode, the first row SQLite returns wins.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * The product's tax rates in percent: {ieps, iva}.
     */
    private double[] getTasas(int idproducto) {
        try (Cursor c = database.rawQuery("SELECT tasa_ieps, tasa_iva FROM productos WHERE idproducto = ?",
                new String[]{String.valueOf(idproducto)})) {
            // An unknown product gets rates {0, 0}, so GetIeps and GetIva both return 0 for it.
            return c.moveToFirst() ? new double[]{c.getDouble(0), c.getDouble(1)} : new double[]{0, 0};
        }
    }

    /**
     * IEPS amount for a unit price.
     */
    public double GetIeps(double precio, int idproducto) {
        // Example: a price of 100 at an IEPS rate of 8 gives 8.
        return precio * getTasas(idproducto)[0] / 100;
    }

    /**
     * IVA amount for a unit price: IVA applies on the price plus its IEPS.
     */
    public double GetIva(double precio, int idproducto) {
        double[] tasas = getTasas(idproducto);
        // Example: a price of 100 at rates 8 and 16 gives (100 + 8) × 0.16 = 17.28, the same
        // formula leeProducto uses.
        return (precio + precio * tasas[0] / 100) * tasas[1] / 100;
    }

    /**
     * Fills the expense-type spinner. With no types stored it gets a single entry with id 0,
     * which the screen refuses to save.
     */
    public void CargaTiposGastos(ArrayAdapter<ComboEstado> adapter) {
        try (Cursor c = database.rawQuery("SELECT idgasto, descripcion FROM tipos_gastos ORDER BY descripcion", null)) {
            while (c.moveToNext()) {
                // The id is passed as text, in the form ComboEstado is given it.
                adapter.add(new ComboEstado(c.getString(0), c.getString(1)));
            }
            // The count is checked after the loop, and the adapter is never cleared, so calling
            // this twice adds every entry again.
            if (c.getCount() == 0) {
                adapter.add(new ComboEstado("0", "Sin tipos de gasto"));
            }
        }
    }

    /**
     * Stores an expense or fuel load (idgasto -1). A save with an md5 already stored replaces
     * that record; momento_init is the moment of the record being edited (0 for a new one).
     */
    public void RegistraGasto(int idviaje, double monto, String foto, double latitud, double longitud, long momento,
                              String comentarios, long idgasto, String gasto, String metodopago, long momento_init,
                              double kilometraje, double litros, String md5, String tipo_gasolina) {
        ContentValues v = new ContentValues();
        v.put("md5", md5);
        v.put("idviaje", idviaje);
        v.put("monto", monto);
        v.put("foto", foto);
        v.put("latitud", latitud);
        v.put("longitud", longitud);
        v.put("momento", momento);
        v.put("comentarios", comentarios);
        v.put("idgasto", idgasto);
        v.put("gasto", gasto);
        v.put("metodopago", metodopago);
        v.put("momento_init", momento_init);
        v.put("kilometraje", kilometraje);
        v.put("litros", litros);
        v.put("tipo_gasolina", tipo_gasolina);
        // Deleting by md5 before inserting makes a repeated save replace the earlier row. A new
        // md5 matches no row, so nothing is deleted.
        database.delete("gastos", "md5 = ?", new String[]{md5});
        insert("gastos", null, v);
    }

    /**
     * The trip's expense saved at momento (or first saved then, when it was edited since), or null.
     */
    public GastoCls CargaGasto(int idviaje, long momento) {
        // Matching on momento_init finds a record by the moment it was first saved even after it
        // is edited. For example, a record first saved at 1000 and re-saved at 2000 with
        // momento_init 1000 is found by 1000. When several rows match, ORDER BY momento DESC
        // returns the newest.
        try (Cursor c = database.rawQuery("SELECT idgasto, monto, foto, latitud, longitud, comentarios, metodopago,"
                + " kilometraje, litros, tipo_gasolina FROM gastos WHERE idviaje = ? AND (momento = ? OR momento_init = ?)"
                + " ORDER BY momento DESC", new String[]{String.valueOf(idviaje), String.valueOf(momento), String.valueOf(momento)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The amount is turned into text by Utilerias.FormatoMoneda, because GastoCls keeps
            // monto as a string.
            return new GastoCls(c.getLong(0), Utilerias.FormatoMoneda(c.getDouble(1)), c.getString(2), c.getDouble(3), c.getDouble(4), c.getString(5),
                    c.getString(6), c.getDouble(7), c.getDouble(8), c.getString(9));
        }
    }

    /**
     * The user's current trip in the branch (the newest), or 0.
     */
    public int getIdViaje(int idsucursal, int idusuario) {
        // MAX always returns exactly one row, and IFNULL turns "no trips" into 0, so the result of
        // moveToFirst needs no check.
        try (Cursor c = database.rawQuery("SELECT IFNULL(MAX(idviaje), 0) FROM viajes WHERE idsucursal = ? AND idusuario = ?",
                new String[]{String.valueOf(idsucursal), String.valueOf(idusuario)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * The trip's products with what is left on the truck and what came back.
     */
    public void CargaProductos2(List<LiqProductos> list, int idviaje) {
        // The inner join lists only products that have a stock row on the trip and still exist in
        // productos, sorted by description.
        try (Cursor c = database.rawQuery("SELECT p.clave, p.descripcion, e.existencias, e.devoluciones FROM existencias e"
                + " JOIN productos p ON p.idproducto = e.idproducto WHERE e.idviaje = ? ORDER BY p.descripcion",
                new String[]{String.valueOf(idviaje)})) {
            while (c.moveToNext()) {
                list.add(new LiqProductos(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3)));
            }
        }
    }
}
