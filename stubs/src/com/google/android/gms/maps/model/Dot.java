// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Dot): the real map needs
// Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
}
