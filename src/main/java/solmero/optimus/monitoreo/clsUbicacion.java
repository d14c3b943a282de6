/*
 * Holds one location entry for the monitoring list and for routes: a name, coordinates and a time
 * text, plus km, speed and an event type for vehicles. The constructor used fixes tipo_objeto,
 * which UbicacionAdapter reads both to filter rows and to choose between showing battery and
 * showing speed. When HayValores is false, the entry has no position, and the adapter shows "Sin
 * ubicación" in place of the time.
 */
package solmero.optimus.monitoreo;

/**
 * The last known position of a person (tipo_objeto "C") or a vehicle ("A", which also carries km,
 * speed and event), or one fix of a route.
 */
public class clsUbicacion {
    private int idpersonal;
    private String nombre;
    /**
     * This is the battery level, which the adapter shows followed by "%".
     */
    private int bateria;
    private double latitud;
    private double longitud;
    /**
     * When this is false, the entry has no position, and the coordinates and time are not shown.
     */
    private boolean HayValores;
    /**
     * The time is kept as display text, as the adapter shows it.
     */
    private String momento;
    /**
     * This can be set only by the constructors, so an entry never changes from a person to a
     * vehicle or back.
     */
    private String tipo_objeto;
    private int km;
    /**
     * Speed in km/h, which is shown only for vehicles.
     */
    private double velocidad;
    private String tipo_evento;

    /** A person; rastreo tells a route fix from a last position (nothing reads it). */
    public clsUbicacion(int idpersonal, String nombre, int bateria, double latitud, double longitud, boolean HayValores, String momento, boolean rastreo) {
        this.idpersonal = idpersonal;
        this.nombre = nombre;
        this.bateria = bateria;
        this.latitud = latitud;
        this.longitud = longitud;
        this.HayValores = HayValores;
        this.momento = momento;
        // Every entry starts as a person. The vehicle constructor changes this after chaining
        // here.
        this.tipo_objeto = "C";
    }

    /** A vehicle. */
    public clsUbicacion(int idpersonal, String nombre, int bateria, double latitud, double longitud, boolean HayValores, String momento, boolean rastreo, int km, double velocidad, String tipo_evento) {
        // Chaining fills the fields both kinds share before the vehicle-only values are set.
        this(idpersonal, nombre, bateria, latitud, longitud, HayValores, momento, rastreo);
        this.tipo_objeto = "A";
        this.km = km;
        this.velocidad = velocidad;
        this.tipo_evento = tipo_evento;
    }

    public int getIdpersonal() {
        return idpersonal;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getBateria() {
        return bateria;
    }

    public void setBateria(int bateria) {
        this.bateria = bateria;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public boolean isHayValores() {
        return HayValores;
    }

    public String getMomento() {
        return momento;
    }

    public void setMomento(String momento) {
        this.momento = momento;
    }

    public String getTipo_objeto() {
        return tipo_objeto;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public double getVelocidad() {
        return velocidad;
    }

    public void setVelocidad(double velocidad) {
        this.velocidad = velocidad;
    }

    public void setTipo_evento(String tipo_evento) {
        this.tipo_evento = tipo_evento;
    }
}
