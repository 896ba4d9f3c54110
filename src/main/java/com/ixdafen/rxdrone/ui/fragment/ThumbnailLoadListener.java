/*
 * Image-loader callback that carries the target file path and name for one snapshot. On failure it
 * logs the reason and dismisses the fragment's dialogs. On success it hands the bitmap to a
 * ThumbnailSaveTask.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.ixdafen.rxdrone.util.Logger;

import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.model.UriInfo;

class ThumbnailLoadListener implements OnLoadingListener {
    final VideoFragment fragment;
    final String filePath;
    final String fileName;
    ThumbnailLoadListener(VideoFragment fragment, String filePath, String fileName) {
        this.fragment = fragment;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    public void onLoadingStarted(UriInfo uriInfo, View view) {

    }

    @Override
    public void onLoadingFailed(UriInfo uriInfo, View view, String s) {
        Logger.debug(fragment.className, "onLoadingFailed:" + s);
        fragment.dismissDialogs();
    }

    /**
     * The save runs on a new thread, so this callback returns without waiting for the scaling and
     * the file write.
     */
    @Override
    public void onLoadingComplete(UriInfo uriInfo, View view, final Bitmap bitmap) {
        // 加载完成，线程内处理截图
        new Thread(new ThumbnailSaveTask(this, bitmap)).start();
    }
}
