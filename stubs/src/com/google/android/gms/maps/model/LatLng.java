// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.LatLng): the real map needs
// Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps.model;

import java.util.Locale;

/** A latitude/longitude pair in degrees. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Keeps latitude and longitude as given; the Maps LatLng clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }
}
