/*
 * Describes one media entry: name, numeric type, size, whether it is a directory, and a selection
 * flag that starts false and is the only field changeable after construction.
 */
package com.ixdafen.rxdrone.bean;

public class MediaFile {
    private String name;
    private int type;
    private int size;
    private boolean selected;
    private boolean directory;

    /**
     * Leaves name null, so getName returns null for entries built here.
     */
    public MediaFile(int type, int size, boolean directory) {
        this.type = type;
        this.size = size;
        this.directory = directory;
    }

    public MediaFile(String name, int type, int size, boolean directory) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.directory = directory;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
