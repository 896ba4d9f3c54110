/* Stand-in for the image-loader library (not served by Maven Central): shows a loaded bitmap. */
package org.syrelio.imageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IDisplay {

    /** Shows bitmap in view (view may be null); called on the main thread. */
    void display(Bitmap bitmap, ImageView view);
}
