/* Stand-in for the Baidu Location SDK's LocationClientOption: the settings a LocationClient runs
 * with. */
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Hight_Accuracy exists in this stub; the SDK's LocationMode also has Battery_Saving and
     * Device_Sensors.
     */
    public enum LocationMode {
        Hight_Accuracy
    }

    /**
     * The SDK's enum also offers SignIn and Sport.
     */
    public enum BDLocationPurpose {
        Transport
    }

    boolean openGps;
    String coorType = "gcj02";
    /** Interval between fixes in ms. */
    int scanSpan;
    boolean locationNotify;
    boolean needDeviceDirect;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    BDLocationPurpose purpose;
    int autoNotifyMinTimeMs, autoNotifyMinDistance, autoNotifyMode;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Notify-on-change settings: minimum time (ms), minimum distance (m) and the mode. */
    public void setOpenAutoNotifyMode(int minTimeMs, int minDistance, int mode) {
        autoNotifyMinTimeMs = minTimeMs;
        autoNotifyMinDistance = minDistance;
        autoNotifyMode = mode;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setLocationPurpose(BDLocationPurpose purpose) {
        this.purpose = purpose;
    }
}
