/* Stand-in for Google Play services Maps' MapsInitializer: nothing needs loading. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** Returns 0, the Play services "success" code. */
    public static int initialize(Context context) {
        return 0;
    }
}
