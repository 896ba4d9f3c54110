/* Stand-in for the panorama library's (minified) text picture builder: a() makes one, b(px) sets
 * the text size, c(color) the text colour, a(color) the background, a(typeface) the font, d(px)
 * the padding, a(text) draws the text into a bitmap. */
package com.jalravex.ads.vrlib.k;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class i {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int background = Color.TRANSPARENT;
    private int padding;

    public static i a() {
        return new i();
    }

    public void b(int textSize) {
        paint.setTextSize(textSize);
    }

    public void c(int textColor) {
        paint.setColor(textColor);
    }

    public void a(int backgroundColor) {
        background = backgroundColor;
    }

    public void a(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void d(int padding) {
        this.padding = padding;
    }

    /** The text on the background, padded on every side (at least 1 x 1 pixels). */
    public Bitmap a(String text) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)) + 2 * padding);
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        canvas.drawText(text, padding, padding - metrics.ascent, paint);
        return bitmap;
    }
}
