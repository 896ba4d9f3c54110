/* Stand-in for the Baidu Map SDK's GeoCodeResult: the answer to an address-to-position search. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private String address;
    private int confidence;

    public String getAddress() {
        return address;
    }

    /** Reliability of the match, 0 to 100. */
    public int getConfidence() {
        return confidence;
    }
}
