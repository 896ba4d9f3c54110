/* Stand-in for the panorama library's BasePass: one GLES 2 drawing step with the sizes and display
 * mode it draws for (a plain stand-in: the stand-in renderers run no pass, nothing is drawn). */
package com.jalravex.ads.vrlib.render.pass;

public abstract class BasePass {
    /** Size of the area drawn into (the viewport). */
    protected int surfaceWidth;
    protected int surfaceHeight;
    /** Size of the device screen. */
    protected int screenWidth;
    protected int screenHeight;
    /** Render size type: 7 stretch, 8 fill, 9 fit (see RotatedScreenPass). */
    protected int displayMode;
    /** When set, the next draw saves its picture (see saveImage). */
    protected boolean saveRequested;

    public abstract void init();

    public abstract void draw(int textureId);

    public abstract void release();

    /** Runs at the start of each draw. */
    public void prepare() {
    }

    public void onSizeChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /** Saves the picture drawn, width x height, as a JPEG named fileName. */
    protected void saveImage(int textureId, int width, int height, String fileName) {
    }
}
