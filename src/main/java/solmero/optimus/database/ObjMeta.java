/*
 * Holds a category's goal amount along with progress figures for orders and for sales. Three
 * constructors fill different subsets of fields; anything not passed keeps its Java default of 0
 * or null. Setters let callers add progress after building a goal-only object.
 */
package solmero.optimus.database;

public class ObjMeta {
    private long idcategoria;
    private double monto;
    private String categoria;
    /**
     * Both stay 0 when the three-argument constructor is used.
     */
    private double avance_pedidos, avance_ventas;

    public ObjMeta(long idcategoria, double monto, String categoria) {
        this.idcategoria = idcategoria;
        this.monto = monto;
        this.categoria = categoria;
    }

    /**
     * The argument order differs from the first constructor: here categoria comes before monto, so
     * swapping calls between the two needs care.
     */
    public ObjMeta(long idcategoria, String categoria, double monto, double avance_pedidos, double avance_ventas) {
        this.idcategoria = idcategoria;
        this.monto = monto;
        this.categoria = categoria;
        this.avance_pedidos = avance_pedidos;
        this.avance_ventas = avance_ventas;
    }

    /**
     * idcategoria is not passed here and stays 0.
     */
    public ObjMeta(String categoria, double monto, double avance_pedidos, double avance_ventas) {
        this.monto = monto;
        this.categoria = categoria;
        this.avance_pedidos = avance_pedidos;
        this.avance_ventas = avance_ventas;
    }

    public double getAvance_pedidos() {
        return avance_pedidos;
    }

    public double getAvance_ventas() {
        return avance_ventas;
    }

    public String getCategoria() {
        return categoria;
    }

    public long getIdcategoria() {
        return idcategoria;
    }

    public double getMonto() {
        return monto;
    }

    public void setAvance_pedidos(double avance_pedidos) {
        this.avance_pedidos = avance_pedidos;
    }

    public void setAvance_ventas(double avance_ventas) {
        this.avance_ventas = avance_ventas;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public void setIdcategoria(long idcategoria) {
        this.idcategoria = idcategoria;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }
}
