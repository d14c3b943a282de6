// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker): the real map needs
// Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps.model;

/**
 * A marker placed on a map. The map (GoogleMap) creates it and overrides remove(), showInfoWindow() and
 * setPosition() to update what it shows.
 */
public class Marker {
    private final String id;
    private final String title;
    private LatLng position;
    private float rotation;

    public Marker(String id, MarkerOptions opciones) {
        this.id = id;
        this.title = opciones.getTitle();
        this.position = opciones.getPosition();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Does nothing here, unlike the Maps Marker, which takes itself off the map; only GoogleMap's
     * own markers override it.
     */
    public void remove() {
    }

    public void showInfoWindow() {
    }
}
