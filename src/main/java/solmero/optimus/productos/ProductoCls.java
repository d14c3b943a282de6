/*
 * Each object is a plain value holder that computes nothing: the constructor fixes the identity,
 * texts, list price, tax amounts, trip stock and the trip and price-list ids, and setters fill in
 * the optional values afterwards. These optional values are the category, cost, next-list price
 * and quantity, kit units, previous quantity and the five flags. Every getter returns the stored
 * value as is, so any total, tax or filter is worked out by the code that reads these objects.
 */
package solmero.optimus.productos;

/**
 * A product as offered in a document: the price of the chosen list (precio1) with its tax
 * amounts, the stock on the current trip and the flags that the product rows filter on.
 * In a kit's composition precio2 holds how many units of the product one kit carries.
 */
public class ProductoCls {
    /**
     * idcategoria and cant_sig_lista are not constructor arguments, so they stay 0 until their
     * setters run.
     */
    private int idproducto, idviaje, lista_precio, idcategoria, cant_sig_lista;
    /**
     * categoria is the only text without a constructor argument, so it is null until setCategoria
     * is called; the other four come from the constructor and have no setters.
     */
    private String clave, descripcion, tipo_prod, clasif, categoria;
    /**
     * These are doubles, so quantities can be fractional; precio1, ieps, iva and existencias are
     * fixed at construction, while precio2, costo, precio_sig and cantidad_anterior start at 0.0
     * and change only through their setters.
     */
    private double precio1, precio2, ieps, iva, existencias, alma_existencias, costo, precio_sig, cantidad_anterior;
    /**
     * All five flags start false and change only through their setters.
     */
    private boolean lote, es_meta, es_promo, es_paq, es_ultima_compra;

    /**
     * Takes the eleven values that never change afterwards; the argument order differs from the
     * field declarations, with idviaje and lista_precio last, so positional calls must follow this
     * signature.
     */
    public ProductoCls(int idproducto, String clave, String descripcion, String tipo_prod, String clasif,
                       double precio1, double ieps, double iva, double existencias, int idviaje, int lista_precio) {
        this.idproducto = idproducto;
        this.clave = clave;
        this.descripcion = descripcion;
        this.tipo_prod = tipo_prod;
        this.clasif = clasif;
        this.precio1 = precio1;
        this.ieps = ieps;
        this.iva = iva;
        this.existencias = existencias;
        this.idviaje = idviaje;
        this.lista_precio = lista_precio;
    }

    /**
     * Stock in the branch's warehouse; the device keeps only the trip's stock, so it stays 0.
     */
    public double getAlma_existencias() {
        return alma_existencias;
    }

    public int getCant_sig_lista() {
        return cant_sig_lista;
    }

    public double getCantidad_anterior() {
        return cantidad_anterior;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getClasif() {
        return clasif;
    }

    public String getClave() {
        return clave;
    }

    public double getCosto() {
        return costo;
    }

    public String getDescripcion() {
        return descripcion;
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

    public double getPrecio1() {
        return precio1;
    }

    public double getPrecio2() {
        return precio2;
    }

    public double getPrecio_sig() {
        return precio_sig;
    }

    public String getTipo_prod() {
        return tipo_prod;
    }

    public boolean isEs_meta() {
        return es_meta;
    }

    public boolean isEs_paq() {
        return es_paq;
    }

    public boolean isEs_promo() {
        return es_promo;
    }

    public boolean isEs_ultima_compra() {
        return es_ultima_compra;
    }

    public boolean isLote() {
        return lote;
    }

    public void setCant_sig_lista(int cant_sig_lista) {
        this.cant_sig_lista = cant_sig_lista;
    }

    public void setCantidad_anterior(double cantidad_anterior) {
        this.cantidad_anterior = cantidad_anterior;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public void setCosto(double costo) {
        this.costo = costo;
    }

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

    public void setLote(boolean lote) {
        this.lote = lote;
    }

    public void setPrecio2(double precio2) {
        this.precio2 = precio2;
    }

    public void setPrecio_sig(double precio_sig) {
        this.precio_sig = precio_sig;
    }
}
