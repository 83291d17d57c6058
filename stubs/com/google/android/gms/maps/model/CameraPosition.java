// Stands in for Google Play services maps (com.google.android.gms.maps.model.CameraPosition),
// which no public registry serves: where the camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
