/* Stand-in for the panorama library's (minified) filter factory: the colour effect step for an
 * index of the render dialog (a plain stand-in: the step draws nothing). */
package com.jalravex.ads.vrlib.filters.advanced;

import android.content.Context;

public class a {

    public static com.jalravex.ads.vrlib.f.a.a a(int type, Context context) {
        return new com.jalravex.ads.vrlib.f.a.a() {
        };
    }
}
