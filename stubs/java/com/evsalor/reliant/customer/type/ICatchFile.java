/* Stand-in for the camera SDK's ICatchFile: one file on the camera's card, as a LIST reply
 * describes it (see ICatchPancamSession). */
package com.evsalor.reliant.customer.type;

public class ICatchFile {
    private final int type;
    private final String path;
    private final long size;
    private final String date;
    private final int durationMs;

    /**
     * @param type       1 photo, 2 video
     * @param date       yyyyMMdd'T'HHmmss, as the camera reports it
     * @param durationMs video length in milliseconds, 0 for a photo
     */
    public ICatchFile(int type, String path, long size, String date, int durationMs) {
        this.type = type;
        this.path = path;
        this.size = size;
        this.date = date;
        this.durationMs = durationMs;
    }

    public int getFileType() {
        return type;
    }

    public String getFilePath() {
        return path;
    }

    /** The last part of the path. */
    public String getFileName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public long getFileSize() {
        return size;
    }

    public String getFileDate() {
        return date;
    }

    public int getFileDuration() {
        return durationMs;
    }

    @Override
    public String toString() {
        return path + " (" + size + " bytes, " + date + ")";
    }
}
