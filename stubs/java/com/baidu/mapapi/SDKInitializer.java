/* Stand-in for the Baidu Map SDK's SDKInitializer: records the privacy consent, the application
 * context and the coordinate type; nothing is loaded. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;
    private static boolean privacyAgreed;
    private static CoordType coordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context ctx, boolean agreed) {
        privacyAgreed = agreed;
    }

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
