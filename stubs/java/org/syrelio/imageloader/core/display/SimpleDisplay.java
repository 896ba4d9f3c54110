/* Stand-in for the image-loader library (not served by Maven Central): sets the bitmap on the
 * view as it is. */
package org.syrelio.imageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class SimpleDisplay implements IDisplay {

    @Override
    public void display(Bitmap bitmap, ImageView view) {
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
