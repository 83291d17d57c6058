// Stands in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor),
// which no public registry serves: names the image of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
