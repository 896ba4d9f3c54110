/* Stand-in helper of the panorama library: one GL texture of a given target; b() is its id (a
 * plain stand-in: no texture is made, the id is 0). */
package com.jalravex.ads.vrlib.f.a;

public class j {

    public j(int target) {
    }

    public int b() {
        return 0;
    }
}
