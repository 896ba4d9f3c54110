/* Stand-in for the JieLi DV device SDK's PictureInfo: the description of one thumbnail frame. */
package com.jieli.lib.dv.control.model;

public class PictureInfo {
    private final String path;
    private final int width;
    private final int height;

    public PictureInfo(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    /** The device file the frame was taken from. */
    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "PictureInfo{path=" + path + ", " + width + "x" + height + "}";
    }
}
