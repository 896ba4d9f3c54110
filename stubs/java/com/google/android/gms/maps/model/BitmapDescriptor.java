/* Stand-in for Google Play services Maps' BitmapDescriptor: names the drawable a marker is drawn
 * with (nothing is drawn). */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor(int resourceId) {
    }
}
