/* Stand-in for the image-loader library (not served by Maven Central): the task that finds an
 * image in the memory cache, then the disk cache, then its source, and shows it. */
package org.syrelio.imageloader.core.task;

import android.graphics.Bitmap;
import android.net.Uri;

import org.syrelio.imageloader.core.LoadingInfo;
import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.loader.BytesLoader;
import org.syrelio.imageloader.core.loader.ILoader;
import org.syrelio.imageloader.core.loader.LocalLoader;
import org.syrelio.imageloader.core.loader.NetworkLoader;
import org.syrelio.imageloader.util.HandlerUtil;
import org.syrelio.imageloader.util.Llog;

public final class LoadAndDisplayRunnable implements Runnable {
    private static final String TAG = LoadAndDisplayRunnable.class.getSimpleName();

    private final LoadingInfo loadingInfo;

    public LoadAndDisplayRunnable(LoadingInfo loadingInfo) {
        this.loadingInfo = loadingInfo;
    }

    @Override
    public void run() {
        String key = loadingInfo.uriInfo.getKey();
        Bitmap bitmap = usable(loadingInfo.memoryCache.get(key));
        if (bitmap == null) {
            bitmap = usable(loadingInfo.diskCache.get(key));
            if (bitmap == null) {
                String error = null;
                try {
                    bitmap = usable(loaderFor().loadImage(loadingInfo));
                } catch (Exception e) {
                    error = e.getMessage();
                    Llog.e(TAG, "load failed: " + loadingInfo.uriInfo.getUrl() + ": " + e);
                }
                if (bitmap == null) {
                    HandlerUtil.post(new OnLoadingListenerRunnable(OnLoadingListener.Type.ON_FAILED,
                            loadingInfo, error != null ? error : "Load image failed"));
                    return;
                }
                loadingInfo.diskCache.put(key, bitmap);
            }
            loadingInfo.memoryCache.put(key, bitmap);
        }

        final Bitmap result = bitmap;
        final Runnable complete = new OnLoadingListenerRunnable(OnLoadingListener.Type.ON_COMPLETE,
                loadingInfo, result);
        HandlerUtil.post(() -> {
            loadingInfo.display.display(result, loadingInfo.imageView);
            complete.run();
        });
    }

    /** Bytes when the info holds them, the network for http(s) urls, otherwise local files. */
    private ILoader<Bitmap, LoadingInfo> loaderFor() {
        if (loadingInfo.uriInfo.getJpeg() != null) {
            return new BytesLoader();
        }
        String scheme = Uri.parse(String.valueOf(loadingInfo.uriInfo.getUrl())).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return new NetworkLoader();
        }
        return new LocalLoader();
    }

    private static Bitmap usable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }
}
