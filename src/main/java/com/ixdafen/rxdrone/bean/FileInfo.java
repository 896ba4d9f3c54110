/*
 * Describes one media file: name, path, creation time, size, duration, video flag, surface size
 * and start and end times. An object is built empty and filled by setters, built from an SDK
 * ICatchFile, or read back from a Parcel. equals and hashCode both use path plus createTime, and
 * buildUniqueKey joins the same two values. writeToParcel and the Parcel constructor must list
 * fields in the same order. sdkFile, group, extra, uri and sdCard are not parcelled, so a
 * parcelled copy comes back with their defaults.
 */
package com.ixdafen.rxdrone.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evsalor.reliant.customer.type.ICatchFile;

import java.util.Calendar;

public class FileInfo implements Parcelable,Cloneable{
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
    /**
     * Set only by the ICatchFile constructor; it is not parcelled, so it is null on a copy read
     * from a Parcel.
     */
    public ICatchFile sdkFile;
    public String group;
    public String extra;
    /**
     * Still written to and read from the parcel, so removing it means changing both methods
     * together.
     */
    @Deprecated
    private String cachePath;
    /**
     * Empty-string defaults mean an object from the no-argument constructor has non-null path and
     * createTime for equals and buildUniqueKey.
     */
    private String name="";
    private String path="";
    private String createTime="";
    /**
     * 0 by default; the ICatchFile constructor sets 2.
     */
    private int source=0;
    private String fileEndTime="";
    private long size;
    private int type;
    private int offset;
    private boolean isVideo;
    private boolean selected = false;
    private boolean sdCard = false;
    private int duration;
    private int surfaceWidth;
    private int surfaceHeight;
    private int frameRate;
    private Uri uri;
    private String cameraType= "0";
    private Calendar startTime;
    private Calendar endTime;

    public FileInfo() {
    }

    public FileInfo(ICatchFile file, int size, boolean b,
                    String cameraType, String group, String path, String extra) {
        this.sdkFile = file;
        this.cameraType = cameraType;
        this.selected = false;
        this.size = file.getFileSize();
        this.group = group;
        // replace drops every "T" in the date string, not only the first one.
        this.createTime = file.getFileDate().replace("T","");
        this.extra = extra;
        // Integer division truncates: a reported 61500 becomes 61.
        this.duration =file.getFileDuration()/1000;
        this.name = file.getFileName();
        // file type 2 is a video
        if (file.getFileType()== 2) {
            this.isVideo = true;
        } else {
            this.isVideo = false;
        }
        this.path = file.getFilePath();
        // Objects built from an ICatchFile always get source 2, while other objects keep 0 unless
        // setSource runs.
        this.source = 2;
        // Matches "SD-" anywhere in the name, for example "CLIP_SD-01". The flag is only ever set
        // to true here, never cleared.
        if(this.name.contains("SD-")){
            this.sdCard = true;
        }
    }

    /**
     * sdCard is not restored here, so it is false on the copy even when the name contains "SD-".
     */
    protected FileInfo(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.createTime = in.readString();
        this.fileEndTime = in.readString();
        this.size = in.readLong();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        this.isVideo = in.readByte() != 0;
        this.duration = in.readInt();
        this.surfaceWidth = in.readInt();
        this.surfaceHeight = in.readInt();
        this.source = in.readInt();
        this.frameRate = in.readInt();
        this.selected = in.readByte() != 0;
        this.type = in.readInt();
        this.offset = in.readInt();
        this.cameraType = in.readString();
        this.startTime = (Calendar) in.readSerializable();
        this.endTime = (Calendar) in.readSerializable();
        this.cachePath = in.readString();
    }

    /**
     * Joins path and createTime with "_": path "/a/b.mp4" and createTime "X" give "/a/b.mp4_X".
     * When createTime is null or empty, the key uses the thread's CPU time from
     * currentThreadTimeMillis, so the key for such an object can differ between calls.
     */
    public String buildUniqueKey() {
        String key = this.createTime;
        if (TextUtils.isEmpty(key)) {
            key = "" + SystemClock.currentThreadTimeMillis();
        }
        key = this.path + "_" + key;
        return key;
    }

    /**
     * For an object that is not a FileInfo, this falls back to Object identity and so returns
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileInfo) {
            FileInfo tmp = (FileInfo) obj;
            return (this.path.equals(tmp.getPath())) && (this.createTime.equals(tmp.getCreateTime()));
        }

        return super.equals(obj);
    }

    /**
     * Combines the same two fields as equals, with null treated as 0, so equal objects hash alike:
     * 31 * hash(path) + hash(createTime).
     */
    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        return 31 * result + (createTime != null ? createTime.hashCode() : 0);
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getOffset() {
        return offset;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public Uri getUri() {
        return uri;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSource() {
        return source;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getType() {
        return type;
    }

    public boolean isSdCard() {
        return sdCard;
    }

    @Override
    public String toString() {
        return "[name:" + name + ", path:" + path + ", createTime:" + createTime + ", file end time:" + fileEndTime + ", size:" + size + ", isVideo:" + isVideo + ", duration:" + duration + ", mSurfaceWidth:" + surfaceWidth + ", mSurfaceHeight:" + surfaceHeight + ", frameRate:" + frameRate + ", source:" + source + ", isSelected:" + selected + ", type:" + type + ", offset:" + offset + ", cameraType:" + cameraType + ", startTime:" + (startTime != null ? startTime.toString() : null) + ", endTime:" + (endTime != null ? endTime.toString() : null) + ", cachePath:" + cachePath + "]";
    }

    public boolean isVideo() {
        return isVideo;
    }


    public void setCreateTime(String videoName) {
        this.createTime = videoName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Like the ICatchFile constructor, this sets sdCard only to true. Renaming to a name without
     * "SD-" leaves the flag true.
     */
    public void setName(String name) {
        this.name = name;
        if (this.name.contains("SD-")) {
            this.sdCard = true;
        }
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setSurfaceHeight(int surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
    }

    public void setSurfaceWidth(int surfaceWidth) {
        this.surfaceWidth = surfaceWidth;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public String getFileEndTime() {
        return fileEndTime;
    }

    public void setFileEndTime(String fileEndTime) {
        this.fileEndTime = fileEndTime;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.createTime);
        dest.writeString(this.fileEndTime);
        dest.writeLong(this.size);
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.duration);
        dest.writeInt(this.surfaceWidth);
        dest.writeInt(this.surfaceHeight);
        dest.writeInt(this.source);
        dest.writeInt(this.frameRate);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeInt(this.offset);
        dest.writeString(this.cameraType);
        dest.writeSerializable(this.startTime);
        dest.writeSerializable(this.endTime);
        dest.writeString(this.cachePath);
    }

    @Deprecated
    public String getCachePath() {
        return cachePath;
    }

    @Deprecated
    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    /**
     * super.clone gives a field-by-field copy that shares sdkFile, uri and the strings. Only the
     * two Calendars are cloned, so changing the copy's times leaves the original's times
     * unchanged. The class implements Cloneable, so the catch does not run in practice.
     */
    @Override
    public Object clone(){
        FileInfo obj = null;
        try{
            obj = (FileInfo) super.clone();
            obj.setStartTime((Calendar) this.startTime.clone());
            obj.setEndTime((Calendar) this.endTime.clone());
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return obj;
    }
}
