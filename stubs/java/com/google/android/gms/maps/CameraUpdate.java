/* Stand-in for Google Play services Maps' CameraUpdate: a camera move to apply to a GoogleMap;
 * a NaN zoom keeps the current zoom. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
