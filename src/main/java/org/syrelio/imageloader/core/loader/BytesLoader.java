/*
 * Decodes the request's in-memory JPEG bytes into a bitmap with the display option's decode
 * settings. It throws IllegalArgumentException when no bytes are set.
 */
package org.syrelio.imageloader.core.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.syrelio.imageloader.core.LoadingInfo;

public final class BytesLoader implements ILoader<Bitmap, LoadingInfo> {
    @Override
    public Bitmap loadImage(LoadingInfo loadingInfo) {
        byte[] data = loadingInfo.uriInfo.getJpeg();
        if (data == null) {
            throw new IllegalArgumentException("Jpeg data invalid");
        }

        return BitmapFactory.decodeByteArray(data, 0, data.length, loadingInfo.displayOption.getBitmapOptions());
    }
}
