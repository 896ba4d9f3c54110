/*
 * Declares the rendering contract used by the media widgets: screen-mode constants, render-size
 * types numbered 6 to 9, and setters for video and surface size, orientation, recording, frame
 * capture, filters and view angles.
 */
package com.ixdafen.rxdrone.ui.widget.media;

public interface VideoRenderer {

    public static final int MODE_SINGLE = 0; //单屏
    public static final int MODE_DOUBLE = 1; //双屏
    public static final int MODE_TOUCH = 2;

    /**
     * Render-size types; VideoTextureRenderer.resolveRenderSize treats any value outside these
     * four like RENDER_SIZE_SCALE_TO_FILL.
     */
    public static final int RENDER_SIZE_ASPECT_FIT = 9;
    public static final int RENDER_SIZE_ASPECT_FILL = 8;
    public static final int RENDER_SIZE_SCALE_TO_FILL = 7;
    public static final int RENDER_SIZE_CENTER = 6;

    int getHeight();

    int getWidth();

    void setMode(int screenMode);

    void setVideoSize(int width, int height);

    void setRecording(boolean recording);

    void setSizeChanged();

    void setOrientation(int degree);

    void setTimeOffset(int ms, int captureType);

    void setViewAngles(float px, float py, float pz, float fov);

    void setScreenMode(int mode);

    void setFrameCallback(RecordListener listener, boolean overwrite);

    void requestCapture();

    void setFilterType(int type);

    void setSurfaceSize(int width, int height);

    void setRenderSizeType(int renderSizeType);
}
