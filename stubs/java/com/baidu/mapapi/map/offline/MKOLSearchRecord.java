/* Stand-in for the Baidu Map SDK's MKOLSearchRecord: a city offered for offline download. */
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    /** Size of the city's package in bytes. */
    public long dataSize;

    MKOLSearchRecord(int cityID, String cityName, long dataSize) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.dataSize = dataSize;
    }
}
