// Stands in for Google Play services maps (com.google.android.gms.maps.OnMapReadyCallback),
// which no public registry serves: called once the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
