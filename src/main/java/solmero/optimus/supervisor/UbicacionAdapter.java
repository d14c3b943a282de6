/*
 * Adds no behaviour: it passes the list, layout resource and listener straight to the monitoring
 * adapter, typed for this package's clsUbicacion.
 */
package solmero.optimus.supervisor;

import java.util.List;

/** The supervisor map's list: the monitoring one over the supervisor's clsUbicacion items. */
public class UbicacionAdapter extends solmero.optimus.monitoreo.UbicacionAdapter {

    public UbicacionAdapter(List<clsUbicacion> lista, int layout, UbicacionListener listener) {
        super(lista, layout, listener);
    }
}
