package com.ixdafen.rxdrone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The phone's media store, which Robolectric lacks: the images and video tables of
 * content://media/external/..., in an in-memory SQLite database. As on a phone, deleting a row
 * deletes its file. Install with {@link #install()}; {@link #add} registers a file made for a test.
 */
public class MediaStoreFake extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaStoreFake install() {
        return Robolectric.setupContentProvider(MediaStoreFake.class, "media");
    }

    /** Adds a file taken at the given time (ms); duration in ms for videos. */
    public static Uri add(File file, long takenMillis, long durationMillis, boolean video) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("date_modified", takenMillis / 1000);
        values.put("width", 64);
        values.put("height", 48);
        values.put("duration", durationMillis);
        file.setLastModified(takenMillis);
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                    + " date_modified INTEGER, date_added INTEGER, width INTEGER, height INTEGER,"
                    + " duration INTEGER, title TEXT, _display_name TEXT, description TEXT, mime_type TEXT)");
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() > 3) {
            return "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        try (Cursor c = db.query(table(uri), new String[]{"_data"}, where(uri, selection), args, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
