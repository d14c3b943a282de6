/*
 * Reads and writes documents, kept as a pedidos header plus pedidos_detalle lines joined by
 * clave_pedido. It also writes the records tied to a sale: payments, receivables, each client's
 * last products, running payment totals and KPIs. Each instance is bound to one numeric document
 * type, which only supplies the letter when a saved record has none. getPedido rebuilds a record
 * from both tables, and getSolicitud builds on it. The counters pair INSERT OR IGNORE with UPDATE
 * so the first call creates the row at zero.
 */
package solmero.optimus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TblPedidos extends Database {

    /**
     * The document type this table writes, as the app's number (1 pedido, 3 venta, 7 rechazo,
     * 9 cambio, 10 cotizacion, 53 auditoria).
     */
    private final int tipo_docto;

    public TblPedidos(Context ctx, int tipo_docto) {
        super(ctx);
        this.tipo_docto = tipo_docto;
    }

    /**
     * The letter stored for the table's document type; other numbers have none.
     */
    private String getLetra() {
        // Example: an instance built with 3 stores "V" and one built with 53 stores "A". An
        // unlisted number gives "".
        switch (tipo_docto) {
            case 1:
                return "P";
            case 3:
                return "V";
            case 7:
                return "R";
            case 9:
                return "C";
            case 10:
                return "T";
            case 53:
                return "A";
            default:
                return "";
        }
    }

    public boolean ExisteUnDoctoConEstaId(String clave_pedido) {
        try (Cursor c = database.rawQuery("SELECT 1 FROM pedidos WHERE clave_pedido = ?", new String[]{clave_pedido})) {
            // clave_pedido is the primary key, so there is at most one row; moveToFirst is true
            // when it exists.
            return c.moveToFirst();
        }
    }

    /**
     * Stores the header and its lines under rec.getIdpedido(). The record's tipo_docto letter is
     * kept when it has one; otherwise the table's type gives it.
     */
    public void GuardaDocto(RecordPedido rec, int idusuario) {
        ContentValues v = new ContentValues();
        // Every line reuses rec.getIdpedido() as its clave_pedido, which is what getPedido and
        // BorraPedido join on.
        v.put("clave_pedido", rec.getIdpedido());
        v.put("idusuario", idusuario);
        // A null or empty letter on the record falls back to the table's letter.
        v.put("tipo_docto", rec.getTipo_docto() == null || rec.getTipo_docto().isEmpty() ? getLetra() : rec.getTipo_docto());
        v.put("num_docto", rec.getNum_docto());
        v.put("clave_mobile", rec.getClave_mobile());
        v.put("clave", rec.getClave());
        v.put("cliente", rec.getCliente());
        v.put("direccion", rec.getDireccion());
        v.put("lista_precio", rec.getLista_precio());
        v.put("str_lista_precio", rec.getStrLista_precio());
        v.put("fecha", rec.getFecha());
        v.put("fecha_entrega", rec.getFecha_entrega());
        v.put("total", rec.getTotal());
        v.put("descuento", rec.getDescuento());
        v.put("ieps", rec.getIeps());
        v.put("iva", rec.getIva());
        v.put("facturar", rec.getSeFactura());
        // ContentValues booleans are stored by SQLite as 1 or 0, which is why getPedido compares
        // en_buen_estado and lote with 1.
        v.put("en_buen_estado", rec.isEnBuenEstado());
        v.put("metodo_pago", rec.getMetodo_pago());
        v.put("idviaje", rec.getIdviaje());
        v.put("comentarios", rec.getComentarios());
        insert("pedidos", null, v);

        // Writes one detalle row per line in list order. orden comes from each line and later
        // drives the ORDER BY in getPedido.
        for (RecordPedidoDetalle d : rec.getDetalle()) {
            ContentValues dv = new ContentValues();
            dv.put("clave_pedido", rec.getIdpedido());
            dv.put("orden", d.getOrden());
            dv.put("idproducto", d.getIdproducto());
            dv.put("clave", d.getClave());
            dv.put("descripcion", d.getDescripcion());
            dv.put("cantidad", d.getCantidad());
            dv.put("precio", d.getPrecio());
            dv.put("existencias", d.getExistencias());
            dv.put("entregados", d.getEntregados());
            dv.put("idviaje", d.getIdviaje());
            dv.put("tipo_docto", d.getTipo_docto());
            dv.put("tipo_prod", d.getTipo_prod());
            dv.put("ieps", d.getIeps());
            dv.put("iva", d.getIva());
            dv.put("clasif", d.getClasif());
            dv.put("es_promo", d.getEsPromo());
            dv.put("promo_desc", d.getPromoDesc());
            dv.put("idpromo", d.getIdpromo());
            dv.put("precio_original", d.getPrecio_original());
            dv.put("tipo_promo", d.getTipo_promo());
            dv.put("ticket", d.getTicket());
            dv.put("lote", d.isLote());
            dv.put("costo", d.getCosto());
            dv.put("lista_precio", d.getLista_precio());
            dv.put("idcategoria", d.getIdcategoria());
            dv.put("lote_info", d.getLote_info());
            insert("pedidos_detalle", null, dv);
        }
    }

    /**
     * The stored document with its lines in order, or null when there is none.
     */
    public RecordPedido getPedido(String clave_pedido) {
        RecordPedido rec;
        try (Cursor c = database.rawQuery("SELECT * FROM pedidos WHERE clave_pedido = ?", new String[]{clave_pedido})) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The lines start as an empty list and are added below. fecha is read as a long, and
            // en_buen_estado is turned back into a boolean.
            rec = new RecordPedido(clave_pedido, texto(c, "clave_mobile"), texto(c, "cliente"), c.getLong(c.getColumnIndexOrThrow("fecha")),
                    real(c, "total"), new ArrayList<>(), real(c, "descuento"), texto(c, "facturar"), texto(c, "fecha_entrega"),
                    texto(c, "tipo_docto"), real(c, "ieps"), real(c, "iva"), entero(c, "en_buen_estado") == 1);
            rec.setNum_docto(entero(c, "num_docto"));
            rec.setClave(texto(c, "clave"));
            rec.setDireccion(texto(c, "direccion"));
            rec.setLista_precio(entero(c, "lista_precio"));
            rec.setStrLista_precio(texto(c, "str_lista_precio"));
            rec.setMetodo_pago(entero(c, "metodo_pago"));
            rec.setIdviaje(entero(c, "idviaje"));
            rec.setComentarios(texto(c, "comentarios"));
        }
        // Lines are added to the list rec.getDetalle() returns, ordered by orden.
        List<RecordPedidoDetalle> detalle = rec.getDetalle();
        try (Cursor c = database.rawQuery("SELECT * FROM pedidos_detalle WHERE clave_pedido = ? ORDER BY orden",
                new String[]{clave_pedido})) {
            while (c.moveToNext()) {
                // The last two constructor arguments are passed as 0; costo, lista_precio,
                // idcategoria and lote_info are set afterwards.
                RecordPedidoDetalle d = new RecordPedidoDetalle(clave_pedido, texto(c, "clave"), entero(c, "orden"),
                        texto(c, "descripcion"), real(c, "cantidad"), real(c, "precio"), entero(c, "idproducto"),
                        real(c, "existencias"), real(c, "entregados"), entero(c, "idviaje"), texto(c, "tipo_docto"),
                        texto(c, "tipo_prod"), real(c, "ieps"), real(c, "iva"), texto(c, "clasif"), texto(c, "es_promo"),
                        texto(c, "promo_desc"), c.getLong(c.getColumnIndexOrThrow("idpromo")), real(c, "precio_original"),
                        texto(c, "tipo_promo"), texto(c, "ticket"), entero(c, "lote") == 1, 0, 0);
                d.setCosto(real(c, "costo"));
                d.setLista_precio(entero(c, "lista_precio"));
                d.setIdcategoria(entero(c, "idcategoria"));
                d.setLote_info(texto(c, "lote_info"));
                detalle.add(d);
            }
        }
        return rec;
    }

    /**
     * A stored pre-load request (tipo_docto "S"), or null. Its comments come back in
     * clave_mobile, which is where a request's document prints them.
     */
    public RecordPedido getSolicitud(String clave) {
        RecordPedido rec = getPedido(clave);
        // Any stored document whose letter is not "S" is treated as absent.
        if (rec == null || !"S".equals(rec.getTipo_docto())) {
            return null;
        }
        rec.setClave_mobile(rec.getComentarios());
        return rec;
    }

    public void BorraPedido(String clave_pedido, int idusuario) {
        String[] args = {clave_pedido, String.valueOf(idusuario)};
        // The lines go first because their filter finds the header through the subquery. If the
        // header were deleted first, its lines would no longer match. Both deletes require the
        // idusuario, so a key owned by another user deletes nothing.
        database.delete("pedidos_detalle", "clave_pedido IN (SELECT clave_pedido FROM pedidos WHERE clave_pedido = ? AND idusuario = ?)", args);
        database.delete("pedidos", "clave_pedido = ? AND idusuario = ?", args);
    }

    /**
     * Forgets the products of the client's last document of this type.
     */
    public void BorraLast(int tipo_docto, String clave_mobile) {
        // ultimos has no key, so InsertLast alone would pile onto the old rows; this clears them
        // by type and client.
        database.delete("ultimos", "tipo_docto = ? AND clave_mobile = ?", new String[]{String.valueOf(tipo_docto), clave_mobile});
    }

    public void InsertLast(int tipo_docto, String clave_mobile, int idproducto, double cantidad) {
        ContentValues v = new ContentValues();
        v.put("tipo_docto", tipo_docto);
        v.put("clave_mobile", clave_mobile);
        v.put("idproducto", idproducto);
        v.put("cantidad", cantidad);
        insert("ultimos", null, v);
    }

    /**
     * How many units one kit carries in all.
     */
    public double GetNumItemsByPaquete(int idpaquete) {
        // IFNULL turns a kit with no rows into 0, so the aggregate always returns one row for
        // moveToFirst. Example: rows of 2 and 3 give 5.
        try (Cursor c = database.rawQuery("SELECT IFNULL(SUM(cantidad), 0) FROM paquetes WHERE idpaquete = ?",
                new String[]{String.valueOf(idpaquete)})) {
            c.moveToFirst();
            return c.getDouble(0);
        }
    }

    public void AgregaAbono(String clave_pedido, double abono, int metodo_pago, long momento, String txt_metodo_pago,
                            String clave_mobile, int idviaje, boolean cobranza) {
        ContentValues v = new ContentValues();
        v.put("clave_pedido", clave_pedido);
        v.put("abono", abono);
        v.put("metodo_pago", metodo_pago);
        v.put("momento", momento);
        v.put("txt_metodo_pago", txt_metodo_pago);
        v.put("clave_mobile", clave_mobile);
        v.put("idviaje", idviaje);
        // cobranza is stored as 1 or 0.
        v.put("cobranza", cobranza);
        insert("abonos", null, v);
    }

    /**
     * Opens the client's account receivable for a credit document, with what was paid up front.
     */
    public void CreateCxC(String clave_pedido, String clave_mobile, double abono, long momento) {
        ContentValues v = new ContentValues();
        v.put("clave_pedido", clave_pedido);
        v.put("clave_mobile", clave_mobile);
        v.put("abono", abono);
        v.put("momento", momento);
        // cxc is keyed by clave_pedido, so each document has at most one receivable row.
        insert("cxc", null, v);
    }

    /**
     * Adds a point-of-sale payment to its payment method's running total.
     */
    public void AgregaAcumuladoPtoVenta(double monto, int metodo_pago) {
        // The first call for a method creates its row at 0, and the update then adds the amount.
        // Example: 100 then 50 on method 1 leaves 150.
        database.execSQL("INSERT OR IGNORE INTO acumulado_pto_venta (metodo_pago, monto) VALUES (?, 0)", new Object[]{metodo_pago});
        database.execSQL("UPDATE acumulado_pto_venta SET monto = monto + ? WHERE metodo_pago = ?", new Object[]{monto, metodo_pago});
    }

    /**
     * Counts one more sale (or order) and its amount.
     */
    public void IncrementaKPI(boolean es_venta, double monto, String categoria) {
        // es_venta is bound as 1 or 0 explicitly. The seed row starts at zero, and the update then
        // adds one document and the amount.
        database.execSQL("INSERT OR IGNORE INTO kpis (es_venta, categoria, num_doctos, monto) VALUES (?, ?, 0, 0)",
                new Object[]{es_venta ? 1 : 0, categoria});
        database.execSQL("UPDATE kpis SET num_doctos = num_doctos + 1, monto = monto + ? WHERE es_venta = ? AND categoria = ?",
                new Object[]{monto, es_venta ? 1 : 0, categoria});
    }

    /**
     * These three helpers throw IllegalArgumentException when the cursor lacks the named column.
     */
    private static String texto(Cursor c, String columna) {
        return c.getString(c.getColumnIndexOrThrow(columna));
    }

    private static double real(Cursor c, String columna) {
        return c.getDouble(c.getColumnIndexOrThrow(columna));
    }

    private static int entero(Cursor c, String columna) {
        return c.getInt(c.getColumnIndexOrThrow(columna));
    }
}
