// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Polyline): the real map needs
// Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line drawn on a map. The map (GoogleMap) creates it and overrides remove() to take it off. */
public class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final boolean visible;

    public Polyline(PolylineOptions opciones) {
        points = new ArrayList<>(opciones.getPoints());
        color = opciones.getColor();
        visible = opciones.isVisible();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Does nothing here, unlike the Maps Polyline, which takes itself off the map.
     */
    public void remove() {
    }
}
