/* Stand-in for Google Play services Maps' Marker: an icon at a position on a GoogleMap. Not
 * drawn; its state is kept and taps near it reach the map's marker listener. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private LatLng position;
    private final String title, snippet;
    private BitmapDescriptor icon;
    private final float zIndex;
    private float rotation;
    private boolean removed;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("marker needs a position");
        }
        this.id = id;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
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

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Rotation in degrees clockwise. */
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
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
