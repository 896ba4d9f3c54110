/* Stand-in for the Baidu Location SDK's BDLocation: one location fix as a LocationClient reports
 * it. A failed fix carries Double.MIN_VALUE for both coordinates. */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class BDLocation {
    /** Fix from the satellite receiver. */
    public static final int TypeGpsLocation = 61;
    /** Fix from the network (cell / Wi-Fi) provider. */
    public static final int TypeNetWorkLocation = 161;
    /** Whether the fix lies in China is not known to this stand-in. */
    public static final int LOCATION_WHERE_UNKNOW = 2;

    private int locType;
    private int locationWhere = LOCATION_WHERE_UNKNOW;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private int satelliteNumber;

    /**
     * Builds a fix from a platform location, coordinates unchanged; the satellite count comes from
     * the "satellites" extra when the provider gives one.
     */
    public BDLocation(Location location) {
        locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? TypeGpsLocation : TypeNetWorkLocation;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
        Bundle extras = location.getExtras();
        satelliteNumber = extras != null ? extras.getInt("satellites", 0) : 0;
    }

    public int getLocType() {
        return locType;
    }

    public int getLocationWhere() {
        return locationWhere;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }
}
