/* Stand-in for the Baidu Map SDK's GeoCoder (a geocoding service): with no address data, a
 * reverse geocode answers at once with a plain address written from the coordinates, in the
 * requested language. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.base.LanguageType;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers through the listener; false when destroyed, without a listener or without a
     * location. A position off the globe gets RESULT_NOT_FOUND.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || listener == null || option == null || option.location == null) {
            return false;
        }
        LatLng p = option.location;
        ReverseGeoCodeResult result;
        if (Math.abs(p.latitude) > 90 || Math.abs(p.longitude) > 180) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, format(p, option.language));
        }
        listener.onGetReverseGeoCodeResult(result);
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** E.g. "39.90420°N, 116.40740°E", or "北纬39.90420°，东经116.40740°" in Chinese. */
    private static String format(LatLng p, LanguageType language) {
        double lat = Math.abs(p.latitude), lon = Math.abs(p.longitude);
        if (language == LanguageType.LanguageTypeChinese) {
            return String.format(Locale.ROOT, "%s%.5f°，%s%.5f°", p.latitude < 0 ? "南纬" : "北纬", lat,
                    p.longitude < 0 ? "西经" : "东经", lon);
        }
        return String.format(Locale.ROOT, "%.5f°%s, %.5f°%s", lat, p.latitude < 0 ? "S" : "N", lon,
                p.longitude < 0 ? "W" : "E");
    }
}
