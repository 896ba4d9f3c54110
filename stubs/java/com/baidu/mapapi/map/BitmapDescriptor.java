/* Stand-in for the Baidu Map SDK's BitmapDescriptor: names the drawable an overlay is drawn
 * with; recycle() marks it unusable. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;
    private boolean recycled;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
    }
}
