/* Stand-in for Google Play services Maps' BitmapDescriptorFactory: makes icon descriptors. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
