/* Stand-in for the image-loader library (not served by Maven Central): how images are decoded. */
package org.syrelio.imageloader.core.display;

import android.graphics.BitmapFactory;

public final class DisplayOption {
    private final BitmapFactory.Options bitmapOptions;

    public DisplayOption(BitmapFactory.Options bitmapOptions) {
        this.bitmapOptions = bitmapOptions;
    }

    /** Options passed to BitmapFactory when decoding; may be null. */
    public BitmapFactory.Options getBitmapOptions() {
        return bitmapOptions;
    }
}
