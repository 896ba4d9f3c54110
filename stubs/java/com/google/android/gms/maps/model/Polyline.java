/* Stand-in for Google Play services Maps' Polyline: a line through points on a GoogleMap. Not
 * drawn; its state is kept. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String id;
    private List<LatLng> points;
    private final int color;
    private boolean clickable;
    private boolean removed;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(String id, PolylineOptions options) {
        this.id = id;
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Takes the line off its map (the map drops removed lines). */
    public void remove() {
        removed = true;
    }
}
