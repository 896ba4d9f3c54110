/* Stand-in for the Baidu Map SDK's UiSettings: which gestures the map accepts (a plain stand-in:
 * drags and double taps move the map while its gestures are on). */
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean scroll = true, zoom = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scroll = zoom = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    boolean isScrollGesturesEnabled() {
        return scroll;
    }

    boolean isZoomGesturesEnabled() {
        return zoom;
    }
}
