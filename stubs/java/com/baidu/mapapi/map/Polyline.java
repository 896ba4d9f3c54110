/* Stand-in for the Baidu Map SDK's Polyline: a line through points on a BaiduMap (not drawn). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

    Polyline(PolylineOptions options) {
    }

    public void setPoints(List<LatLng> points) {
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("a polyline needs at least 2 points");
        }
    }

    /** Whether the line is drawn highlighted. */
    public void setFocus(boolean focus) {
    }
}
