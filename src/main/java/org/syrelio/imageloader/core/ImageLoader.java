/*
 * Front end for loading images into views, as one process-wide instance. init must run before any
 * other call, because the caches, listener, engine and display stay null until then. displayImage
 * serves a memory-cache hit at once on the calling thread. Otherwise it packs the request, caches,
 * display and listener into a LoadingInfo and submits a background task to the engine. destroy
 * stops the engine and nulls it and the memory cache, so init has to run again before more
 * loading.
 */
package org.syrelio.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.syrelio.imageloader.cache.DiskCache;
import org.syrelio.imageloader.cache.ICache;
import org.syrelio.imageloader.cache.MemoryCache;
import org.syrelio.imageloader.core.display.DisplayOption;
import org.syrelio.imageloader.core.display.IDisplay;
import org.syrelio.imageloader.core.display.SimpleDisplay;
import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.listener.SimpleLoadingListener;
import org.syrelio.imageloader.core.model.UriInfo;
import org.syrelio.imageloader.core.task.DownloadRunnable;
import org.syrelio.imageloader.core.task.LoadAndDisplayRunnable;

public final class ImageLoader {

    private String tag = ImageLoader.class.getSimpleName();

    private ICache<Bitmap> diskCache;
    private ICache<Bitmap> memoryCache;


    private OnLoadingListener defaultListener;
    private LoaderEngine engine;

    private IDisplay display;

    /**
     * The holder class is first loaded by getInstance, so the instance is created lazily and
     * exactly once under JVM class initialization.
     */
    private static class Singleton {
        private static final ImageLoader IMAGE_LOADER = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return Singleton.IMAGE_LOADER;
    }

    /**
     * Each call builds fresh collaborators, so calling init again replaces the earlier cache,
     * engine and display objects.
     */
    private synchronized void initDefaultValue(Context context) {
        this.diskCache = new DiskCache(context);
        this.memoryCache = new MemoryCache();

        this.defaultListener = new SimpleLoadingListener();

        this.engine = new LoaderEngine();

        this.display = new SimpleDisplay();
    }

    public synchronized void init(Context context) {
        initDefaultValue(context);
    }

    public void clearCache() {
        memoryCache.clear();
        clearDiskCache();
    }

    public void clearDiskCache() {
        diskCache.clear();
    }

    public void destroy() {
        engine.stop();
        memoryCache.clear();
        engine = null;
        memoryCache = null;
    }

    public long diskCacheSize() {
        return diskCache.size();
    }

    public void displayImage(ImageView view, UriInfo info) {
        displayImage(view, info, null);
    }

    public void displayImage(ImageView view, String url) {

        UriInfo info = new UriInfo();
        info.setUrl(url);
        // The URL serves as both the source and the cache key.
        info.setKey(url);
        displayImage(view, info, null);

    }

    public void displayImage(ImageView view, UriInfo info, DisplayOption option) {
        displayImage(view, info, option, null);
    }

    public void displayImage(ImageView view, UriInfo info, DisplayOption displayOption, OnLoadingListener listener) {

        // A missing option is replaced by a new default from the factory on every call.
        displayOption = displayOption == null ? DefaultConfigFactory.createDisplayOption() : displayOption;

        listener = listener == null ? defaultListener : listener;

        // The start callback fires before the cache lookup, so a hit still reports start and then
        // complete, both synchronously on the caller's thread.
        listener.onLoadingStarted(info, view);


        Bitmap bitmap = memoryCache.get(info.getKey());
        // A recycled bitmap cannot be drawn, so it is treated as a miss and reloaded.
        if (bitmap != null && !bitmap.isRecycled()) {
            display.display(bitmap, view);
            listener.onLoadingComplete(info, view, bitmap);
            return;
        }

        LoadingInfo loadingInfo = new LoadingInfo(info, view, diskCache, memoryCache, display, displayOption, listener);

        LoadAndDisplayRunnable runnable = new LoadAndDisplayRunnable(loadingInfo);

        engine.submit(runnable);

    }

    public void downloadImage(UriInfo info, OnLoadingListener loadingListener) {

        loadingListener = loadingListener == null ? defaultListener : loadingListener;

        loadingListener.onLoadingStarted(info, null);


        // A download has no view, caches, display or option, so only the info and listener reach
        // the task.
        LoadingInfo loadingInfo = new LoadingInfo(info, null, null, null, null, null, loadingListener);

        DownloadRunnable runnable = new DownloadRunnable(loadingInfo);

        engine.submit(runnable);
    }

    public void loadImage(UriInfo info, OnLoadingListener listener) {
        // Loading without a view goes through the display path with a null view and the default
        // option.
        displayImage(null, info, null, listener);
    }

    public boolean isCached(String key) {
        // Memory is checked first. The disk cache is queried only on a memory miss.
        return isMemoryCached(key) || isDiskCached(key);
    }

    public boolean isMemoryCached(String key) {
        // Only presence is checked, so a recycled bitmap still counts as cached here.
        boolean result = memoryCache.get(key) != null;
        return result;
    }

    public boolean isDiskCached(String key) {
        return diskCache.get(key) != null;
    }

    public void remove(String key) {
        memoryCache.remove(key);
        diskCache.remove(key);
    }

}
