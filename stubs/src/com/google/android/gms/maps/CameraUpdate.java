// Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdate): the real map needs
// Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: the new centre and zoom (NaN keeps the current zoom). */
public final class CameraUpdate {
    final LatLng centro;
    final float zoom;

    CameraUpdate(LatLng centro, float zoom) {
        this.centro = centro;
        this.zoom = zoom;
    }
}
