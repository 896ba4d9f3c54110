/* Stand-in for the panorama library's (minified) image hotspot, whose picture is a bitmap or an
 * asset image (a plain stand-in, like its base). */
package com.jalravex.ads.vrlib.f.b;

import android.content.Context;

public class c_2 extends a {

    public static c_2 a(Context context) {
        return new c_2();
    }

    /** The picture's asset. */
    public void a(String assetPath) {
    }
}
