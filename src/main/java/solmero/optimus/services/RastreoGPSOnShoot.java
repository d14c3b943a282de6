/*
 * Looks up a position once and reports it through the callback. Execute walks the GPS and network
 * providers in that order and delivers the first cached fix it finds through Entrega. Otherwise it
 * registers a one-shot update on the first enabled provider, whose callback also goes through
 * Entrega. Entrega is the single exit, mapping a Location, or its absence, onto the listener's
 * fourteen arguments.
 */
package solmero.optimus.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Takes one location fix and hands it to the listener: the last known location from GPS, else
 * from the network; without one, a single update is requested from the first enabled provider.
 * With no provider enabled (or no permission) the listener gets 0,0.
 */
public class RastreoGPSOnShoot {

    /**
     * Callers receive every value in one call; besides the fix itself, this class fills only
     * gpsEnabled, msg and mockGPS, and passes 0, false or empty strings for the rest.
     */
    public interface OnNewLocationListener {
        void onNewLocationAvailable(double gpsLat, double gpsLng, double gpsAcc, double gpsSpeed,
                                    String gpsProvider, boolean gpsEnabled, String msg, double msgLat,
                                    boolean msgFlag, long msgAsignado, String address, String locality,
                                    boolean mockGPS, String sessionId);
    }

    private final Context ctx;
    private final OnNewLocationListener listener;
    private final String tipo;

    /**
     * The two flags are accepted as the callers pass them; a fix is taken the same way either way.
     * tipo (the document type) comes back as the listener's msg.
     */
    public RastreoGPSOnShoot(Context ctx, boolean flag, OnNewLocationListener listener, String tipo, boolean flag2) {
        this.ctx = ctx;
        this.listener = listener;
        this.tipo = tipo;
    }

    public void Execute() {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // The array order sets the preference: a cached GPS fix wins over a cached network one.
        String[] proveedores = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        try {
            String habilitado = null;
            for (String proveedor : proveedores) {
                if (!lm.isProviderEnabled(proveedor)) {
                    continue;
                }
                Location location = lm.getLastKnownLocation(proveedor);
                if (location != null) {
                    Entrega(location, true);
                    return;
                }
                // Only the first enabled provider without a cached fix is kept, so when both lack
                // one the update is asked from GPS.
                if (habilitado == null) {
                    habilitado = proveedor;
                }
            }
            if (habilitado != null) {
                // The update is delivered on the main looper and Execute returns at once, so the
                // listener is called later, or not at all if no fix ever arrives.
                lm.requestSingleUpdate(habilitado, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Entrega(location, true);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
                return;
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        // Reached with no provider enabled or after a SecurityException; gpsEnabled is false only
        // here and true on both other paths, even for a network fix.
        Entrega(null, false);
    }

    private void Entrega(Location location, boolean gpsEnabled) {
        if (location == null) {
            listener.onNewLocationAvailable(0, 0, 0, 0, "", gpsEnabled, tipo, 0, false, 0, "", "", false, "");
        } else {
            listener.onNewLocationAvailable(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                    location.getSpeed(), location.getProvider(), gpsEnabled, tipo, 0, false, 0, "", "",
                    location.isFromMockProvider(), "");
        }
    }
}
