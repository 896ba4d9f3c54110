/* Stand-in for the Baidu Map SDK's BitmapDescriptor: names the drawable an overlay is drawn with
 * (nothing is drawn). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    BitmapDescriptor(int resourceId) {
    }

    public void recycle() {
    }
}
