// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Gap): the real map needs
// Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps.model;

/** A gap in a polyline's stroke (the stand-in map draws lines as text, so the length is not kept). */
public final class Gap extends PatternItem {
    public Gap(float length) {
    }
}
