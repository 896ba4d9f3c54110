/*
 * Mutable settings for a capture: type, position, and byte-sized mode and level, with field
 * defaults kept by the no-argument constructor.
 */
package com.ixdafen.rxdrone.bean;

public class CaptureSettings {
    public String id = "-1";
    public int mode = 1;
    public int level = 10;
    public int limit = 10;
    public int offset = 5;
    public double latitude;
    public double longitude;
    public int step = 1;
    public int type;

    /**
     * The byte widens with its sign, so values above 127 arrive negative; only setMode masks.
     */
    public void setLevel(byte level) {
        this.level = level;
    }

    /**
     * The byte is read unsigned, so a hover time of 128 to 255 s stays as entered.
     */
    public void setMode(byte mode) {
        this.mode = mode & 0xFF;
    }

    public int getMode() {
        return mode;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Mode and level are widened from the bytes with their sign, without setMode's mask; id,
     * limit, offset and step keep their defaults.
     */
    public CaptureSettings(int type, double latitude, double longitude, byte mode, byte level) {
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.mode = mode;
        this.level = level;
    }

    public CaptureSettings() {
    }
}
