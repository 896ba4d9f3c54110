/* Stand-in for the image-loader library (not served by Maven Central): load progress callbacks,
 * all delivered on the main thread. */
package org.syrelio.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import org.syrelio.imageloader.core.model.UriInfo;

public interface OnLoadingListener {

    /** The callback a posted listener task delivers. */
    enum Type {
        ON_STARTED, ON_COMPLETE, ON_FAILED
    }

    void onLoadingStarted(UriInfo uriInfo, View view);

    void onLoadingFailed(UriInfo uriInfo, View view, String message);

    void onLoadingComplete(UriInfo uriInfo, View view, Bitmap bitmap);
}
