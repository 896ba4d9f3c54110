/* Stand-in for the shizhefei ViewPagerIndicator's colour scroll bar (minified name slidebar.a): a
 * plain coloured strip that FixedIndicatorView draws along the bottom of the selected tab. */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class a {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;

    /** height in pixels. */
    public a(Context context, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void draw(Canvas canvas, float left, float top, float right, float bottom) {
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
