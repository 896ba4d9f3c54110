package com.ixdafen.media.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap size and view transforms used when saving photos, thumbnails and screenshots of the
 * video: resizing to a fixed size, and drawing a frame with the pan, rotation and zoom the user
 * gave it on screen.
 */
public final class BitmapTransformer {

    private BitmapTransformer() {
    }

    /** Returns the bitmap stretched to width x height; filter smooths it. */
    public static Bitmap resize(Bitmap src, float width, float height, boolean filter) {
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(width)), Math.max(1, Math.round(height)), filter);
    }

    public static Bitmap resize(Bitmap src, int width, int height) {
        return resize(src, width, height, true);
    }

    /** Draws the bitmap stretched to width x height with the given paint (null: a filtering one). */
    public static Bitmap resize(Bitmap src, int width, int height, Paint paint) {
        return transform(src, width, height, 0, 0, -1f, -1f, 0, 1f, paint, true);
    }

    /** Same as resize: a bitmap of exactly width x height. */
    public static Bitmap scale(Bitmap src, float width, float height, boolean filter) {
        return resize(src, width, height, filter);
    }

    /**
     * Draws the bitmap filling a width x height canvas, moved by offsetX/offsetY, turned by
     * rotation degrees and zoomed by scale around the canvas centre.
     */
    public static Bitmap transform(Bitmap src, int width, int height, float offsetX, float offsetY,
                                   int rotation, float scale, Paint paint, boolean filter) {
        return transform(src, width, height, offsetX, offsetY, -1f, -1f, rotation, scale, paint, filter);
    }

    /**
     * As above, turning and zooming around (pivotX, pivotY) of the canvas; a negative pivot means
     * the canvas centre.
     */
    public static Bitmap transform(Bitmap src, int width, int height, float offsetX, float offsetY,
                                   float pivotX, float pivotY, int rotation, float scale, Paint paint, boolean filter) {
        if (src == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float px = pivotX < 0 ? width / 2f : pivotX;
        float py = pivotY < 0 ? height / 2f : pivotY;
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / src.getWidth(), (float) height / src.getHeight());
        matrix.postTranslate(offsetX, offsetY);
        matrix.postRotate(rotation, px, py);
        if (scale > 0) {
            matrix.postScale(scale, scale, px, py);
        }
        Paint p = paint != null ? paint : new Paint();
        p.setFilterBitmap(filter || paint == null);
        new Canvas(out).drawBitmap(src, matrix, p);
        return out;
    }
}
