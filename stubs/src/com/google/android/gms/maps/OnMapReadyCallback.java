// Stand-in for Google Play services Maps (com.google.android.gms.maps.OnMapReadyCallback): the real map
// needs Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
