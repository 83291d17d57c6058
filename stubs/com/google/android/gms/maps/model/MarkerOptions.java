// Stands in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions),
// which no public registry serves: keeps the position; as nothing is drawn, title and icon are not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
