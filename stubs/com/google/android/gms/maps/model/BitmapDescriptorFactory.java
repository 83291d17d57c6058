// Stands in for Google Play services maps
// (com.google.android.gms.maps.model.BitmapDescriptorFactory), which no public registry serves.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
