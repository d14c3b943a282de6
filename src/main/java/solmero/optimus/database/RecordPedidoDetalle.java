/*
 * One line item of an order, carrying product keys, quantities, stock, prices, taxes, promotion
 * and lot data. compareTo orders items by description without regard to case, so lists of items
 * can be sorted alphabetically. The short constructor fixes the document type to "P" and leaves
 * promotion, lot and next-price fields at their defaults; the long one sets all of those. Several
 * fields, among them costo, total, encontrado, idcategoria, idvendedor, lista_precio, num_docto,
 * lote_info and esNewVersion, are set by no constructor and get values only through setters.
 */
package solmero.optimus.database;

public class RecordPedidoDetalle implements Comparable<RecordPedidoDetalle>
{
    /**
     * costo and total start at 0 and change only through their setters.
     */
    private double costo, total;
    /**
     * metodo_pago is set to 0 explicitly, which matches the int default; cant_sig_lista comes only
     * from the long constructor.
     */
    private int idcategoria, idvendedor, lista_precio, num_docto,metodo_pago=0, cant_sig_lista;
    private String lote_info, clasif, tipo_prod, clave, clave_pedido,descripcion,tipo_docto,
            esPromo,PromoDesc,tipo_promo,ticket;
    /**
     * Set by the long constructor; the short constructor leaves it 0.
     */
    private long idpromo;
    private int idviaje, orden, idproducto;
    /**
     * encontrado is never set by a constructor and stays 0 until setEncontrado.
     */
    private double existencias,cantidad, precio, encontrado;
    private double entregados, ieps, iva, precio_original, precio_sig;
    /**
     * esNewVersion is only set through its setter; lote comes from the long constructor, otherwise
     * false.
     */
    private boolean esNewVersion, lote;

    @Override
    public int compareTo(RecordPedidoDetalle other) {
        // Precondition: both descriptions must be non-null, or a NullPointerException is thrown.
        // Example: "agua" against "Azucar" compares as "agua" against "azucar", and 'g' before 'z'
        // gives a negative result. "Pan" and "PAN" compare as 0, so a sorted set treats them as
        // duplicates.
        return this.descripcion.compareToIgnoreCase(other.getDescripcion());
    }

    /**
     * Short form: ieps and iva come before tipo_prod and clasif, the reverse of the long
     * constructor, where tipo_prod comes before ieps and iva.
     */
    public RecordPedidoDetalle(String clave_pedido, String clave, int orden, String descripcion, double cantidad, double precio, int idproducto,
                               double existencias, double entregados, int idviaje, double ieps, double iva,String tipo_prod,String clasif) {
        this.clasif = clasif;
        this.tipo_prod = tipo_prod;
        this.idviaje=idviaje;
        this.existencias = existencias;
        this.clave = clave;
        this.clave_pedido = clave_pedido;
        this.orden = orden;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.precio = precio;
        this.idproducto = idproducto;
        this.entregados = entregados;
        // The short form always marks the line with tipo_docto "P"; use the long constructor or
        // setTipo_docto for any other type.
        this.tipo_docto="P";
        this.ieps=ieps;
        this.iva=iva;
    }

    /**
     * Besides the fields of the short form, this one sets tipo_docto, the promotion fields,
     * ticket, the lot flag, and the next price-list quantity and price.
     */
    public RecordPedidoDetalle(String clave_pedido, String clave, int orden, String descripcion, double cantidad, double precio, int idproducto,
                               double existencias,double entregados, int idviaje, String tipo_docto, String tipo_prod,
                               double ieps, double iva,String clasif, String esPromo, String PromoDesc, long idpromo, double precio_original, String tipo_promo,
                               String ticket, boolean lote, int cant_sig_lista, double precio_sig) {
        this.lote = lote;
        this.cant_sig_lista= cant_sig_lista;
        this.precio_sig = precio_sig;
        this.ticket = ticket;
        this.tipo_promo = tipo_promo;
        this.precio_original= precio_original;
        this.idpromo = idpromo;
        this.esPromo = esPromo;
        this.PromoDesc = PromoDesc;
        this.clasif = clasif;
        this.ieps=ieps;
        this.iva=iva;
        this.tipo_prod = tipo_prod;
        this.idviaje = idviaje;
        this.existencias = existencias;
        this.clave = clave;
        this.clave_pedido = clave_pedido;
        this.orden = orden;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.precio = precio;
        this.idproducto = idproducto;
        this.entregados = entregados;
        this.tipo_docto=tipo_docto;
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

    /**
     * 0 unless setCosto has been called.
     */
    public double getCosto() {
        return costo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * 0 unless setEncontrado has been called.
     */
    public double getEncontrado() {
        return encontrado;
    }

    public double getEntregados() {
        return entregados;
    }


    public String getEsPromo() {
        return esPromo;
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

    public long getIdpromo() {
        return idpromo;
    }

    public int getIdvendedor() {
        return idvendedor;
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

    /**
     * No constructor sets it, so it is 0 until setLista_precio.
     */
    public int getLista_precio() {
        return lista_precio;
    }

    public String getLote_info() {
        return lote_info;
    }

    public int getMetodo_pago() {
        return metodo_pago;
    }


    public int getNum_docto() {
        return num_docto;
    }

    public int getOrden() {
        return orden;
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





    public String getPromoDesc() {
        return PromoDesc;
    }

    public String getTicket() {
        return ticket;
    }


    public String getTipo_docto() {
        return tipo_docto;
    }


    public String getTipo_prod() {
        return tipo_prod;
    }

    public String getTipo_promo() {
        return tipo_promo;
    }

    /**
     * Neither constructor sets total, so it is 0 until setTotal; it is not computed from cantidad
     * and precio.
     */
    public double getTotal() {
        return total;
    }


    public boolean isEsNewVersion() {
        return esNewVersion;
    }

    public boolean isLote() {
        return lote;
    }

    public void setCant_sig_lista(int cant_sig_lista) {
        this.cant_sig_lista = cant_sig_lista;
    }




    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public void setClasif(String clasif) {
        this.clasif = clasif;
    }

    public  void setClave(String clave) {
        this.clave = clave;
    }

    public void setClave_pedido(String clave_pedido) {
        this.clave_pedido = clave_pedido;
    }

    public void setCosto(double costo) {
        this.costo = costo;
    }



    /**
     * Changing the description changes the order compareTo gives; items already in a sorted
     * collection are not re-sorted by this call.
     */
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setEncontrado(double encontrado) {
        this.encontrado = encontrado;
    }

    public void setEntregados(double entregados) {
        this.entregados = entregados;
    }

    public void setEsNewVersion(boolean esNewVersion) {
        this.esNewVersion = esNewVersion;
    }

    public void setEsPromo(String esPromo) {
        this.esPromo = esPromo;
    }

    public void setExistencias(double existencias) {
        this.existencias = existencias;
    }

    public void setIdcategoria(int idcategoria) {
        this.idcategoria = idcategoria;
    }

    public void setIdproducto(int idproducto) {
        this.idproducto = idproducto;
    }

    public void setIdpromo(long idpromo) {
        this.idpromo = idpromo;
    }

    public void setIdvendedor(int idvendedor) {
        this.idvendedor = idvendedor;
    }

    /**
     * Takes an int, unlike the long trip id on the order header.
     */
    public void setIdviaje(int idviaje) {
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

    public void setLote(boolean lote) {
        this.lote = lote;
    }

    public void setLote_info(String lote_info) {
        this.lote_info = lote_info;
    }




    public void setMetodo_pago(int metodo_pago) {
        this.metodo_pago = metodo_pago;
    }

    public void setNum_docto(int num_docto) {
        this.num_docto = num_docto;
    }



    public void setOrden(int orden) {
        this.orden = orden;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }


    public void setPrecio_original(double precio_original) {
        this.precio_original = precio_original;
    }

    public void setPrecio_sig(double precio_sig) {
        this.precio_sig = precio_sig;
    }

    public void setPromoDesc(String PromoDesc) {
        this.PromoDesc = PromoDesc;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setTipo_docto(String tipo_docto) {
        this.tipo_docto = tipo_docto;
    }

    public void setTipo_prod(String tipo_prod) {
        this.tipo_prod = tipo_prod;
    }

    public void setTipo_promo(String tipo_promo) {
        this.tipo_promo = tipo_promo;
    }

    public void setTotal(double total) {
        this.total = total;
    }

}
