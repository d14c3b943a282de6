/*
 * Mutable header for one order document, including its client, dates, totals, taxes, invoicing
 * flag and a list of line items. The constructor sets the core values and leaves the rest to field
 * defaults or later setters. The detail list is stored by reference, so changes the caller makes
 * to it show up here. getSeFactura turns a null flag into "N" on first read.
 */
package solmero.optimus.database;

import java.util.List;

public class RecordPedido {
    /**
     * Set only by the constructor or setEnBuenEstado; isEnBuenEstado reads it.
     */
    private boolean EnBuenEstado;
    private double ieps, iva;
    private String tipo_docto,fecha_entrega,seFactura,idpedido,clave_mobile,cliente;
    private long fecha;
    private double total;
    /**
     * Holds the caller's list itself rather than a copy, so edits through getDetalle or the
     * original reference affect this order.
     */
    private List<RecordPedidoDetalle> Detalle;
    private double descuento;
    /**
     * Defaults used when only the constructor runs: num_docto 0, estado, nombre_comercial, rfc,
     * clave, strLista_precio and direccion empty, lista_precio 1, idviaje 0 and metodo_pago 0.
     */
    private int num_docto=0;
    private String estado="";
    private String nombre_comercial="";
    private String rfc="";
    private String clave="";
    private int lista_precio=1;
    private long idviaje = 0;
    private String strLista_precio="";
    /**
     * Unlike the neighboring strings, comentarios and giro have no initializer and stay null until
     * set.
     */
    private String comentarios;
    private String direccion="";
    private int metodo_pago=0;
    private String giro;
    
    /**
     * The parameter order matters for callers: the list and descuento come before seFactura,
     * fecha_entrega and tipo_docto, with ieps, iva and the condition flag last.
     */
    public RecordPedido(String idpedido, String clave_mobile, String cliente,
            long fecha, double total, List<RecordPedidoDetalle> Detalle,
            double descuento, String seFactura,String fecha_entrega,String tipo_docto,double ieps, double iva, boolean EnBuenEstado) {
        this.EnBuenEstado = EnBuenEstado;
        this.ieps= ieps;
        this.iva= iva;
        this.tipo_docto=tipo_docto;
        this.fecha_entrega= fecha_entrega;
        this.seFactura = seFactura;
        this.idpedido = idpedido;
        this.clave_mobile = clave_mobile;
        this.cliente = cliente;
        this.fecha = fecha;
        this.total = total;
        this.Detalle = Detalle;
        this.descuento = descuento;
    }
    public String getClave() {
        return clave;
    }
    public String getClave_mobile() {
        return clave_mobile;
    }
    public String getCliente() {
        return cliente;
    }
    public String getComentarios() {
        return comentarios;
    }
    public double getDescuento() {
        return descuento;
    }
    /**
     * Returns the same list object held by the order.
     */
    public List<RecordPedidoDetalle> getDetalle() {
        return Detalle;
    }
    public String getDireccion() {
        return direccion;
    }
    public String getEstado() {
        return estado;
    }
    public long getFecha() {
        return fecha;
    }
    public String getFecha_entrega() {
        return fecha_entrega;
    }
    public String getGiro() {
        return giro;
    }
    public String getIdpedido() {
        return idpedido;
    }
    public long getIdviaje() {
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
    public int getMetodo_pago() {
        return metodo_pago;
    }
    public String getNombre_comercial() {
        return nombre_comercial;
    }
    public int getNum_docto() {
        return num_docto;
    }
    public String getRfc() {
        return rfc;
    }
    public String getSeFactura() {
        // The default is written back into the field, so after setSeFactura(null) a read returns
        // "N" and keeps returning it until another value is set.
        if (seFactura==null) {
            seFactura="N";
        }
        return seFactura;
    }
    public String getStrLista_precio() {
        return strLista_precio;
    }
    public String getTipo_docto() {
        return tipo_docto;
    }
    public double getTotal() {
        return total;
    }
    public boolean isEnBuenEstado() {
        return EnBuenEstado;
    }
    public void setClave(String clave) {
        this.clave = clave;
    }
    public void setClave_mobile(String clave_mobile) {
        this.clave_mobile = clave_mobile;
    }
    public void setCliente(String cliente) {
        this.cliente = cliente;
    }
    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }
    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }
    /**
     * Replaces the whole list reference; the previous list is not copied or merged.
     */
    public void setDetalle(List<RecordPedidoDetalle> detalle) {
        Detalle = detalle;
    }
    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }
    public void setEnBuenEstado(boolean enBuenEstado) {
        EnBuenEstado = enBuenEstado;
    }
    public void setEstado(String estado) {
        this.estado = estado;
    }
    public void setFecha(long fecha) {
        this.fecha = fecha;
    }
    public void setFecha_entrega(String fecha_entrega) {
        this.fecha_entrega = fecha_entrega;
    }
    public void setGiro(String giro) {
        this.giro = giro;
    }
    public void setIdpedido(String idpedido) {
        this.idpedido = idpedido;
    }
    /**
     * idviaje is a long here, while the detail lines keep an int trip id.
     */
    public void setIdviaje(long idviaje) {
        this.idviaje = idviaje;
    }
    public void setIeps(double ieps) {
        this.ieps = ieps;
    }
    public void setIva(double iva) {
        this.iva = iva;
    }
    public void setLista_precio(int lista_precio) {
        this.lista_precio = lista_precio;
    }
    public void setMetodo_pago(int metodo_pago) {
        this.metodo_pago = metodo_pago;
    }
    public void setNombre_comercial(String nombre_comercial) {
        this.nombre_comercial = nombre_comercial;
    }
    public void setNum_docto(int num_docto) {
        this.num_docto = num_docto;
    }
    public void setRfc(String rfc) {
        this.rfc = rfc;
    }
    public void setSeFactura(String seFactura) {
        this.seFactura = seFactura;
    }

    public void setStrLista_precio(String strLista_precio) {
        this.strLista_precio = strLista_precio;
    }

    public void setTipo_docto(String tipo_docto) {
        this.tipo_docto = tipo_docto;
    }

    public void setTotal(double total) {
        this.total = total;
    }

}
