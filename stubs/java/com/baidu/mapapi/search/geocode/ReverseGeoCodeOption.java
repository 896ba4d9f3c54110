/* Stand-in for the Baidu Map SDK's ReverseGeoCodeOption: what a reverse geocode asks for. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.base.LanguageType;

public class ReverseGeoCodeOption {
    LatLng location;
    LanguageType language = LanguageType.LanguageTypeChinese;
    int newVersion;
    /** Search radius in metres. */
    int radius = 1000;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }

    public ReverseGeoCodeOption language(LanguageType language) {
        this.language = language;
        return this;
    }

    public ReverseGeoCodeOption newVersion(int newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public ReverseGeoCodeOption radius(int radius) {
        this.radius = radius;
        return this;
    }
}
