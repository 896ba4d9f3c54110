/* Stand-in for Google Play services Maps' Marker: an icon at a position on a GoogleMap. Not
 * drawn; its position, title and z-index are kept and taps near it reach the map's marker
 * listener. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private LatLng position;
    private final String title;
    private final float zIndex;
    private boolean removed;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("marker needs a position");
        }
        this.id = id;
        position = options.getPosition();
        title = options.getTitle();
        zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    /** Rotation in degrees clockwise. */
    public void setRotation(float rotation) {
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Takes the marker off its map (the map drops removed markers). */
    public void remove() {
        removed = true;
    }
}
