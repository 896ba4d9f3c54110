/*
 * Gathers songs for the app in two ways and queues files for the system media scanner.
 * loadSongsFromMediaStore checks the storage permission, reads MediaStore audio rows, keeps .mp3
 * entries over 50,000 bytes and splits "artist-title" titles. loadSongsFromFiles lists the app's
 * music folder and reads each file's duration and artist with MediaMetadataRetriever, keeping .mp3
 * files longer than 5 seconds. The scanner callbacks walk the index-paired paths and mimeTypes
 * arrays, which must be set before the connection is made, and reset them after the last scan
 * completes. One instance is shared through getInstance.
 */
package com.ixdafen.rxdrone.util.media;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类MusicScanner的实现描述： 更新媒体库， 把需要扫描的文件添加到MediaStore 里，系统会自动更新
 */
public class MusicScanner implements MediaScannerConnection.MediaScannerConnectionClient, ActivityCallback {

    /**
     * Stays null, like context, when the constructor gets a null context.
     */
    private MediaScannerConnection mediaScanner = null;
    private String[] paths;
    private String[] mimeTypes;
    /**
     * Counts onScanCompleted calls for the current batch; it goes back to 0 once it reaches
     * paths.length.
     */
    private int completedCount = 0;
    static MusicScanner instance;
    Context context;

    public MusicScanner(Context applicationContext) {
        if (applicationContext != null) {
            context = applicationContext;
            mediaScanner = new MediaScannerConnection(applicationContext, this);
        }

    }

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized MusicScanner getInstance(Context context) {
        if (instance == null) {
            instance = new MusicScanner(context);
        }
        return instance;
    }

    public List<Song> loadSongsFromMediaStore(Context activity) {
        // A size in bytes, compared with the SIZE column, not a duration.
        int minLength = 50 * 1000;
        List<Song> songs = new ArrayList<>();


        int permissionState_READ_AUDIO_EXTERNAL_STORAGE = PackageManager.PERMISSION_DENIED;

        // From API 33 audio access is checked with READ_MEDIA_AUDIO; on API 23 to 32
        // WRITE_EXTERNAL_STORAGE is checked; below 23 no runtime check is made. Without the
        // permission an empty list is returned before any query.
        if (Build.VERSION.SDK_INT >= 33) {
            permissionState_READ_AUDIO_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(MainApplication.getInstance().getApplicationContext(),
                    android.Manifest.permission.READ_MEDIA_AUDIO);
            if (permissionState_READ_AUDIO_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED)
                return songs;
        } else {
            // 检查当前Android版本是否大于23 6.0
            if (Build.VERSION.SDK_INT >= 23) {

                permissionState_READ_AUDIO_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(MainApplication.getInstance().getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionState_READ_AUDIO_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED)
                    return songs;
            }
        }
        ContentResolver resolver = activity.getContentResolver();
        // No selection is passed, so every audio row comes back; IS_MUSIC is only the sort order,
        // and rows are filtered by name and size below.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, MediaStore.Audio.Media.IS_MUSIC);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Song audio = new Song();
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                audio.title = title;

                audio.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                audio.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                audio.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                audio.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                audio.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                // Each row with a positive album id costs one more query on the albums table.
                audio.albumArt = getAlbumArtPath(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                // Example: a 3,000,000-byte "song.mp3" is kept, while a 40,000-byte "ring.mp3" or
                // any "song.m4a" is skipped.
                if (audio.displayName != null && audio.size > minLength
                        && (audio.displayName.endsWith(".mp3") || audio.displayName.endsWith(".MP3"))) {

                    // The title is split on every dash: "Artist-Song" gives artist "Artist" and
                    // title "Song", "A-B-C" keeps "B" as the title, "-Song" gives an empty artist,
                    // and "Song-" has its trailing empty part dropped, so tm has one element and
                    // the title stays "Song".
                    if (audio.title.contains("-")) {
                        String[] tm = audio.title.split("-");
                        if (tm.length > 1) {
                            audio.artist = tm[0];
                            audio.title = tm[1];
                        } else if (tm.length > 0) {
                            audio.title = tm[0];
                        }
                    }
                    songs.add(audio);
                }
            }
            cursor.close();
        }
        return songs;
    }

    @Override
    public void onMediaScannerConnected() {
        // paths and mimeTypes are paired by index, so mimeTypes must be at least as long as paths.
        // Both are cleared once every queued scan has completed.
        for (int i = 0; i < paths.length; i++) {
            mediaScanner.scanFile(paths[i], mimeTypes[i]);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // When the count equals paths.length, the connection is closed and the state cleared so a
        // new batch can be queued.
        if (++completedCount == paths.length) {
            mediaScanner.disconnect();
            completedCount = 0;
            paths = null;
            mimeTypes = null;
        }
    }

    public List<Song> loadSongsFromFiles() {
        // In milliseconds, compared with the extracted duration, so files of 5 seconds or less are
        // dropped.
        int minLength = 5 * 1000;
        List<Song> songs = new ArrayList<>();
        List<FileInfo> musicFiles = LanguageUtil.listFiles(StoragePaths.musicPath);

        if (musicFiles.isEmpty()) {
            return songs;
        }

        for (int i = 0; i < musicFiles.size(); i++) {
            String ulp = musicFiles.get(i).getPath();
            File f = new File(ulp);
            // Listed entries that are gone or are directories are passed over without a retriever.
            if (ulp != null && f.exists() && f.isFile()) {
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                if (f.canRead()) {
                    try {
                        // The file is opened through a content URI from FileIoUtils instead of its
                        // raw path.
                        metadataRetriever.setDataSource(context, FileIoUtils.getFileUri(context, f));
                    } catch (Exception e) {
                        // The folder holds only the bundled songs, which the next start copies
                        // again, so an unreadable copy clears it.
                        releaseRetriever(metadataRetriever);
                        File rt = new File(StoragePaths.musicPath);
                        if (rt.exists()) {
                            FileIoUtils.deleteRecursive(rt);
                        }
                        // Songs read before the failing file are still returned, even though their
                        // folder has just been deleted.
                        return songs;
                    }
                } else {
                    // An unreadable file is skipped after its retriever is freed.
                    releaseRetriever(metadataRetriever);
                    continue;
                }


                Song audio = new Song();
                String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                audio.displayName = musicFiles.get(i).getName();
                // Only a lowercase ".mp3" is removed, so for "Track.MP3" the title stays unset,
                // although the file can still pass the extension check below.
                if (audio.displayName.contains(".mp3")) {
                    audio.title = audio.displayName.replace(".mp3", "");
                }
                audio.size = musicFiles.get(i).getSize();
                audio.artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                audio.path = musicFiles.get(i).getPath();

                if (durationStr != null && !durationStr.isEmpty()) {
                    // The duration is in milliseconds; for example "183000" becomes 183000, which
                    // passes the 5,000 threshold. A non-numeric value would make parseInt throw.
                    audio.duration = Integer.parseInt(durationStr);
                }
                if (audio.duration > minLength && (audio.displayName.endsWith(".mp3") || audio.displayName.endsWith(".MP3"))) {
                    songs.add(audio);
                }
                try {
                    metadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return songs;
    }

    /**
     * Frees a retriever on the early-exit paths and logs, rather than rethrows, any IOException
     * from release.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the album_art column for one album id; ids of 0 or below return null without a
     * query.
     */
    private static String getAlbumArtPath(int albumId) {
        if (albumId <= 0)
            return null;
        String mUriAlbums = "content://media/external/audio/albums";
        String[] projection = new String[]{"album_art"};
        Cursor cur = MainApplication.getInstance().getContentResolver().query(
                Uri.parse(mUriAlbums + "/" + Integer.toString(albumId)),
                projection, null, null, null);
        String albumArtPath = null;
        // Only the first column of the first row is read.
        if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
            cur.moveToNext();
            albumArtPath = cur.getString(0);
        }
        cur.close();
        return albumArtPath;
    }
}
