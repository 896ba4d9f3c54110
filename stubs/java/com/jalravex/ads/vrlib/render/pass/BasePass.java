/* Stand-in for the panorama library's BasePass: one GLES 2 drawing step with the sizes and display
 * mode it draws for. Subclasses draw into whatever framebuffer is bound. */
package com.jalravex.ads.vrlib.render.pass;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class BasePass {
    /** Size of the area drawn into (the viewport). */
    protected int surfaceWidth;
    protected int surfaceHeight;
    /** Size of the device screen, the display's until setScreenSize. */
    protected int screenWidth;
    protected int screenHeight;
    /** Render size type: 7 stretch, 8 fill, 9 fit (see RotatedScreenPass). */
    protected int displayMode;
    /** When set, the next draw saves its picture (see saveImage). */
    protected boolean saveRequested;

    protected BasePass() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Creates the GL objects, on the GL thread. */
    public abstract void init();

    public abstract void draw(int textureId);

    public abstract void release();

    /** Runs at the start of each draw: clears the depth left by the previous picture. */
    public void prepare() {
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void onSizeChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Reads width x height pixels of the bound framebuffer and writes them as a JPEG named
     * fileName into the temporary directory. textureId names what was drawn and is not read.
     */
    protected void saveImage(int textureId, int width, int height, String fileName) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                int r = pixels.get(i) & 0xff;
                int g = pixels.get(i + 1) & 0xff;
                int b = pixels.get(i + 2) & 0xff;
                int a = pixels.get(i + 3) & 0xff;
                argb[(height - 1 - y) * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(System.getProperty("java.io.tmpdir"), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }
}
