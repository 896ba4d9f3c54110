/* Stand-in for the image-loader library (not served by Maven Central): default settings. */
package org.syrelio.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.syrelio.imageloader.core.display.DisplayOption;

public final class DefaultConfigFactory {

    private DefaultConfigFactory() {
    }

    /** A new display option decoding full-size ARGB_8888 bitmaps; each call gets its own options. */
    public static DisplayOption createDisplayOption() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return new DisplayOption(options);
    }
}
