/*
 * A plain value returned by TblProductos.getProducto(long, boolean). It has no setters, and
 * precio1 already includes IEPS and IVA when that call asked for taxes.
 */
package solmero.optimus.database;

/**
 * A product's catalogue entry with its list-1 price.
 */
public class clsProducto {
    private long idproducto;
    private String clave, descripcion, tipo_prod;
    /**
     * This is the list-1 price, which is 0 when the product has no list-1 row in precios.
     */
    private double precio1;

    public clsProducto(long idproducto, String clave, String descripcion, String tipo_prod, double precio1) {
        this.idproducto = idproducto;
        this.clave = clave;
        this.descripcion = descripcion;
        this.tipo_prod = tipo_prod;
        this.precio1 = precio1;
    }

    public String getClave() {
        return clave;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public long getIdproducto() {
        return idproducto;
    }

    public double getPrecio1() {
        return precio1;
    }

    public String getTipo_prod() {
        return tipo_prod;
    }
}
