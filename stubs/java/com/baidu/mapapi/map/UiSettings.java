/* Stand-in for the Baidu Map SDK's UiSettings: which gestures the map accepts (a plain stand-in:
 * the map is not moved by gestures). */
package com.baidu.mapapi.map;

public class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
