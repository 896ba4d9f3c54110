/* Stand-in for Google Play services Maps' Polyline: a line through points on a GoogleMap. Not
 * drawn; its points are kept. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;
    private boolean removed;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setClickable(boolean clickable) {
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Takes the line off its map (the map drops removed lines). */
    public void remove() {
        removed = true;
    }
}
