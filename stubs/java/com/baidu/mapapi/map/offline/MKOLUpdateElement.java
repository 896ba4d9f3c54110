/* Stand-in for the Baidu Map SDK's MKOLUpdateElement: the download record of one city. */
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    /** Downloaded share, 0 to 100. */
    public int ratio;
    public int status;
    /** Whether a newer package is available; the stand-in knows of none. */
    public boolean update;

    MKOLUpdateElement(int cityID, String cityName) {
        this.cityID = cityID;
        this.cityName = cityName;
    }
}
