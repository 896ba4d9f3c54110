/* Stand-in for the panorama library's (minified) image hotspot: its picture is a bitmap or an
 * asset image. */
package com.jalravex.ads.vrlib.f.b;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class c_2 extends a {
    private final Context context;

    private c_2(Context context) {
        this.context = context;
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    /** Loads the picture from an asset; a missing asset leaves the hotspot without one. */
    public void a(String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            image = null;
        }
    }
}
