/* Stand-in for Google Play services Maps' UiSettings: which controls and gestures are on (a plain
 * stand-in: the map draws no controls; drags and double taps move it while its gestures are on). */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean scroll = true, zoom = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scroll = zoom = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    boolean isScrollGesturesEnabled() {
        return scroll;
    }

    boolean isZoomGesturesEnabled() {
        return zoom;
    }
}
