/* Stand-in for the panorama library's mode constants: display modes (PanoConfig.getPanoMode) and
 * the touch interaction mode. */
package com.jalravex.ads.vrlib.constant;

public class PanoMode {
    public static final int SINGLE_SCREEN = 0;
    public static final int DUAL_SCREEN = 1;
    public static final int TOUCH = 2;
    public static final int SINGLE_SCREEN_FIT = 3;
    public static final int SINGLE_SCREEN_HEIGHT_CROP = 4;
    public static final int SINGLE_SCREEN_WIDTH_CROP = 5;
}
