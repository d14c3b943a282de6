// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.PatternItem): the real map
// needs Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps.model;

/** One element of a polyline's stroke pattern. */
public class PatternItem {
}
