/*
 * Lightweight row for listing orders: key, date, total, amount paid, invoice flag, document type
 * and delivery date, all set by the constructor. estado and mom_check_in are filled only through
 * setters. The fields have package access, so other classes in this package can read or change
 * them directly without the accessors.
 */
package solmero.optimus.database;

public class RecordPedidoLst {
    /**
     * Package-private, so code in the same package can bypass the setters.
     */
    String clave_pedido, facturar, tipo_docto, fecha_entrega, estado;
    long fecha;
    double total, abono;
    /**
     * 0 until setMom_check_in is called.
     */
    long mom_check_in;

    /**
     * The parameter order puts facturar between total and abono, and tipo_docto before
     * fecha_entrega.
     */
    public RecordPedidoLst(String clave_pedido, long fecha, double total, String facturar, double abono,String tipo_docto,String fecha_entrega) {

        this.clave_pedido = clave_pedido;
        this.fecha = fecha;
        this.total = total;
        this.facturar = facturar;
        this.abono = abono;
        this.tipo_docto=tipo_docto;
        this.fecha_entrega= fecha_entrega;

    }

    public double getAbono() {
        return abono;
    }

    public String getClave_pedido() {
        return clave_pedido;
    }

    /**
     * null until setEstado is called.
     */
    public String getEstado() {
        return estado;
    }

    public String getFacturar() {
        return facturar;
    }

    public long getFecha() {
        return fecha;
    }

    public String getFecha_entrega() {
        return fecha_entrega;
    }



    public long getMom_check_in() {
        return mom_check_in;
    }

    public String getTipo_docto() {
        return tipo_docto;
    }

    public double getTotal() {
        return total;
    }

    public void setAbono(double abono) {
        this.abono = abono;
    }

    public void setClave_pedido(String clave_pedido) {
        this.clave_pedido = clave_pedido;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setFacturar(String facturar) {
        this.facturar = facturar;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
    }

    public void setFecha_entrega(String fecha_entrega) {
        this.fecha_entrega = fecha_entrega;
    }

    public void setMom_check_in(long mom_check_in) {
        this.mom_check_in = mom_check_in;
    }

    public void setTipo_docto(String tipo_docto) {
        this.tipo_docto = tipo_docto;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
