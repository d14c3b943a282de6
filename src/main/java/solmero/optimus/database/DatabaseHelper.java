/*
 * Defines the whole schema as an array of CREATE TABLE statements and runs them when
 * SQLiteOpenHelper finds no optimus.db file. The Tbl* classes then read and write these tables by
 * name. onCreate runs only once per database file, so a change to TABLAS reaches only databases
 * created after it.
 */
package solmero.optimus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's tables. Login and sync are not part of this app: the session, trips,
 * products, prices, stock, expense types, deliveries and pre-load requests are put here by
 * whoever fills the database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * No statement references another table, so their order does not matter. None uses IF NOT
     * EXISTS, so they rely on an empty database. Composite keys make precios unique per product
     * and list, existencias per trip and product, and kpis per es_venta and categoria.
     * acumulado_pto_venta is keyed by metodo_pago. The kpis and acumulado_pto_venta keys let
     * TblPedidos seed a row with INSERT OR IGNORE before adding to it. paquetes, ultimos, abonos
     * and the two detalle tables have no key, so repeated inserts add rows.
     */
    private static final String[] TABLAS = {
            // The signed-in user (one row). dia_* and captura_unida hold "S" or "N".
            "CREATE TABLE sesion (idusuario INTEGER PRIMARY KEY, usuario TEXT DEFAULT '', apellidos TEXT DEFAULT '',"
                    + " idsucursal INTEGER DEFAULT 0, idempresa INTEGER DEFAULT 0, empresa TEXT DEFAULT '', rfc TEXT DEFAULT '',"
                    + " direccion TEXT DEFAULT '', colonia TEXT DEFAULT '', e_cp TEXT DEFAULT '', idzona INTEGER DEFAULT 0,"
                    + " captura_unida TEXT DEFAULT 'N', dia_lunes TEXT DEFAULT 'N', dia_martes TEXT DEFAULT 'N',"
                    + " dia_miercoles TEXT DEFAULT 'N', dia_jueves TEXT DEFAULT 'N', dia_viernes TEXT DEFAULT 'N',"
                    + " dia_sabado TEXT DEFAULT 'N', dia_domingo TEXT DEFAULT 'N', idvehiculo INTEGER DEFAULT 0,"
                    + " v_alias TEXT DEFAULT '', v_modelo TEXT DEFAULT '', v_marca TEXT DEFAULT '', v_ano TEXT DEFAULT '',"
                    + " v_placas TEXT DEFAULT '')",
            // A user's current trip is the highest idviaje of the user in the branch.
            "CREATE TABLE viajes (idviaje INTEGER PRIMARY KEY, idsucursal INTEGER, idusuario INTEGER)",
            // tipo_prod: "P" product, "S" service, "K" kit. Tax rates in percent; IVA applies on
            // price + IEPS. cant_sig_lista: from this quantity on, the next price list applies.
            "CREATE TABLE productos (idproducto INTEGER PRIMARY KEY, clave TEXT, descripcion TEXT, codigo_barras TEXT,"
                    + " tipo_prod TEXT DEFAULT 'P', clasif TEXT DEFAULT '', idcategoria INTEGER DEFAULT 0,"
                    + " categoria TEXT DEFAULT '', costo REAL DEFAULT 0, tasa_ieps REAL DEFAULT 0, tasa_iva REAL DEFAULT 0,"
                    + " lote INTEGER DEFAULT 0, cant_sig_lista INTEGER DEFAULT 0)",
            // Unit price without taxes, per price list 1..25.
            "CREATE TABLE precios (idproducto INTEGER, lista_precio INTEGER, precio REAL, PRIMARY KEY (idproducto, lista_precio))",
            // What each trip carries and what came back.
            "CREATE TABLE existencias (idviaje INTEGER, idproducto INTEGER, existencias REAL DEFAULT 0,"
                    + " devoluciones REAL DEFAULT 0, PRIMARY KEY (idviaje, idproducto))",
            "CREATE TABLE metas (idcategoria INTEGER PRIMARY KEY, categoria TEXT, monto REAL)",
            "CREATE TABLE promociones (iddescuento INTEGER PRIMARY KEY, idproducto INTEGER, descripcion TEXT,"
                    + " cantidad_usada INTEGER DEFAULT 0)",
            // Kit composition: cantidad units of idproducto per kit idpaquete.
            "CREATE TABLE paquetes (idpaquete INTEGER, idproducto INTEGER, cantidad REAL)",
            // The products of the last document of each type per client.
            "CREATE TABLE ultimos (tipo_docto INTEGER, clave_mobile TEXT, idproducto INTEGER, cantidad REAL)",
            "CREATE TABLE tipos_gastos (idgasto INTEGER PRIMARY KEY, descripcion TEXT)",
            "CREATE TABLE gastos (md5 TEXT PRIMARY KEY, idviaje INTEGER, momento INTEGER, momento_init INTEGER, monto REAL,"
                    + " foto TEXT, latitud REAL, longitud REAL, comentarios TEXT, idgasto INTEGER, gasto TEXT,"
                    + " metodopago TEXT, kilometraje REAL, litros REAL, tipo_gasolina TEXT)",
            // Documents; tipo_docto is the letter (P pedido, V venta, R rechazo, C cambio, T cotizacion,
            // A auditoria, S pre-load request, ...).
            "CREATE TABLE pedidos (clave_pedido TEXT PRIMARY KEY, idusuario INTEGER, tipo_docto TEXT, num_docto INTEGER,"
                    + " clave_mobile TEXT, clave TEXT, cliente TEXT, direccion TEXT, lista_precio INTEGER,"
                    + " str_lista_precio TEXT, fecha INTEGER, fecha_entrega TEXT, total REAL, descuento REAL, ieps REAL,"
                    + " iva REAL, facturar TEXT, en_buen_estado INTEGER, metodo_pago INTEGER, idviaje INTEGER, comentarios TEXT)",
            "CREATE TABLE pedidos_detalle (clave_pedido TEXT, orden INTEGER, idproducto INTEGER, clave TEXT, descripcion TEXT,"
                    + " cantidad REAL, precio REAL, existencias REAL, entregados REAL, idviaje INTEGER, tipo_docto TEXT,"
                    + " tipo_prod TEXT, ieps REAL, iva REAL, clasif TEXT, es_promo TEXT, promo_desc TEXT, idpromo INTEGER,"
                    + " precio_original REAL, tipo_promo TEXT, ticket TEXT, lote INTEGER, costo REAL, lista_precio INTEGER,"
                    + " idcategoria INTEGER, lote_info TEXT)",
            "CREATE TABLE abonos (clave_pedido TEXT, abono REAL, metodo_pago INTEGER, momento INTEGER, txt_metodo_pago TEXT,"
                    + " clave_mobile TEXT, idviaje INTEGER, cobranza INTEGER)",
            "CREATE TABLE cxc (clave_pedido TEXT PRIMARY KEY, clave_mobile TEXT, abono REAL, momento INTEGER)",
            "CREATE TABLE acumulado_pto_venta (metodo_pago INTEGER PRIMARY KEY, monto REAL)",
            "CREATE TABLE kpis (es_venta INTEGER, categoria TEXT, num_doctos INTEGER, monto REAL, PRIMARY KEY (es_venta, categoria))",
            // Packages waiting to be sent, oldest first.
            "CREATE TABLE pkg_tcp (idpkg INTEGER PRIMARY KEY AUTOINCREMENT, paquete TEXT)",
            "CREATE TABLE consecutivos (idusuario INTEGER PRIMARY KEY, consecutivo INTEGER)",
            "CREATE TABLE notificaciones (idnotificacion INTEGER PRIMARY KEY AUTOINCREMENT, mensaje TEXT, momento INTEGER)",
            "CREATE TABLE entregas (identrega INTEGER PRIMARY KEY, clave TEXT, cliente TEXT, direccion TEXT, lista_precio TEXT,"
                    + " mom_fin INTEGER, metodo_pago TEXT)",
            // Lines of a delivery, by part: the order (tipo "P") and the return (any other tipo).
            "CREATE TABLE entregas_detalle (identrega INTEGER, clave_pedido TEXT, tipo TEXT, idproducto INTEGER, clave TEXT,"
                    + " descripcion TEXT, ticket TEXT, precio REAL, ieps REAL, iva REAL, cantidad REAL)"
    };

    public DatabaseHelper(Context ctx) {
        // Opens optimus.db at version 1 with the default cursor factory. The file and onCreate
        // come with the first getWritableDatabase call.
        super(ctx, "optimus.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
        // half-built schema.
        for (String sql : TABLAS) {
            db.execSQL(sql);
        }
    }

    /**
     * With the version fixed at 1, this is never called. Existing tables are left as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
