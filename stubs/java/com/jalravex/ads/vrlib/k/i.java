/* Stand-in for the panorama library's (minified) text picture builder: a() makes one, b(px) sets
 * the text size, c(color) the text colour, a(color) the background, a(typeface) the font, d(px)
 * the padding, a(text) gives the picture (a plain stand-in: the text is not drawn, the picture is
 * one transparent pixel). */
package com.jalravex.ads.vrlib.k;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class i {

    public static i a() {
        return new i();
    }

    public void b(int textSize) {
    }

    public void c(int textColor) {
    }

    public void a(int backgroundColor) {
    }

    public void a(Typeface typeface) {
    }

    public void d(int padding) {
    }

    public Bitmap a(String text) {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
