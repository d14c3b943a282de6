/*
 * Mutable record for one pending item: a new-or-existing flag, its own key and mobile key, title,
 * description, a time stamp, an event id and a state string. The constructor sets every field, and
 * each has a plain getter and setter with no checks or defaults.
 */
package solmero.optimus.database;

public class RecordPendiente {
    /**
     * Read through isEsNuevo and written through setEsNuevo.
     */
    private boolean EsNuevo;
    private String clave_pendiente, clave_mobile, titulo, descripcion, estado;
    /**
     * Stored as a long, as given; no conversion is done here.
     */
    private long momento;
    private int idEvento;

    /**
     * The flag comes first, then the two keys, title and description, then momento and idEvento,
     * with estado last.
     */
    public RecordPendiente(boolean esNuevo, String clave_pendiente, String clave_mobile, String titulo, String descripcion, long momento, int idEvento, String estado) {
        EsNuevo = esNuevo;
        this.clave_pendiente = clave_pendiente;
        this.clave_mobile = clave_mobile;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.momento = momento;
        this.idEvento = idEvento;
        this.estado = estado;
    }

    public String getClave_mobile() {
        return clave_mobile;
    }

    public String getClave_pendiente() {
        return clave_pendiente;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getEstado() {
        return estado;
    }

    public int getIdEvento() {
        return idEvento;
    }

    public long getMomento() {
        return momento;
    }

    public String getTitulo() {
        return titulo;
    }

    /**
     * Returns the flag passed to the constructor or the latest setEsNuevo value.
     */
    public boolean isEsNuevo() {
        return EsNuevo;
    }

    public void setClave_mobile(String clave_mobile) {
        this.clave_mobile = clave_mobile;
    }

    public void setClave_pendiente(String clave_pendiente) {
        this.clave_pendiente = clave_pendiente;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setEsNuevo(boolean esNuevo) {
        EsNuevo = esNuevo;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setIdEvento(int idEvento) {
        this.idEvento = idEvento;
    }

    public void setMomento(long momento) {
        this.momento = momento;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }


}
