/* Stand-in for the hand-gesture SDK's result: a gesture type and its box (top-left, bottom-right)
 * in frame pixels. */
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.graphics.Point;

public class GestureInfo {
    public int type;
    public Point[] gestureRectangle = {new Point(), new Point()};

    public GestureInfo() {
    }

    public GestureInfo(int type, Point topLeft, Point bottomRight) {
        this.type = type;
        gestureRectangle = new Point[]{topLeft, bottomRight};
    }
}
