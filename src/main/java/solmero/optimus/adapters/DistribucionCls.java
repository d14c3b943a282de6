/*
 * Read-only holder for one delivery row: every field is set once in the constructor and only read
 * afterwards through getters, because there are no setters.
 */
package solmero.optimus.adapters;

/**
 * A delivery: the client it went to, its price list, when it was finished (mom_fin, millis) and
 * how it was paid.
 */
public class DistribucionCls {
    private String clave, cliente, direccion, lista_precio, metodo_pago;
    private long mom_fin;

    /**
     * mom_fin comes fifth, between lista_precio and metodo_pago, not in field order; most
     * arguments are Strings, so swapped String arguments compile without error.
     */
    public DistribucionCls(String clave, String cliente, String direccion, String lista_precio, long mom_fin, String metodo_pago) {
        this.clave = clave;
        this.cliente = cliente;
        this.direccion = direccion;
        this.lista_precio = lista_precio;
        this.mom_fin = mom_fin;
        this.metodo_pago = metodo_pago;
    }

    public String getClave() {
        return clave;
    }

    public String getCliente() {
        return cliente;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getLista_precio() {
        return lista_precio;
    }

    public String getMetodo_pago() {
        return metodo_pago;
    }

    public long getMom_fin() {
        return mom_fin;
    }
}
