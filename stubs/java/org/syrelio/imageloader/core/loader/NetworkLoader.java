/* Stand-in for the image-loader library (not served by Maven Central): loads an image over HTTP. */
package org.syrelio.imageloader.core.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.syrelio.imageloader.core.LoadingInfo;

public final class NetworkLoader implements ILoader<Bitmap, LoadingInfo> {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * GETs the info's url and decodes the body with the display option's bitmap options (default
     * options when there is no display option). Throws on a bad url, an I/O error or a non-200
     * answer; returns null when the body is not an image.
     */
    @Override
    public Bitmap loadImage(LoadingInfo loadingInfo) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(loadingInfo.uriInfo.getUrl()).openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + loadingInfo.uriInfo.getUrl());
            }
            BitmapFactory.Options options = loadingInfo.displayOption == null
                    ? null : loadingInfo.displayOption.getBitmapOptions();
            try (InputStream in = new BufferedInputStream(conn.getInputStream())) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } finally {
            conn.disconnect();
        }
    }
}
