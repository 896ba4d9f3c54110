/*
 * Groups a list of FileInfo entries under one date string and carries both across Android Parcels.
 * equals compares only the date, so two beans with the same date and different file lists count as
 * equal. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixdafen.rxdrone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DateBean implements Parcelable{

    public static final Creator<DateBean> CREATOR = new Creator<DateBean>() {
        @Override
        public DateBean createFromParcel(Parcel source) {
            return new DateBean(source);
        }

        @Override
        public DateBean[] newArray(int size) {
            return new DateBean[size];
        }
    };

    public String date;
    /**
     * Starts as an empty list so files can be added straight away; the Parcel constructor replaces
     * it with the list it reads.
     */
    public List<FileInfo> files = new ArrayList<>();

    public DateBean() {

    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof DateBean){
            DateBean dateBean = (DateBean) obj;
            return date.equals(dateBean.date);
        }
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeTypedList(this.files);
    }

    /**
     * Reads the date and then the files, the order writeToParcel writes them; changing one order
     * without the other misreads the parcel.
     */
    protected DateBean(Parcel in) {
        this.date = in.readString();
        this.files = in.createTypedArrayList(FileInfo.CREATOR);
    }


}
