/*
 * Builds VideoConfig objects for the stream recorder from per-camera SharedPreferences, and works
 * out media durations. A camera type of 0 selects the front_view_info store and anything else
 * selects rear_view_info, with live and playback settings kept under separate key prefixes.
 * Duration lookups try MediaMetadataRetriever first. Only when that gives zero or less do they
 * fall back: the seconds variant parses raw header bytes and the milliseconds variant queries
 * MediaStore.
 */
package com.ixdafen.rxdrone.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixdafen.media.recording.StreamRecorder.VideoConfig;
import com.ixdafen.rxdrone.bean.FileInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaUtils {

    /**
     * Reads format, frame rate and sample rate from the live_ or playback_ keys, using 0, 30 and
     * 8000 when a key is unset. The height argument is passed straight to setType, and looping is
     * always on.
     */
    private static VideoConfig createConfig(int type, boolean live, int height) {
        boolean front = type == 0;
        SharedPreferences preferences = front ? PrefsUtil.getPreferences("front_view_info") : PrefsUtil.getPreferences("rear_view_info");
        int videoFormat;
        int videoRate;
        int audioRate;
        if (live) {
            videoFormat = preferences.getInt("live_v_format", 0);
            videoRate = preferences.getInt("live_v_fps", 30);
            audioRate = preferences.getInt("live_a_sample", 8000);
        } else {
            videoFormat = preferences.getInt("playback_v_format", 0);
            videoRate = preferences.getInt("playback_v_fps", 30);
            audioRate = preferences.getInt("playback_a_sample", 8000);
        }
        VideoConfig config = VideoConfig.create();
        config.setFormat(videoFormat);
        config.setFrameRate(videoRate);
        config.setSampleRate(audioRate);
        config.setFrontCamera(front);
        config.setLive(live);
        config.setType(height);
        config.setLoop(true);
        return config;
    }

    /**
     * Live configs always get setType 1 through createDefaultConfig.
     */
    public static VideoConfig getLiveConfig(int type) {
        return createDefaultConfig(type,true);
    }

    /**
     * Returns whole seconds, or 0 when neither the retriever nor the header scan gives a positive
     * value.
     */
    public static int getDurationSeconds(String path) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            // A failure here is only logged, and the metadata read below still runs.
            metadataRetriever.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String title;
        int duration = 0;
        try {
            title = metadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(title) && TextUtils.isDigitsOnly(title)) {
                // The metadata value is in milliseconds and integer division truncates, so "61500"
                // gives 61.
                duration = Integer.parseInt(title) / 1000;
            }
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }
        finally {
            try {
                metadataRetriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Empty, non-digit or out-of-int-range values leave duration at 0, and that triggers the
        // header scan.
        if (duration <= 0) {
            duration = (int) parseDurationFromHeader(path);
        }
        return duration;
    }


    private static VideoConfig createDefaultConfig(int type,boolean live) {
        return createConfig(type, live,1);
    }

    public static VideoConfig getPlaybackConfig(FileInfo fileInfo) {
        boolean front;
        SharedPreferences preferences;
        // Unlike createConfig, the camera side comes from the file's camera type string, where "0"
        // in any case means front.
        if ("0".equalsIgnoreCase(fileInfo.getCameraType())) {
            front = true;
            preferences = PrefsUtil.getPreferences("front_view_info");
        } else {
            front = false;
            preferences = PrefsUtil.getPreferences("rear_view_info");
        }
        int videoFormat = preferences.getInt("playback_v_format", 0);
        int audioRate = preferences.getInt("playback_a_sample", 8000);
        VideoConfig config = VideoConfig.create();
        config.setFormat(videoFormat);
        config.setLoop(true);
        // Frame rate, type and surface size come from the file itself, not from preferences.
        config.setFrameRate(fileInfo.getFrameRate());
        config.setSampleRate(audioRate);
        config.setLive(false);
        config.setType(fileInfo.getType());
        config.setFrontCamera(front);
        config.setSurfaceWidth(fileInfo.getSurfaceWidth());
        config.setSurfaceHeight(fileInfo.getSurfaceHeight());
        return config;
    }

    /**
     * Reads the file in 1 KB chunks into a 300 KB buffer. As soon as the running total reaches at
     * least 30 KB, it decodes two little-endian 32-bit fields at byte offsets 32 and 48. Returns 0
     * if the file cannot be opened, ends first, or a read fails.
     */
    private static int parseDurationFromHeader(String path) {
        FileInputStream fileInputStream = null

                ;
        final int headerSize = 300 * 1024;
        final int scanSize = 299 * 1024;

        byte[] bytes = new byte[1024];
        byte[] header = new byte[headerSize];
        byte[] timescaleBytes = new byte[4];
        byte[] durationBytes = new byte[4];
        int position = 0;
        int len = 0;
        long seconds = 0;
        try {
            fileInputStream = new FileInputStream(path);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

        if (fileInputStream == null) {
            return (int) seconds;
        }
        while (true) {
            try {
                len = fileInputStream.read(bytes);
                if (len == -1) {
                    break;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                break;
            }
            // The copy is skipped once it would run past the buffer end, but parsing happens well
            // before that point.
            if ((position + len) <= headerSize) {
                System.arraycopy(bytes, 0, header, position, len);
            }
            // parse once at least 30 KB but less than the scan limit has been buffered
            if ((position + len) < scanSize && (position + len) >= 30 * 1024) {
                System.arraycopy(header, 32, timescaleBytes, 0, 4);
                System.arraycopy(header, 48, durationBytes, 0, 4);
                long duration = bytesToLong(durationBytes);
                long timescale = bytesToLong(timescaleBytes);
                if (timescale <= 0) {
                    seconds = 0;
                } else {
                    // Float arithmetic amounting to duration * timescale / 1,000,000. With
                    // timescale 1000 the divisor is 1000, so a duration of 5000 gives 5.
                    seconds = (long) Math.floor(duration / (1000000 / (float) timescale));
                }
                break;
            }

            position += len;
        }
        try {
            fileInputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return (int) seconds;
    }

    /**
     * byte convert to long
     *
     * @return long
     */
    private static long bytesToLong(byte[] data) {
        if (data == null)
            throw new IllegalArgumentException("byte array is null!");
        if (data.length > 8)
            throw new IllegalArgumentException("byte array size > 8 !");
        long r = 0;
        // Treats data[0] as the least significant byte, because iterating from the end shifts
        // earlier bytes in last. For example, {0x10, 0x27, 0, 0} becomes 0x2710, which is 10000.
        for (int i = data.length - 1; i >= 0; i--) {
            r <<= 8;
            // Masking with 0xff stops negative bytes from sign-extending over the higher bits.
            r |= (data[i] & 0x00ff);
        }
        return r;
    }

    /**
     * Returns milliseconds from the retriever and falls back to MediaStore when that gives zero or
     * less. Any exception thrown by the fallback is swallowed, and the last value, 0 or less, is
     * returned.
     */
    public static long getDurationMillis(Context context, String path){
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String title;
        long duration = 0;
        try {
            title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(title) && TextUtils.isDigitsOnly(title)) {
                // Values above the int range throw NumberFormatException, which is caught and
                // leaves 0.
                duration = Integer.parseInt(title);
            }
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }
        finally {
            try {
                metadataRetriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try{

                duration = duration <= 0 ? queryDurationFromMediaStore(context,path) : duration;

        }catch (Exception e){
            // lookup failed, duration stays zero
        }
        return duration;
    }

    /**
     * Reads the same live_v_format key that createConfig uses for live configs, from the same
     * per-camera store.
     */
    public static int getLiveFormat(int type){
        boolean front = type == 0;
        SharedPreferences preferences = front ? PrefsUtil.getPreferences("front_view_info") : PrefsUtil.getPreferences("rear_view_info");
        return preferences.getInt("live_v_format", 0);

    }

    /**
     * Looks up the MediaStore video whose DATA column equals the path and returns the DURATION of
     * the first row. The cursor is closed on every exit from the try block.
     */
    public static long queryDurationFromMediaStore(Context context,String path){

        ContentResolver contentResolver = context.getContentResolver();
        Cursor videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.MIME_TYPE},
                MediaStore.Audio.Media.DATA + "=? ",new String[]{path}, null);
        // A null cursor gives 0.
        if (videoCursor != null)
        {
            try {
                // With no matching row the cursor reads below throw, and getDurationMillis catches
                // that.
                videoCursor.moveToFirst();
                long id = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                long duration = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                return duration;
            } finally {
                videoCursor.close();
            }
        }
        return 0;
    }
}
