/*
 * Static plane-geometry helpers on Android Point and float coordinates, plus a dp-to-pixel
 * conversion. offsetPoint builds on angleBetween, and the Point overload of distance delegates to
 * the float version.
 */
package com.ixdafen.rxdrone.util;

import android.content.Context;
import android.graphics.Point;

/**
 * 几何计算工具类
 */
public class GeometryUtils {
    
    /**
     * 计算两点间距离
     */
    public static int distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance cut toward zero, so (0,0) to (3,5) gives sqrt(34) ≈ 5.83 and returns
        // 5.
        return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * 计算两点之间的角度
     */
    public static float angleBetween(Point pt0, Point pt) {

        float x0 = pt0.x, y0 = pt0.y;
        float x = pt.x, y = pt.y;
        // This is the cosine of the direction from pt0 to pt, and acos then yields 0..π.
        // Coinciding points give 0/0, so the result is NaN.
        float ctheta = (x - x0) / (float) Math.sqrt((x - x0) * (x - x0) + (y0 - y) * (y0 - y));
        float angle = (float) Math.acos(ctheta);
        // The sign comes from y, so the angle covers -π..π. For pt (0,-10) from (0,0), acos(0) =
        // π/2 is negated to -π/2.
        int rotatedir = (y < y0) ? -1 : 1;

        return angle * rotatedir;
    }


    /**
     * 计算两点直接距离
     *
     * @param pt1 第一个点
     * @param pt2 第二个点
     * @return 两点之间的距离
     */
    public static int distance(Point pt1, Point pt2) {
        return distance(pt1.x, pt1.y, pt2.x, pt2.y);
    }

    //给pt0 添加一个拟定的点
    public static Point offsetPoint(Point pt0, Point pt1, int distance) {
        float angle = GeometryUtils.angleBetween(pt0, pt1);
        int pointX = (int) (pt0.x + distance * Math.cos(angle));
        int pointY = (int) (pt0.y + distance * Math.sin(angle));
        return new Point(pointX, pointY);
    }

    /**
     * 判断一个点是否在最大距离范围内
     *
     * @param x      点X坐标
     * @param y      点Y坐标
     * @param centre 圆心
     * @param radius 半径
     */
    public static boolean isWithinRadius(float x, float y, Point centre, int radius) {
        float dx = x - centre.x;
        float dy = y - centre.y;
        return (float) Math.sqrt(dx * dx + dy * dy) <= radius;
    }

    public static int dpToPx(Context context, float dp){
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp*density + 0.5f);
    }


}
