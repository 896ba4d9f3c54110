/* Stand-in for the JieLi DV device SDK's Code: text for the device's error codes ("errno"). */
package com.jieli.lib.dv.control.utils;

public final class Code {
    private Code() {
    }

    /** The codes named here are the ones the app reacts to. */
    public static String getCodeDescription(int code) {
        switch (code) {
            case 0:
                return "success";
            case 11:
                return "open file failed";
            case 16:
                return "rear camera not supported";
            case 17:
                return "preview failed";
            default:
                return "device error " + code;
        }
    }
}
