/* Stand-in for the Baidu Map SDK's Marker: an icon at a position on a BaiduMap. Not drawn; its
 * position is kept and taps near it reach the map's marker listener. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng position;
    private boolean clickable = true;

    Marker(MarkerOptions options) {
        position = options.position;
        zIndex = options.zIndex;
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

    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("icon must not be null");
        }
    }

    /** Rotation in degrees. */
    public void setRotate(float rotate) {
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** Moves the marker above every other overlay of its map. */
    public void setToTop() {
        if (map != null) {
            map.bringToTop(this);
        }
    }
}
