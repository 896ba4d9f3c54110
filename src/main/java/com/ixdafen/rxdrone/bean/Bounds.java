/*
 * Stores a latitude/longitude box whose min fields never exceed its max fields.
 */
package com.ixdafen.rxdrone.bean;

public class Bounds {
    double minLatitude,minLongitude,maxLatitude,maxLongitude;
    /**
     * Corner order does not matter: (10, 5) and (2, 8) give latitude 2–10 and longitude 5–8.
     */
    public Bounds(double latitude1,double longitude1,double latitude2,double longitude2){
        minLatitude = Math.min(latitude1, latitude2);
        maxLatitude = Math.max(latitude1, latitude2);
        maxLongitude = Math.max(longitude1, longitude2);
        minLongitude = Math.min(longitude1, longitude2);
    }
}
