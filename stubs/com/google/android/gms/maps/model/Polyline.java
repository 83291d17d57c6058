// Stands in for Google Play services maps (com.google.android.gms.maps.model.Polyline), which no
// public registry serves: a line as added to the map; setPoints replaces its points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
