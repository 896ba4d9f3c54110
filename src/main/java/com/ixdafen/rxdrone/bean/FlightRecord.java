/*
 * Accumulates a summary of one flight: position, peak horizontal speed, height, distance and
 * satellite count, photo and video counts, and a duration measured from a start timestamp. The
 * peak setters keep a value only when it beats the stored one and falls in range, so feeding a
 * stream of readings leaves the running maximum. Exposed fields carry Gson @Expose and
 * @SerializedName keys. hasStarted, startTimeSet and index have no annotations. setStartTime must
 * run before updateDuration returns anything but 0.
 */
package com.ixdafen.rxdrone.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FlightRecord {
    @Expose
    @SerializedName("日期(Date)")
    private String date = "0";
    @Expose
    @SerializedName("地点(Place)")
    private String place= "0";
    @Expose
    @SerializedName("经度(Longitude)")
    private double longitude = 0.0;
    @Expose
    @SerializedName("纬度(Latitude)")
    private double latitude = 0.0;
    @Expose
    @SerializedName("时间(Time)")
    private int time= 0;
    @Expose
    @SerializedName("水平速度(Horizontal speed)")
    private int horizontalSpeed = 0;
    @Expose
    @SerializedName("垂直速度(Vertical speed)")
    private int verticalSpeed = 0;
    @Expose
    @SerializedName("最大高度(Maximum height)")
    private int maxHeight = 0;
    @Expose
    @SerializedName("最大距离(Maximum distance)")
    private int maxDistance = 0;
    @Expose
    @SerializedName("最多卫星数(Maximum number of satellites)")
    private int maxSatellites = 0;
    @Expose
    @SerializedName("时长(Duration)")
    private int duration = 0;
    @Expose
    @SerializedName("开始时间(Start time)")
    public long startTime = 0;
    @Expose
    @SerializedName("照片数量(Number of photos)")
    private int photoCount = 0;
    @Expose
    @SerializedName("视频数量(Number_of_videos)")
    private int videoCount = 0;
    private boolean hasStarted = false;
    private boolean startTimeSet = false;
    public int index;

    /**
     * Formats with the default time zone and locale, using a new formatter on each call.
     */
    public void setDate(Date date) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.date = formatter.format(date);
    }

    /**
     * A reading of exactly 0 is ignored and keeps the last position; setLatitude follows the same
     * rule.
     */
    public void setLongitude(double longitude) {
        if(longitude != 0){
            this.longitude = longitude;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getHorizontalSpeed() {
        return horizontalSpeed;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public String getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public boolean isHasStarted() {
        return hasStarted;
    }

    /**
     * Clears only the peaks, counts and start time. date, place, position, time, vertical speed,
     * maxSatellites, duration and hasStarted keep their values. Clearing startTimeSet makes
     * updateDuration return 0 until setStartTime runs again.
     */
    public void reset(){
        horizontalSpeed = 0;
        maxHeight = 0;
        maxDistance = 0;
        photoCount = 0;
        videoCount = 0;
        startTime = 0;
        startTimeSet = false;
    }

    /**
     * A CSV row ending in CRLF. It omits verticalSpeed and startTime, so its columns do not line
     * up one to one with the exposed fields.
     */
    @Override
    public String toString() {
        return date + "," + place + "," + longitude + "," + latitude
                + "," + time + "," + horizontalSpeed + "," + maxHeight
                + "," + maxDistance + "," + maxSatellites + "," + duration
                + "," + photoCount + "," + videoCount + "\r\n";
    }

    public void setMaxHeight(int maxHeight) {
        // A reading must be strictly greater than the stored value. With a stored value of 120, a
        // reading of 130 is kept, 110 is ignored and 600 is ignored.
        if(maxHeight > this.maxHeight && maxHeight<500 && maxHeight >= -100){ // ignore heights of 500 and above
            this.maxHeight = maxHeight;
        }
    }

    public void setMaxSatellites(int maxSatellites) {
        if(maxSatellites > this.maxSatellites){
            this.maxSatellites = maxSatellites;
        }
    }

    /**
     * Ties are accepted and the range is 0 to 49. With a stored value of 20, a reading of 20 or 35
     * is kept, 19 is ignored and 50 is ignored.
     */
    public void setHorizontalSpeed(int horizontalSpeed) {
        if(horizontalSpeed >= this.horizontalSpeed && horizontalSpeed >= 0 && horizontalSpeed < 50){
            this.horizontalSpeed = horizontalSpeed;
        }
    }

    public void setLatitude(double latitude) {
        if(latitude != 0){
            this.latitude = latitude;
        }
    }

    public void incrementVideoCount() {
        this.videoCount ++;
    }

    public void setMaxDistance(int maxDistance) {
        // A reading must be strictly greater than the stored value and lie between 0 and 9999.
        if(maxDistance > this.maxDistance && maxDistance < 10000 && maxDistance >= 0){
            this.maxDistance = maxDistance;
        }
    }

    public void incrementPhotoCount() {
        this.photoCount ++;
    }

    public void setHasStarted(boolean hasStarted) {
        this.hasStarted = hasStarted;
    }

    /**
     * Truncates to whole units of 1000: start 10000 and millis 75500 give 65. Before a start time
     * is set, it returns 0 and leaves the stored duration unchanged.
     */
    public int updateDuration(long millis) {
        if(startTimeSet){
            this.duration = (int) ((millis - startTime) / 1000);
            return this.duration;
        }
        return 0;
    }

    public void setStartTime(long millis,boolean reset) {// 'reset' forces overwriting an already set startTime
        // Without reset, only the first call while startTime is 0 takes effect:
        // setStartTime(5000,false) followed by setStartTime(9000,false) keeps 5000.
        if(this.startTime==0||reset){
            this.startTime = millis;
            startTimeSet = true;
        }
    }
}
