// Stands in for Google Play services maps (com.google.android.gms.maps.CameraUpdate), which no
// public registry serves: the camera position a move asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
