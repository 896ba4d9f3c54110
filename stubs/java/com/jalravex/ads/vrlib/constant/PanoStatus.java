/* Stand-in for the panorama library's player status; IDLE is the only status callers set. */
package com.jalravex.ads.vrlib.constant;

public enum PanoStatus {
    IDLE
}
