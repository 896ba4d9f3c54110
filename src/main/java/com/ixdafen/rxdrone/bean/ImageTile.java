/*
 * Holds a single bitmap, set by the constructor that takes a Bitmap.
 */
package com.ixdafen.rxdrone.bean;

import android.graphics.Bitmap;

public class ImageTile {
    private Bitmap bitmap;

    public ImageTile(byte[] bytes, float latitude, float longitude, int offsetX, int offsetY) {
    }

    public ImageTile(Bitmap bitmap, int offsetX, int offsetY) {
        this.bitmap = bitmap;
    }
}
