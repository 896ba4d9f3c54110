package com.ixdafen.rxdrone.util;

/**
 * Conversion between WGS-84 (GPS, the drone) and GCJ-02 (maps of mainland China) with the
 * published offset formula. Points outside China are left as they are.
 */
public final class CoordinateUtil {

    /**
     * A latitude and longitude in degrees.
     */
    public static final class Pair {
        private final double latitude;
        private final double longitude;

        public Pair(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            return latitude + "," + longitude;
        }
    }

    /** Semi-major axis and eccentricity squared of the Krasovsky 1940 ellipsoid. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private CoordinateUtil() {
    }

    /**
     * Wraps a position without converting it.
     */
    public static Pair pair(double latitude, double longitude) {
        return new Pair(latitude, longitude);
    }

    /**
     * WGS-84 to GCJ-02.
     */
    public static Pair convert(double latitude, double longitude) {
        if (outOfChina(latitude, longitude)) {
            return new Pair(latitude, longitude);
        }
        double x = longitude - 105.0;
        double y = latitude - 35.0;
        double radLat = Math.toRadians(latitude);
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double dLat = transformLat(x, y) * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        double dLon = transformLon(x, y) * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new Pair(latitude + dLat, longitude + dLon);
    }

    /**
     * GCJ-02 to WGS-84, by refining a guess until convert() of it meets the input (well under a
     * metre after a few rounds).
     */
    public static Pair convertBack(double latitude, double longitude) {
        double lat = latitude;
        double lon = longitude;
        for (int i = 0; i < 5; i++) {
            Pair shifted = convert(lat, lon);
            lat += latitude - shifted.getLatitude();
            lon += longitude - shifted.getLongitude();
        }
        return new Pair(lat, lon);
    }

    private static boolean outOfChina(double latitude, double longitude) {
        return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return r;
    }

    private static double transformLon(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return r;
    }
}
