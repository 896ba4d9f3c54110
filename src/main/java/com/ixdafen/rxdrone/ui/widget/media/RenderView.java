package com.ixdafen.rxdrone.ui.widget.media;

import android.view.View;

import androidx.annotation.NonNull;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * This Renderer interface is intended to be implemented by media renderers.
 *
 */
public interface RenderView {
    /**
     * Set the size of the surface to respond to
     *
     * @param width width of the view
     * @param height height of the view
     */
    void setSurfaceSize(int width, int height);

    /**
     * Set the size of the video.
     *
     * @param width width of the video
     * @param height height of the video
     */
    void setVideoSize(int width, int height);

    /**
     * Set the rotation to the video to correct the orientation of the video
     *
     * @param degrees number of degrees to rotate the video
     */
    void setVideoRotation(int degrees);

    /**
     * Set the desired aspect ratio that the display view should attempt to
     * fit the video into.
     *
     * @param sar (aspectRatio - The aspect ratio to use for the display)
     */
    void setAspectRatio(int sar);

    /**
     * Add a callback to be invoked when the media is ready to be rendered.
     *
     * @param callback callback to be invoked when the media is ready to receive data
     */
    void addRenderCallback(@NonNull Callback2 callback);

    /**
     * Remove a previously added callback
     *
     * @param callback callback to remove
     */
    void removeRenderCallback(@NonNull Callback2 callback);

    /**
     * The View used as the display.
     *
     * @return the view
     */
    View getView();

    /**
     * Returns the ready state of this display
     *
     * @return true if the surface is ready to be used
     */
    boolean isReady();

    /**
     * The MediaBinder interface presents a contract between a media object like
     * {@link IMediaPlayer} and a {@link RenderView} that can render the
     * media.
     */
    interface MediaBinder {
        /**
         * Gets the {@link RenderView} used to render the media
         */
        @NonNull
        RenderView createView();

        /**
         * Assign this MediaBinder to the {@link IMediaPlayer} that
         * will be providing frames to render.
         * @param mp the provider of the actual media data
         */
        void attachMediaPlayer(IMediaPlayer mp);
    }

    /**
     * The Callback2 interface is used to notify the user of important events
     * relative to the Renderer implementations.
     */
    interface Callback2 {
        /**
         * Invoked when the Renderer implementation's Surface is created
         * @param holder the MediaBinder providing the Surface
         */
        void onSurfaceCreated(@NonNull RenderView.MediaBinder holder);

        /**
         * Invoked when the fixed dimensions of the Surface change.
         * @param holder the MediaBinder providing the Surface
         * @param width new desired Surface Width
         * @param height new desired Surface Height
         */
        void onSurfaceChanged(@NonNull RenderView.MediaBinder holder, int width, int height);

        /**
         * Invoked when the aspect ratio changes for the Surface
         */
        void onSurfaceChangedWithSar(@NonNull RenderView.MediaBinder holder,
                                     int surfaceWidth, int surfaceHeight, int sarNum);
    }
}
