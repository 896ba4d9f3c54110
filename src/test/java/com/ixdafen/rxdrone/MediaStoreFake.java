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
import android.os.Environment;
import android.provider.MediaStore;

import com.drew.imaging.FileType;
import com.drew.imaging.FileTypeDetector;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.mp4.Mp4Directory;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The phone's media side, which Robolectric lacks, as the start (AppRunner) and the tests set it
 * up with {@link #install()}: the media store (the images, video and audio tables of
 * content://media/external/..., in an in-memory SQLite database, a row a file that reads as the
 * file; as on a phone, deleting a row deletes its file), the public folders inside the storage root, where the file provider's paths
 * look, and the media's lengths, which the player, the retriever and the scanner read from the
 * file as the phone's parsers do (a WAV's header, an MP3's frames, an MP4's movie header; a file
 * with none has no length, and the player refuses it), unless a test gave it its own. The media
 * scanner ({@link Scanner}) and the retriever's lengths ({@link Retriever}) are shadows, registered
 * in robolectric.properties. {@link #add} registers a file made for a test; {@link #putSongs}
 * puts songs in the phone's Music folder.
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
        ShadowMediaPlayer.setMediaInfoProvider(MediaStoreFake::mediaInfo);
        return Robolectric.setupContentProvider(MediaStoreFake.class, "media");
    }

    /**
     * Puts songs on the phone, as a user copies them to its Music folder, where the phone's media
     * scanner adds them to the store.
     */
    public static void putSongs(File... songs) throws IOException {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        String[] paths = new String[songs.length];
        for (int i = 0; i < songs.length; i++) {
            paths[i] = Files.copy(songs[i].toPath(), new File(music, songs[i].getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING).toString();
        }
        MediaScannerConnection.scanFile(org.robolectric.RuntimeEnvironment.getApplication(), paths, null, null);
    }

    /** What the phone's parsers read from a medium: its length (ms; null: none) and a song's tags. */
    private static class Medium {
        Long duration;
        String title;
        String artist;
    }

    private static final java.util.logging.Logger PARSER_LOG = java.util.logging.Logger.getLogger("org.jaudiotagger");

    static {
        PARSER_LOG.setLevel(java.util.logging.Level.OFF);   // a line for each chunk it reads
    }

    private static Medium read(File file) {
        Medium medium = new Medium();
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            FileType type = FileTypeDetector.detectFileType((BufferedInputStream) in);
            if (type == FileType.Wav || type == FileType.Mp3) {
                AudioFile audio = AudioFileIO.readAs(file, type.getCommonExtension());
                medium.duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
                Tag tag = audio.getTag();
                if (tag != null && !tag.getFirst(FieldKey.TITLE).isEmpty()) {
                    medium.title = tag.getFirst(FieldKey.TITLE);
                }
                if (tag != null && !tag.getFirst(FieldKey.ARTIST).isEmpty()) {
                    medium.artist = tag.getFirst(FieldKey.ARTIST);
                }
            } else if (type == FileType.Mp4) {
                Mp4Directory movie = ImageMetadataReader.readMetadata(file).getFirstDirectoryOfType(Mp4Directory.class);
                if (movie != null && movie.containsTag(Mp4Directory.TAG_DURATION)
                        && movie.getLong(Mp4Directory.TAG_TIME_SCALE) > 0) {
                    medium.duration = movie.getLong(Mp4Directory.TAG_DURATION) * 1000
                            / movie.getLong(Mp4Directory.TAG_TIME_SCALE);
                }
            }
        } catch (Exception e) {
            // unreadable: no length
        }
        return medium;
    }

    /**
     * The player's view of a source (a path, or a file:, content:, android.resource: or http: uri):
     * the file's length, or null when it has none (the player then refuses it). A live stream
     * (rtsp: and the like) has no file and plays on.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String name = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
        Uri uri = Uri.parse(name);
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        File file;
        try {
            if (uri.getScheme() == null || uri.getScheme().equals("file")) {
                file = new File(uri.getScheme() == null ? name : uri.getPath());
            } else if (uri.getScheme().equals("content") && !MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                // the app's file provider, whose files Robolectric's resolver cannot open
                java.lang.reflect.Method paths = androidx.core.content.FileProvider.class
                        .getDeclaredMethod("getPathStrategy", Context.class, String.class);
                paths.setAccessible(true);
                Object strategy = paths.invoke(null, app, uri.getAuthority());
                java.lang.reflect.Method fileFor = strategy.getClass().getMethod("getFileForUri", Uri.class);
                fileFor.setAccessible(true);
                file = (File) fileFor.invoke(strategy, uri);
            } else if (name.matches("(content|android\\.resource|https?)://.*")) {
                file = File.createTempFile("media", null);
                file.deleteOnExit();
                try (InputStream in = name.startsWith("http") ? new java.net.URL(name).openStream()
                        : name.startsWith("content") ? app.getContentResolver().openInputStream(uri)
                        : app.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()))) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } else {
                ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(0, 0);
                live.events.clear();   // no end: its one event lies beyond any run
                live.scheduleEventAtOffset(Integer.MAX_VALUE, (player, shadow) -> { });
                return live;
            }
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            return null;
        }
        Long duration = read(file).duration;
        return duration == null ? null : new ShadowMediaPlayer.MediaInfo(duration.intValue(), 0);
    }

    /**
     * The phone's media scanner: a scanned photo, video or song gets its row in the media store
     * (a song's title, artist and length from the file). A file it cannot add (no store
     * installed, or a scan after the test) is left out, and the app's callback gets no uri.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i]);
                String mime = mimeTypes != null && mimeTypes[i] != null ? mimeTypes[i]
                        : java.net.URLConnection.guessContentTypeFromName(file.getName());
                boolean video = mime != null && mime.startsWith("video");
                Uri uri = null;
                try {
                    if (mime != null && mime.startsWith("audio")) {
                        uri = addSong(file, mime);
                    } else {
                        ShadowMediaPlayer.MediaInfo info = ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(paths[i]));
                        uri = add(file, file.lastModified(), video && info != null ? info.duration : -1, video);
                    }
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

    /** Adds a file taken at the given time (ms); duration in ms for videos (negative: none). */
    public static Uri add(File file, long takenMillis, long durationMillis, boolean video) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("date_modified", takenMillis / 1000);
        values.put("width", 64);
        values.put("height", 48);
        if (durationMillis >= 0) {
            values.put("duration", durationMillis);
        }
        file.setLastModified(takenMillis);
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * A song's row: title and artist from its tags (else its name and "<unknown>", as the phone
     * has them), size and length from the file; all in one album, which has no art.
     */
    private static Uri addSong(File file, String mime) {
        Medium song = read(file);
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", song.title != null ? song.title : name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("artist", song.artist != null ? song.artist : MediaStore.UNKNOWN_STRING);
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("duration", song.duration);
        values.put("mime_type", mime);
        values.put("album_id", 1);
        values.put("is_music", 1);
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _size INTEGER,"
                    + " date_modified INTEGER, date_added INTEGER, width INTEGER, height INTEGER,"
                    + " duration INTEGER, title TEXT, _display_name TEXT, description TEXT, mime_type TEXT,"
                    + " artist TEXT, album_id INTEGER, is_music INTEGER)");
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
        // no thumbnails kept (the picture itself is read), and no album art
        if (uri.getPath().contains("thumbnails") || uri.getPath().contains("/audio/albums")) {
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
