/* Stand-in for the obfuscated toast library's style: where on screen its toasts appear. */
package c.a.a.q;

import android.view.Gravity;

public class a {
    public int gravity = Gravity.CENTER;
    public int xOffset;
    public int yOffset;
}
