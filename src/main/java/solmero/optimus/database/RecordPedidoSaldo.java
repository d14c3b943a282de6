/*
 * Balance view that pairs an order's payment and total with its client's credit data: maximum
 * credit, current balance and the credit flag. The constructor fills all of these. idcxc is the
 * only field it leaves out, so it stays 0 until setIdcxc. Unlike the other order records, fecha is
 * kept here as a String rather than a long.
 */
package solmero.optimus.database;

public class RecordPedidoSaldo {
    private double abono, total;
    /**
     * puede_tener_credito is a string flag, stored exactly as given.
     */
    private String cliente, fecha, facturar, clave_cliente, puede_tener_credito;
    private double credito_maximo, saldo;
    /**
     * 0 until setIdcxc is called.
     */
    private long idcxc;
    /**
     * Parameter order: abono, total, client name, date, invoice flag, client key, then
     * credit_maximo and saldo, with the credit flag last.
     */
    public RecordPedidoSaldo(double abono, double total, String cliente, String fecha, String facturar, String clave_cliente, double credito_maximo, double saldo, String puede_tener_credito) {
        this.puede_tener_credito = puede_tener_credito;
        this.credito_maximo = credito_maximo;
        this.saldo = saldo;
        this.abono = abono;
        this.total = total;
        this.cliente = cliente;
        this.fecha = fecha;
        this.facturar = facturar;
        this.clave_cliente = clave_cliente;
    }

    public double getAbono() {
        return abono;
    }

    public String getClave_cliente() {
        return clave_cliente;
    }

    public String getCliente() {
        return cliente;
    }

    public double getCredito_maximo() {
        return credito_maximo;
    }

    public String getFacturar() {
        return facturar;
    }

    /**
     * Returns the date string as passed in; no parsing is done.
     */
    public String getFecha() {
        return fecha;
    }

    public long getIdcxc() {
        return idcxc;
    }

    public String getPuede_tener_credito() {
        return puede_tener_credito;
    }

    public double getSaldo() {
        return saldo;
    }

    public double getTotal() {
        return total;
    }

    public void setAbono(double abono) {
        this.abono = abono;
    }

    public void setClave_cliente(String clave_cliente) {
        this.clave_cliente = clave_cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setCredito_maximo(double credito_maximo) {
        this.credito_maximo = credito_maximo;
    }

    public void setFacturar(String facturar) {
        this.facturar = facturar;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setIdcxc(long idcxc) {
        this.idcxc = idcxc;
    }

    public void setPuede_tener_credito(String puede_tener_credito) {
        this.puede_tener_credito = puede_tener_credito;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
