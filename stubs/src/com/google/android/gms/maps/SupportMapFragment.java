// Stand-in for Google Play services Maps (com.google.android.gms.maps.SupportMapFragment): the real map
// needs Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its GoogleMap as text: the info window shown, the camera centre, one line per marker (icon,
 * title, position; a tap shows its info window) and one per visible polyline. The map is handed to
 * getMapAsync callbacks once the view exists.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap mapa;
    private final List<OnMapReadyCallback> pendientes = new ArrayList<>();
    private LinearLayout lineas;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (lineas != null)
            callback.onMapReady(mapa);
        else
            pendientes.add(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapa == null)
            mapa = new GoogleMap(this);
        lineas = new LinearLayout(getContext());
        lineas.setOrientation(LinearLayout.VERTICAL);
        ScrollView vista = new ScrollView(getContext());
        vista.addView(lineas);
        return vista;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        muestra();
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendientes);
        pendientes.clear();
        for (OnMapReadyCallback callback : callbacks)
            callback.onMapReady(mapa);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lineas = null;
    }

    /** Writes the map again (nothing while the fragment has no view). */
    void muestra() {
        if (lineas == null)
            return;
        lineas.removeAllViews();
        if (mapa.conVentana != null) {
            if (mapa.ventana.getParent() != null)
                ((ViewGroup) mapa.ventana.getParent()).removeView(mapa.ventana);
            lineas.addView(mapa.ventana);
        }
        if (mapa.centro != null)
            Linea("Centro: " + mapa.centro + " (zoom " + mapa.zoom + ")");
        for (final GoogleMap.Marca marker : mapa.markers) {
            TextView linea = Linea((marker.getTitle() != null ? marker.getTitle() : "Marcador") + " (" + marker.getPosition() + ")");
            Drawable icono = marker.icono != null ? marker.icono.getDrawable(getContext()) : null;
            linea.setCompoundDrawablesWithIntrinsicBounds(icono, null, null, null);
            linea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marker.showInfoWindow();
                }
            });
        }
        for (Polyline polyline : mapa.polylines) {
            if (!polyline.isVisible())
                continue;
            StringBuilder texto = new StringBuilder("Línea:");
            for (LatLng punto : polyline.getPoints())
                texto.append(" (").append(punto).append(")");
            Linea(texto.toString()).setTextColor(polyline.getColor());
        }
    }

    private TextView Linea(String texto) {
        TextView linea = new TextView(getContext());
        linea.setText(texto);
        linea.setPadding(8, 8, 8, 8);
        lineas.addView(linea);
        return linea;
    }
}
