/* Stand-in for Google Play services Maps' PointOfInterest: a place tapped on the map. */
package com.google.android.gms.maps.model;

public final class PointOfInterest {
    public final LatLng latLng;

    public PointOfInterest(LatLng latLng) {
        this.latLng = latLng;
    }
}
