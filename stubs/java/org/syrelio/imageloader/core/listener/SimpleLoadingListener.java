/* Stand-in for the image-loader library (not served by Maven Central): the default listener,
 * which only logs. */
package org.syrelio.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import org.syrelio.imageloader.core.model.UriInfo;
import org.syrelio.imageloader.util.Llog;

public class SimpleLoadingListener implements OnLoadingListener {
    private static final String TAG = SimpleLoadingListener.class.getSimpleName();

    @Override
    public void onLoadingStarted(UriInfo uriInfo, View view) {
        Llog.d(TAG, "started: " + uriInfo.getUrl());
    }

    @Override
    public void onLoadingFailed(UriInfo uriInfo, View view, String message) {
        Llog.e(TAG, "failed: " + uriInfo.getUrl() + ": " + message);
    }

    @Override
    public void onLoadingComplete(UriInfo uriInfo, View view, Bitmap bitmap) {
        Llog.d(TAG, "complete: " + uriInfo.getUrl());
    }
}
