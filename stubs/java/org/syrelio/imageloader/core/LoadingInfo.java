/* Stand-in for the image-loader library (not served by Maven Central): everything one load or
 * download task needs. Download tasks leave the view, caches, display and option null. */
package org.syrelio.imageloader.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.syrelio.imageloader.cache.ICache;
import org.syrelio.imageloader.core.display.DisplayOption;
import org.syrelio.imageloader.core.display.IDisplay;
import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.model.UriInfo;

public final class LoadingInfo {
    public final UriInfo uriInfo;
    public final ImageView imageView;
    public final ICache<Bitmap> diskCache;
    public final ICache<Bitmap> memoryCache;
    public final IDisplay display;
    public final DisplayOption displayOption;
    public final OnLoadingListener listener;

    public LoadingInfo(UriInfo uriInfo, ImageView imageView, ICache<Bitmap> diskCache,
                       ICache<Bitmap> memoryCache, IDisplay display, DisplayOption displayOption,
                       OnLoadingListener listener) {
        this.uriInfo = uriInfo;
        this.imageView = imageView;
        this.diskCache = diskCache;
        this.memoryCache = memoryCache;
        this.display = display;
        this.displayOption = displayOption;
        this.listener = listener;
    }
}
