/* Stand-in for the JieLi media codec's MediaMeta: size and source of a converted frame. */
package com.jieli.media.codec.bean;

public class MediaMeta {
    public final int width;
    public final int height;
    /** The name the frame was converted under (may be null). */
    public final String path;

    public MediaMeta(int width, int height, String path) {
        this.width = width;
        this.height = height;
        this.path = path;
    }

    @Override
    public String toString() {
        return "MediaMeta{" + width + "x" + height + ", path=" + path + "}";
    }
}
