package com.ixdafen.rxdrone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The phone's media side, which Robolectric lacks, as the start (AppRunner) and the tests set it
 * up with {@link #install()}: the media store (the images and video tables of
 * content://media/external/..., in an in-memory SQLite database, a row a file that reads as the
 * file; as on a phone, deleting a row deletes its file), the public folders inside the storage root, where the file provider's paths
 * look, and the media's lengths: every file plays 20 s, for the player and the retriever alike,
 * unless a test gave it its own. The media scanner ({@link Scanner}) and the retriever's lengths
 * ({@link Retriever}) are shadows, registered in robolectric.properties. {@link #add} registers a
 * file made for a test.
 */
public class MediaStoreFake extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaStoreFake install() {
        // Robolectric keeps the public folders (DCIM) apart from the storage root; a phone has
        // them inside it.
        ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider keeps its roots for the process; each test has its own storage folders.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        return Robolectric.setupContentProvider(MediaStoreFake.class, "media");
    }

    /**
     * The phone's media scanner: a scanned photo or video gets its row in the media store. A file
     * it cannot add (no store installed, or a scan after the test) is left out, and the app's
     * callback gets no uri.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i]);
                boolean video = mimeTypes != null && mimeTypes[i].startsWith("video");
                ShadowMediaPlayer.MediaInfo info = ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(paths[i]));
                Uri uri = null;
                try {
                    uri = add(file, file.lastModified(), video && info != null ? info.duration : 0, video);
                } catch (RuntimeException e) {
                    // left out of the store
                }
                if (callback != null) {
                    callback.onScanCompleted(paths[i], uri);
                }
                SCANNED.add(paths[i]);
            }
        }
    }

    private static final java.util.Set<String> SCANNED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * True once the file's scan has ended, callback included: a test that ends sooner leaves the
     * app's saving thread to report to a torn-down app, which ends the test JVM.
     */
    public static boolean scanned(File file) {
        return SCANNED.contains(file.getAbsolutePath());
    }

    /** The retriever gives a medium's length as the player has it, unless a test gave its own. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private DataSource source;

        @Override
        public void setDataSource(DataSource source) {
            this.source = source;
            super.setDataSource(source);
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            String value = super.extractMetadata(key);
            ShadowMediaPlayer.MediaInfo info = ShadowMediaPlayer.getMediaInfo(source);
            return value == null && key == MediaMetadataRetriever.METADATA_KEY_DURATION && info != null
                    ? String.valueOf(info.duration) : value;
        }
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
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _size INTEGER,"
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
        if (uri.getPath().contains("thumbnails")) {   // none kept: the picture itself is read
            return new MatrixCursor(projection);
        }
        return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // a file added again replaces its row
        Uri row = ContentUris.withAppendedId(uri, db.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE));
        org.robolectric.Shadows.shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(row, () -> {
            try {
                return new java.io.FileInputStream(values.getAsString("_data"));
            } catch (java.io.FileNotFoundException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        return row;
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
