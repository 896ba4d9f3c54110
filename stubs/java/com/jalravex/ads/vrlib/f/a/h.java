/* Stand-in for the panorama library's (minified) plain copy step, the default effect of a chain
 * (a plain stand-in: nothing is drawn). */
package com.jalravex.ads.vrlib.f.a;

import android.content.Context;

public class h extends a {

    public h(Context context) {
    }
}
