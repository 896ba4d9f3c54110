/* Stand-in for the JieLi DV device SDK's Constants: the control link's state numbers. */
package com.jieli.lib.dv.control.utils;

public final class Constants {
    public static final int DEVICE_STATE_ERROR = -1;
    public static final int DEVICE_STATE_CONNECTED = 0;
    public static final int DEVICE_STATE_DISCONNECTED = 1;
    public static final int DEVICE_STATE_CONNECTING = 2;
    public static final int DEVICE_STATE_CONNECT_TIMEOUT = 3;
    public static final int DEVICE_STATE_LINK_TIMEOUT = 4;

    private Constants() {
    }

    public static String getConnectDescription(Integer state) {
        if (state == null) return "unknown";
        switch (state) {
            case DEVICE_STATE_ERROR:
                return "error";
            case DEVICE_STATE_CONNECTED:
                return "connected";
            case DEVICE_STATE_DISCONNECTED:
                return "disconnected";
            case DEVICE_STATE_CONNECTING:
                return "connecting";
            case DEVICE_STATE_CONNECT_TIMEOUT:
                return "connect timeout";
            case DEVICE_STATE_LINK_TIMEOUT:
                return "device silent (keep-alive timeout)";
            default:
                return "unknown state " + state;
        }
    }
}
