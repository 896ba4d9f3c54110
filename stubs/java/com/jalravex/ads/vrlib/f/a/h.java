/* Stand-in for the panorama library's (minified) plain copy step (an ImageBufferPass), the
 * default effect of a chain. */
package com.jalravex.ads.vrlib.f.a;

import android.content.Context;

import com.jalravex.ads.vrlib.render.pass.ImageBufferPass;

public class h extends a {
    public h(Context context) {
        super(new ImageBufferPass(context));
    }
}
