/*
 * Reads deliveries that are stored elsewhere. The header comes from entregas, and the lines from
 * entregas_detalle are appended to a caller's list as ProductoPedidoCls rows, grouped under
 * heading rows.
 */
package solmero.optimus.database;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import solmero.optimus.adapters.DistribucionCls;
import solmero.optimus.adapters.ProductoPedidoCls;

public class TblEntregas extends Database {

    public TblEntregas(Context ctx) {
        super(ctx);
    }

    /**
     * The delivery, or null when there is none with that id.
     */
    public DistribucionCls getEntrega(int identrega) {
        try (Cursor c = database.rawQuery("SELECT clave, cliente, direccion, lista_precio, mom_fin, metodo_pago"
                + " FROM entregas WHERE identrega = ?", new String[]{String.valueOf(identrega)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            // Constructor arguments follow the SELECT order; mom_fin is read as a long.
            return new DistribucionCls(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4), c.getString(5));
        }
    }

    /**
     * Adds the delivery's lines part by part, the order part (tipo "P") first: each part opens
     * with a heading row (idproducto 0, its tipo and clave_pedido, no quantity) followed by its
     * product rows. Without con_devoluciones only the order part is loaded.
     */
    public void CargaProductosParaEntregar(int identrega, List<ProductoPedidoCls> list, boolean con_devoluciones) {
        // tipo <> 'P' is 0 for order lines and 1 for the rest, so order lines sort first.
        // clave_pedido then keeps each part together, and rowid keeps the insertion order within a
        // part.
        String sql = "SELECT clave_pedido, tipo, idproducto, clave, descripcion, ticket, precio, ieps, iva, cantidad"
                + " FROM entregas_detalle WHERE identrega = ?" + (con_devoluciones ? "" : " AND tipo = 'P'")
                + " ORDER BY tipo <> 'P', clave_pedido, rowid";
        try (Cursor c = database.rawQuery(sql, new String[]{String.valueOf(identrega)})) {
            String parte = null;
            while (c.moveToNext()) {
                String clave_pedido = c.getString(0);
                String tipo = c.getString(1);
                // A heading is added whenever tipo or clave_pedido changes from the previous row.
                // Because the rows are sorted, each part gets exactly one heading. Example: rows
                // P/A1, P/A1, D/A1 give a heading, two rows, a heading and one row.
                if (!(tipo + "|" + clave_pedido).equals(parte)) {
                    parte = tipo + "|" + clave_pedido;
                    // list.size() is passed as the position, so positions continue after any items
                    // the list already held.
                    ProductoPedidoCls encabezado = new ProductoPedidoCls(0, 0, tipo, "", "", 0, 0, list.size(),
                            0, 0, 0, 0, 0, "", 0, 0, "", 0);
                    encabezado.setClave_pedido(clave_pedido);
                    list.add(encabezado);
                }
                // precio (column 6) is passed twice, in the sixth and last positions; ieps and iva
                // fill their own slots.
                ProductoPedidoCls renglon = new ProductoPedidoCls(0, c.getInt(2), tipo, c.getString(3), c.getString(4),
                        c.getDouble(6), c.getDouble(9), list.size(), 0, 0, 0, 0, 0, "P", c.getDouble(7), c.getDouble(8), "", c.getDouble(6));
                renglon.setClave_pedido(clave_pedido);
                renglon.setTicket(c.getString(5));
                list.add(renglon);
            }
        }
    }
}
