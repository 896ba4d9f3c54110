package com.ixdafen.rxdrone.util;

/**
 * 经纬度相关工具
 */
public class GeoUtils {

    /**
     * 通过经纬度求距离
     *
     * @param lat1 纬度1
     * @param lon1 经度1
     * @param lat2 纬度2
     * @param lon2 经度2
     * @return 两点间的距离
     */
    public static double distance(float lat1, float lon1, float lat2, float lon2) {
        // Plain distance in degrees, not metres, so (0,0) to (3,4) gives 5.
        float lat_abs = lat1 > lat2 ? lat1 - lat2 : lat2 - lat1;
        float lon_abs = lon1 > lon2 ? lon1 - lon2 : lon2 - lon1;
        return Math.sqrt(lat_abs * lat_abs + lon_abs * lon_abs);
    }


    /**
     * 根据渐变方向获取角度（0-360）
     *
     * @param lat1 latitude
     * @param lon1 longitude
     * @param lat2 latitude
     * @param lon2 longitude
     * @return 角度数（0-360°）
     */
    public static double bearing(float lat1, float lon1, float lat2, float lon2) {
        double r;
        // 两条线段的斜率
        double slop1 = (double) (lon1 - lon1) / (2 * lat1 - lat1);
        double slop2 = (double) (lon2 - lon1) / (lat2 - lat1);

        // 两条线段的夹角（度）
        r = Math.atan(Math.abs(slop1 - slop2) / (slop1 * slop2 + 1)) / Math.PI * 180;
        // If lat2 equals lat1, the result is 180 when lon2 is greater than lon1, and 0 otherwise,
        // including when both points coincide.
        if (lat2 > lat1 && lon2 < lon1) {
            return 90 - r; //  第一象限
        } else if (lat2 > lat1 && lon2 > lon1) {
            return 90 + r; // 第二象限
        } else if (lat2 < lat1 && lon2 > lon1) {
            return 270 - r; // 第三象限
        } else if (lat2 < lat1 && lon2 < lon1) {
            return 270 + r; // 第四象限
        } else if (lat2 == lat1 && lon2 > lon1) {
            return 180;
        } else if (lat2 > lat1 && lon2 == lon1) {
            return 90;
        } else if (lat2 < lat1 && lon2 == lon1) {
            return 270;
        } else {
            return 0;
        }
    }
}
