/*
 * Turns a loaded bitmap into a saved snapshot. It stores a 256x144 RGB_565 thumbnail on the
 * fragment and renders a crop using the fragment's offsets, rotation and scale. It then replaces
 * any file at the target path and registers the new file with the media library. Afterwards it
 * deletes the media entry at the fragment's lastPhotoPath, releases the image stitcher and posts
 * message 2569 to the UI handler.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.graphics.Bitmap;

import com.ixdafen.media.image.transform.BitmapTransformer;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.FileIoUtils;

import java.io.File;

class ThumbnailSaveTask implements Runnable {
    final ThumbnailLoadListener loadListener;
    final Bitmap bitmap;
    ThumbnailSaveTask(ThumbnailLoadListener listener,
                      Bitmap bitmapX) {
        this.loadListener = listener;
        this.bitmap = bitmapX;
    }

    @Override
    public void run() {
        // 待保存数据转换
        if (bitmap != null && !bitmap.isRecycled()) {
            // 缩放一做小图
            loadListener.fragment.snapshotThumbnail = BitmapTransformer.scale(bitmap.copy(Bitmap.Config.RGB_565, true), 256f, 144f, false);

            // The output size is the application's screen size when useScreenSize is set,
            // otherwise a fixed 1280x720; both offsets are negated before being passed in.
            Bitmap shotX = null;
            if (loadListener.fragment.useScreenSize) {
                shotX = BitmapTransformer.transform(bitmap, loadListener.fragment.application.screenWidth, loadListener.fragment.application.screenHeight, -loadListener.fragment.offsetX, -loadListener.fragment.offsetY, (int) loadListener.fragment.rotation, loadListener.fragment.currentScale, null, false);
            } else {
                shotX = BitmapTransformer.transform(bitmap, 1280, 720, -loadListener.fragment.offsetX, -loadListener.fragment.offsetY, (int) loadListener.fragment.rotation, loadListener.fragment.currentScale, null, false);
            }

            // 判断是否转换完成(不为空)
            if (shotX != null) {
                // The existing file is deleted before saving, so a failed save leaves no old image
                // at this path.
                File fileX = new File(loadListener.filePath);
                // 删除同名文件
                if (fileX.exists()) fileX.delete();
                // 保存文件
                if (LanguageUtil.saveBitmap(loadListener.fragment.application.getApplicationContext(), shotX, loadListener.filePath, loadListener.fileName, 100)) {
                    // 保存成功后，添加媒体库记录
                    FileIoUtils.scanMediaFile(loadListener.fragment.application.getApplicationContext(), fileX, "image/jpeg");
                }
            }
        }

        // This cleanup runs even when the bitmap was null, recycled or not saved.
        if (loadListener.fragment.lastPhotoPath != null && !loadListener.fragment.lastPhotoPath.isEmpty()) {
            FileIoUtils.deleteMediaByPath(loadListener.fragment.getActivity(), loadListener.fragment.lastPhotoPath, false);
        }

        // 释放媒体操作类占用资源
        loadListener.fragment.application.imageStitcher.release();
        loadListener.fragment.downloadProgressDelay = 5;
        loadListener.fragment.uiHandler.sendEmptyMessage(2569);
    }
}
