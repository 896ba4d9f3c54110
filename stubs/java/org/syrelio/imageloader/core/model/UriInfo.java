/* Stand-in for the image-loader library (not served by Maven Central): what to load, the cache
 * key, where a download is saved, and facts found while loading. */
package org.syrelio.imageloader.core.model;

public class UriInfo {
    private String url;
    private String key;
    private String savePath;
    private byte[] jpeg;
    private int duration;

    /** The image address: http(s) url, file url or plain path. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The cache key; the url when no key was set. */
    public String getKey() {
        return key != null ? key : url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The file a download is saved to. */
    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /** Encoded image bytes; when set they are decoded instead of reading the url. */
    public byte[] getJpeg() {
        return jpeg;
    }

    public void setJpeg(byte[] jpeg) {
        this.jpeg = jpeg;
    }

    /** Video duration in seconds, set by the local loader when it reads a video thumbnail. */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
