/*
 * One line of the trip settlement, built by TblProductos.CargaProductos2 from a trip's stock row
 * joined to its product. It has no setters, so the values are fixed when it is created.
 */
package solmero.optimus.liquidacion;

/**
 * A product of a trip: what is still on the truck (existencias) and what came back
 * (devoluciones).
 */
public class LiqProductos {
    private String clave, descripcion;
    /**
     * Both quantities are decimals, because they come straight from the trip's stock row.
     */
    private double existencias, devoluciones;

    public LiqProductos(String clave, String descripcion, double existencias, double devoluciones) {
        this.clave = clave;
        this.descripcion = descripcion;
        this.existencias = existencias;
        this.devoluciones = devoluciones;
    }

    public String getClave() {
        return clave;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getDevoluciones() {
        return devoluciones;
    }

    public double getExistencias() {
        return existencias;
    }
}
