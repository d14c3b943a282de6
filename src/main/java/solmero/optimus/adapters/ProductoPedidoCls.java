/*
 * Carries one product row between the database, the product list on screen and a saved document
 * line. The constructor fills what every row has, such as prices, quantities, stock and taxes.
 * Setters add what only some rows get, such as category, promotion, price list and the filter
 * flags. The adapter reads descripcion, clave, precio, existencias and cantidad to draw a row,
 * reads the flags to filter, and writes cantidad back through setCantidad. compareTo lets a list
 * of rows be sorted alphabetically.
 */
package solmero.optimus.adapters;

/**
 * One product row of a document on screen: what it shows (clave, descripcion, precio,
 * existencias, cantidad), what it is filtered on (the es_* flags and cant_sig_lista) and what
 * a saved document line takes from it. Its natural ordering is by descripcion, ignoring case.
 */
public class ProductoPedidoCls implements Comparable<ProductoPedidoCls> {
    private long idpromocion;
    /**
     * Fields that the constructor does not set (posicion, idcategoria, lista_precio,
     * cant_sig_lista, costo, precio_sig and the flags among them) keep Java's defaults of 0, null
     * or false until their setters run.
     */
    private int idproducto, orden, posicion, idviaje, idcategoria, lista_precio, cant_sig_lista;
    private String tipo, clave, descripcion, tipo_prod, clasif, clave_pedido, ticket, tipo_promo,
            PromoDescripcion, lotes_info, categoria;
    private double precio, cantidad, entregados, existencias, cambio, rechazo, venta, ieps, iva,
            precio_original, costo, precio_sig, alma_existencias, cantidad_anterior;
    private boolean EsPromo, lote, es_meta, es_promo, es_paq, es_ultima_compra;

    /**
     * tipo is the document part the row belongs to ("P" for an order), tipo_prod the kind of
     * product ("P" product, "S" service, "K" kit). existencias -1 marks a service and -2 a kit.
     */
    public ProductoPedidoCls(long idpromocion, int idproducto, String tipo, String clave, String descripcion,
                             double precio, double cantidad, int orden, double entregados, double existencias,
                             double cambio, int idviaje, double venta, String tipo_prod, double ieps, double iva,
                             String clasif, double precio_original) {
        // precio_original is stored apart from precio, and only precio has a setter, so a shown
        // price can change while the original one stays as it was constructed.
        this.idpromocion = idpromocion;
        this.idproducto = idproducto;
        this.tipo = tipo;
        this.clave = clave;
        this.descripcion = descripcion;
        this.precio = precio;
        this.cantidad = cantidad;
        this.orden = orden;
        this.entregados = entregados;
        this.existencias = existencias;
        this.cambio = cambio;
        this.idviaje = idviaje;
        this.venta = venta;
        this.tipo_prod = tipo_prod;
        this.ieps = ieps;
        this.iva = iva;
        this.clasif = clasif;
        this.precio_original = precio_original;
    }

    @Override
    public int compareTo(ProductoPedidoCls other) {
        // Both descripcion values must be non-null, or the call throws a NullPointerException.
        // Rows that differ only in case, such as "Leche" and "LECHE", compare as 0, so a stable
        // sort keeps them in their earlier order.
        return this.descripcion.compareToIgnoreCase(other.getDescripcion());
    }

    public double getCambio() {
        return cambio;
    }

    public int getCant_sig_lista() {
        return cant_sig_lista;
    }

    public double getCantidad() {
        return cantidad;
    }

    public String getClasif() {
        return clasif;
    }

    public String getClave() {
        return clave;
    }

    public String getClave_pedido() {
        return clave_pedido;
    }

    public double getCosto() {
        return costo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getEntregados() {
        return entregados;
    }

    public double getExistencias() {
        return existencias;
    }

    public int getIdcategoria() {
        return idcategoria;
    }

    public int getIdproducto() {
        return idproducto;
    }

    public long getIdpromocion() {
        return idpromocion;
    }

    public int getIdviaje() {
        return idviaje;
    }

    public double getIeps() {
        return ieps;
    }

    public double getIva() {
        return iva;
    }

    public int getLista_precio() {
        return lista_precio;
    }

    public String getLotes_info() {
        return lotes_info;
    }

    public double getPrecio() {
        return precio;
    }

    public double getPrecio_original() {
        return precio_original;
    }

    public double getPrecio_sig() {
        return precio_sig;
    }

    public String getPromoDescripcion() {
        return PromoDescripcion;
    }

    public double getRechazo() {
        return rechazo;
    }

    public String getTicket() {
        return ticket;
    }

    public String getTipo() {
        return tipo;
    }

    public String getTipo_prod() {
        return tipo_prod;
    }

    public String getTipo_promo() {
        return tipo_promo;
    }

    public double getVenta() {
        return venta;
    }

    /**
     * A row added by an applied promotion; isEs_promo instead says the product has a promotion.
     */
    public boolean isEsPromo() {
        return EsPromo;
    }

    public boolean isLote() {
        return lote;
    }

    public boolean isEs_meta() {
        return es_meta;
    }

    public boolean isEs_promo() {
        return es_promo;
    }

    public boolean isEs_paq() {
        return es_paq;
    }

    public boolean isEs_ultima_compra() {
        return es_ultima_compra;
    }

    public void setAlma_existencias(double alma_existencias) {
        this.alma_existencias = alma_existencias;
    }

    /**
     * The adapter's sig_lista filter shows a row only when this value is above 0, so a row whose
     * value was never set stays hidden under that filter.
     */
    public void setCant_sig_lista(int cant_sig_lista) {
        this.cant_sig_lista = cant_sig_lista;
    }

    /**
     * Only cantidad changes here; cantidad_anterior and existencias keep their values. The adapter
     * calls this on every plus or minus tap.
     */
    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public void setCantidad_anterior(double cantidad_anterior) {
        this.cantidad_anterior = cantidad_anterior;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public void setClave_pedido(String clave_pedido) {
        this.clave_pedido = clave_pedido;
    }

    public void setCosto(double costo) {
        this.costo = costo;
    }

    /**
     * EsPromo and es_promo are separate fields with separate setters; setting one does not change
     * the other.
     */
    public void setEsPromo(boolean esPromo) {
        EsPromo = esPromo;
    }

    /**
     * Each es_* flag feeds the adapter filter of the same name: while that filter is on, a row
     * whose flag is false is not shown.
     */
    public void setEs_meta(boolean es_meta) {
        this.es_meta = es_meta;
    }

    public void setEs_paq(boolean es_paq) {
        this.es_paq = es_paq;
    }

    public void setEs_promo(boolean es_promo) {
        this.es_promo = es_promo;
    }

    public void setEs_ultima_compra(boolean es_ultima_compra) {
        this.es_ultima_compra = es_ultima_compra;
    }

    public void setIdcategoria(int idcategoria) {
        this.idcategoria = idcategoria;
    }

    /**
     * Replaces the promotion id given to the constructor.
     */
    public void setIdpromocion(long idpromocion) {
        this.idpromocion = idpromocion;
    }

    /**
     * Overwrites the IEPS rate passed to the constructor; the setter for iva below works the same
     * way.
     */
    public void setIeps(double ieps) {
        this.ieps = ieps;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    /**
     * lista_precio starts at 0 because the constructor does not take it.
     */
    public void setLista_precio(int lista_precio) {
        this.lista_precio = lista_precio;
    }

    public void setLote(boolean lote) {
        this.lote = lote;
    }

    /**
     * Changes the stock shown without touching the counted quantity.
     */
    public void setOnlyExistencias(double existencias) {
        this.existencias = existencias;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public void setPosicion(int posicion) {
        this.posicion = posicion;
    }

    /**
     * precio is the value the adapter shows as money; precio_original is left unchanged.
     */
    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public void setPrecio_sig(double precio_sig) {
        this.precio_sig = precio_sig;
    }

    public void setPromoDescripcion(String promoDescripcion) {
        PromoDescripcion = promoDescripcion;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setVenta(double venta) {
        this.venta = venta;
    }
}
