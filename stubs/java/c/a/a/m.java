/* Stand-in for the obfuscated toast library's entry class (LogHelper wraps it): init with the
 * application, set a style, show a text or a string resource as a toast. */
package c.a.a;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class m {
    private static Application application;
    private static c.a.a.q.a style = new c.a.a.q.a();
    private static Toast current;

    public static void a(Application app) {
        application = app;
    }

    public static void a(c.a.a.q.a toastStyle) {
        style = toastStyle;
    }

    /** Shows a string resource; ignored before init. */
    public static void a(int resId) {
        if (application != null) {
            a(application.getText(resId));
        }
    }

    /**
     * Shows text on the main thread, replacing the toast still on screen; long texts (over 20
     * characters) stay longer. Ignored before init or for empty text.
     */
    public static void a(final CharSequence text) {
        final Application app = application;
        if (app == null || text == null || text.length() == 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(app, text, text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                current.setGravity(style.gravity, style.xOffset, style.yOffset);
                current.show();
            }
        });
    }
}
