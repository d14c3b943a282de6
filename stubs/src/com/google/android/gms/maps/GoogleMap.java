// Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMap): the real map needs
// Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment: keeps its markers (ids "m0", "m1", …), polylines, camera centre and
 * the info window shown; the fragment writes them as text after each change.
 */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final SupportMapFragment fragmento;
    final List<Marca> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    LatLng centro;
    float zoom;
    Marker conVentana;
    View ventana;
    private int siguienteId = 0;
    private InfoWindowAdapter adaptador;
    private OnMyLocationChangeListener alCambiarUbicacion;
    private boolean miUbicacion;

    GoogleMap(SupportMapFragment fragmento) {
        this.fragmento = fragmento;
    }

    public Marker addMarker(MarkerOptions opciones) {
        // Accepts options with no position, unlike the Maps GoogleMap, which throws
        // IllegalArgumentException when a marker has no position.
        Marca marker = new Marca("m" + siguienteId++, opciones);
        markers.add(marker);
        fragmento.muestra();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions opciones) {
        Polyline polyline = new Polyline(opciones) {
            @Override
            public void remove() {
                polylines.remove(this);
                fragmento.muestra();
            }
        };
        polylines.add(polyline);
        fragmento.muestra();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        conVentana = null;
        fragmento.muestra();
    }

    public void moveCamera(CameraUpdate update) {
        centro = update.centro;
        if (!Float.isNaN(update.zoom))
            zoom = update.zoom;
        fragmento.muestra();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        adaptador = adapter;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        alCambiarUbicacion = listener;
        // Hands over the last known location once, here; the Maps listener is called each time the
        // my-location dot moves, which this stub never follows.
        InformaUbicacion();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Checks no permission, unlike the Maps GoogleMap, which throws SecurityException when
        // neither fine nor coarse location is granted.
        miUbicacion = enabled;
        InformaUbicacion();
    }

    /** With my-location on, hands the last known location (GPS, else network) to the listener. */
    private void InformaUbicacion() {
        if (!miUbicacion || alCambiarUbicacion == null)
            return;
        LocationManager lm = (LocationManager) fragmento.requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null)
            alCambiarUbicacion.onMyLocationChange(location);
    }

    /** A marker of this map: its changes show at once. */
    class Marca extends Marker {
        final BitmapDescriptor icono;

        Marca(String id, MarkerOptions opciones) {
            super(id, opciones);
            icono = opciones.getIcon();
        }

        @Override
        public void setPosition(LatLng latlng) {
            super.setPosition(latlng);
            fragmento.muestra();
        }

        @Override
        public void remove() {
            markers.remove(this);
            if (conVentana == this)
                conVentana = null;
            fragmento.muestra();
        }

        /** The adapter's info window, else its contents, else the title. */
        @Override
        public void showInfoWindow() {
            View v = adaptador != null ? adaptador.getInfoWindow(this) : null;
            if (v == null && adaptador != null)
                v = adaptador.getInfoContents(this);
            if (v == null && getTitle() != null) {
                v = new TextView(fragmento.requireContext());
                ((TextView) v).setText(getTitle());
            }
            if (v == null)
                return;
            ventana = v;
            conVentana = this;
            fragmento.muestra();
        }
    }
}
