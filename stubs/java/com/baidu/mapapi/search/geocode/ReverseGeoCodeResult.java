/* Stand-in for the Baidu Map SDK's ReverseGeoCodeResult: the address found for a position. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(ERRORNO error, String address) {
        this.error = error;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /** City code of the position; 0, as the stand-in has no city data. */
    public int getCityCode() {
        return 0;
    }
}
