/* Stand-in for the Baidu Map SDK's Overlay: something added to a BaiduMap (marker or polyline). */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    String id;
    int zIndex;

    public String getId() {
        return id;
    }

    public int getZIndex() {
        return zIndex;
    }
}
