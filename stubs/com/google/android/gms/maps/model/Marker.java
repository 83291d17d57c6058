// Stands in for Google Play services maps (com.google.android.gms.maps.model.Marker), which no
// public registry serves: a marker as added to the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
