package com.ixdafen.rxdrone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A music file that can be picked as background music; passed between screens as a Parcelable.
 */
public class Song implements Parcelable {

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public String title;
    /**
     * File name, e.g. "song.mp3".
     */
    public String displayName;
    public String artist;
    public String path;
    /**
     * Album art image path from the MediaStore; null when there is none.
     */
    public String albumArt;
    /**
     * Cover image path shown in the song list; null for the default cover.
     */
    public String coverPath;
    /**
     * Length in milliseconds.
     */
    public int duration;
    /**
     * File size in bytes.
     */
    public long size;

    public Song() {
    }

    protected Song(Parcel in) {
        title = in.readString();
        displayName = in.readString();
        artist = in.readString();
        path = in.readString();
        albumArt = in.readString();
        coverPath = in.readString();
        duration = in.readInt();
        size = in.readLong();
    }

    /**
     * Last change time of the file in milliseconds; 0 when there is no file.
     */
    public long getDate() {
        return path == null ? 0 : new File(path).lastModified();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeString(albumArt);
        dest.writeString(coverPath);
        dest.writeInt(duration);
        dest.writeLong(size);
    }
}
