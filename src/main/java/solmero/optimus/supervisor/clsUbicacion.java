/*
 * Adds no fields or logic; the constructor forwards all eight values unchanged, so objects behave
 * exactly like the monitoring class.
 */
package solmero.optimus.supervisor;

/** The supervisor map's person: the monitoring one (tipo_objeto "C"). */
public class clsUbicacion extends solmero.optimus.monitoreo.clsUbicacion {

    public clsUbicacion(int idpersonal, String nombre, int bateria, double latitud, double longitud, boolean HayValores, String momento, boolean rastreo) {
        super(idpersonal, nombre, bateria, latitud, longitud, HayValores, momento, rastreo);
    }
}
