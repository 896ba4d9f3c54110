package com.ixdafen.rxdrone.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MotionEvent;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.ui.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's general helpers: language, storage sizes, local media lists and file names, bitmap
 * files, screen sizes, device URLs and small numeric conversions.
 */
public class LanguageUtil {

    private static final String TAG = "LanguageUtil";

    /**
     * Frame type returned by getFrameType for a frame a decoder can start from.
     */
    public static final int KEY_FRAME = 0xA1A1;

    /**
     * Stored "language_code" values ("-1" follows the system), the matching LocaleUtils names
     * and locales.
     */
    private static final String[] CODES = {"1", "2", "3", "4", "5", "6", "7", "8", "11", "15", "23"};
    private static final String[] NAMES = {"zh-Hans", "zh-Hant", "ja", "ko", "en", "fr", "de", "it", "es", "pl", "fa"};
    private static final Locale[] LOCALES = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
            Locale.JAPAN, Locale.KOREA, Locale.US, Locale.FRANCE, Locale.GERMANY, Locale.ITALY,
            new Locale("es", "ES"), new Locale("pl", "PL"), new Locale("fa", "IR")};

    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".mov", ".avi", ".3gp", ".mkv", ".ts"};

    private static long lastClickTime;

    // ---------------------------------------------------------------- language

    /**
     * Applies a stored language code to the context through LocaleUtils, which also saves it for
     * the next launch. "-1" and unknown codes follow the system.
     */
    public static void applyLanguage(Context context, String code) {
        int i = indexOf(code);
        LocaleUtils.setLanguage(context, i < 0 ? "system" : NAMES[i]);
    }

    public static void setLanguage(Context context, String code) {
        applyLanguage(context, code);
    }

    public static void changeLanguage(Context context, String code) {
        applyLanguage(context, code);
    }

    /**
     * The locale of a stored language code; "-1" and unknown codes give the system locale.
     */
    public static Locale toLocale(String code) {
        int i = indexOf(code);
        return i < 0 ? getLocale() : LOCALES[i];
    }

    /**
     * The system's locale, whatever language the app shows.
     */
    @SuppressWarnings("deprecation")
    public static Locale getLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !config.getLocales().isEmpty()) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    public static Locale getCurrentLocale() {
        return getLocale();
    }

    private static int indexOf(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- storage

    /**
     * Free bytes on shared storage, where photos and videos are saved.
     */
    public static long getAvailableStorage() {
        try {
            return new StatFs(ActivityCallback.STORAGE_ROOT).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getTotalStorage() {
        try {
            return new StatFs(ActivityCallback.STORAGE_ROOT).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Used and total shared storage, e.g. "12.3 GB / 64.0 GB".
     */
    public static CharSequence getStorageInfo(Context context) {
        long total = getTotalStorage();
        long used = total - getAvailableStorage();
        return Formatter.formatFileSize(context, used) + " / " + Formatter.formatFileSize(context, total);
    }

    /**
     * Whole KB below 1 MB ("0KB", "512KB"), else MB or GB with two decimals ("3.25MB").
     */
    public static String formatSize(long size) {
        if (size < 1024L * 1024) {
            return (size / 1024) + "KB";
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * Bytes of all files under file; 0 for a missing file.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Adds to result (a new list when null) the files under STORAGE_ROOT/rootName/dirName whose
     * name ends with suffix. A null dirName means the "cache" folder, a null suffix any file.
     */
    public static List<File> getCacheFiles(String rootName, String dirName, String suffix, List<File> result) {
        if (result == null) {
            result = new ArrayList<>();
        }
        File root = new File(ActivityCallback.STORAGE_ROOT, rootName == null ? "" : rootName);
        collectFiles(new File(root, dirName == null ? "cache" : dirName), suffix, result);
        return result;
    }

    private static void collectFiles(File dir, String suffix, List<File> result) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, suffix, result);
            } else if (suffix == null || child.getName().endsWith(suffix)) {
                result.add(child);
            }
        }
    }

    public static List<String> toPathList(List<File> files) {
        List<String> paths = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Deletes a file or a whole folder.
     */
    public static boolean deleteFile(File file) {
        return file != null && FileIoUtils.deleteRecursive(file);
    }

    // ---------------------------------------------------------------- names and paths

    private static String timestamp(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * A new photo file name, e.g. "IMG_20240131_154501_123.jpg".
     */
    public static String generatePhotoName() {
        return "IMG_" + timestamp("yyyyMMdd_HHmmss_SSS", System.currentTimeMillis()) + ".jpg";
    }

    /**
     * A new recording file name carrying the recorder's type, e.g. "VID_20240131_154501_123_1.mp4".
     */
    public static String generateFileName(int type, String extension) {
        return "VID_" + timestamp("yyyyMMdd_HHmmss_SSS", System.currentTimeMillis()) + "_" + type + extension;
    }

    /**
     * Where the thumbnail of a device file with this name is cached.
     */
    public static String getThumbPath(String name) {
        return StoragePaths.cachePath + File.separator + "thumb" + File.separator + name + ".jpg";
    }

    public static String getLocalThumbPath(String name) {
        return getThumbPath(name);
    }

    /**
     * The file's name, or the last segment of its path when it has none.
     */
    public static String getFileName(FileInfo info) {
        if (!TextUtils.isEmpty(info.getName())) {
            return info.getName();
        }
        String path = info.getPath() == null ? "" : info.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getPhotoName(FileInfo info) {
        return getFileName(info);
    }

    /**
     * Path of a downloaded device file relative to the photo folder, starting with a separator.
     */
    public static String getLocalFileName(FileInfo info) {
        return File.separator + getFileName(info);
    }

    /**
     * Name of the local MP4 muxed from a device video: "/DCIM/VID_0001.MOV" gives "VID_0001.mp4".
     */
    public static String getMuxedName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".mp4";
    }

    /**
     * A non-empty file with a readable duration.
     */
    public static boolean isPlayable(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0 && MediaUtils.getDurationSeconds(path) > 0;
    }

    /**
     * Camera of a device media list path: 1 (rear) when the path names the rear or back camera,
     * else 0 (front).
     */
    public static int parseCameraType(String path) {
        String lower = path.toLowerCase(Locale.US);
        return lower.contains("rear") || lower.contains("back") ? 1 : 0;
    }

    private static boolean isVideoName(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : VIDEO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- local media lists

    /**
     * The files (not folders) in a folder as local entries (source 1); empty when it is missing.
     */
    public static List<FileInfo> listFiles(String dir) {
        List<FileInfo> list = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isFile()) {
                FileInfo info = new FileInfo();
                info.setName(file.getName());
                info.setPath(file.getAbsolutePath());
                info.setSize(file.length());
                info.setCreateTime(timestamp("yyyyMMddHHmmss", file.lastModified()));
                info.setVideo(isVideoName(file.getName()));
                info.setSource(1);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * The files of dir inside srcPath, or of srcPath itself when dir is empty.
     */
    public static List<FileInfo> loadFileList(String srcPath, String dir) {
        return listFiles(TextUtils.isEmpty(dir) ? srcPath : srcPath + File.separator + dir);
    }

    /**
     * The MediaStore videos in the camera folder.
     */
    public static List<FileInfo> loadVideoList(Context context) {
        return queryMedia(context, true);
    }

    /**
     * The MediaStore photos in the camera folder.
     */
    public static List<FileInfo> loadPhotoList(Context context) {
        return queryMedia(context, false);
    }

    private static List<FileInfo> queryMedia(Context context, boolean video) {
        List<FileInfo> list = new ArrayList<>();
        if (context == null || StoragePaths.cameraPath == null) {
            return list;
        }
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                video ? MediaStore.Video.VideoColumns.DURATION : MediaStore.MediaColumns._ID};
        String[] args = {StoragePaths.cameraPath + File.separator + "%"};
        try (Cursor cursor = context.getContentResolver().query(table, projection,
                MediaStore.MediaColumns.DATA + " LIKE ?", args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null) {
                    continue;
                }
                FileInfo info = new FileInfo();
                info.setUri(ContentUris.withAppendedId(table, cursor.getLong(0)));
                info.setPath(path);
                info.setName(new File(path).getName());
                info.setSize(cursor.getLong(2));
                info.setCreateTime(timestamp("yyyyMMddHHmmss", cursor.getLong(3) * 1000));
                info.setSurfaceWidth(cursor.getInt(4));
                info.setSurfaceHeight(cursor.getInt(5));
                info.setVideo(video);
                if (video) {
                    info.setDuration((int) (cursor.getLong(6) / 1000));
                }
                info.setSource(1);
                list.add(info);
            }
        } catch (RuntimeException e) {
            Logger.warning(TAG, "Media query failed: " + e.getMessage());
        }
        return list;
    }

    public static Uri getVideoContentUri(Context context, File file) {
        return getContentUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
    }

    public static Uri getImageContentUri(Context context, File file) {
        return getContentUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
    }

    public static Uri getAudioContentUri(Context context, File file) {
        return getContentUri(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file);
    }

    /**
     * The MediaStore row of the file in table, added when missing; null when the file does not
     * exist or the MediaStore refuses.
     */
    private static Uri getContentUri(Context context, Uri table, File file) {
        String path = file.getAbsolutePath();
        try {
            try (Cursor cursor = context.getContentResolver().query(table,
                    new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{path}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            }
            if (!file.exists()) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            return context.getContentResolver().insert(table, values);
        } catch (RuntimeException e) {
            Logger.warning(TAG, "No media uri for " + path + ": " + e.getMessage());
            return null;
        }
    }

    // ---------------------------------------------------------------- bitmaps

    /**
     * Saves the bitmap (PNG for a ".png" path, else JPEG) and creates missing parent folders.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Logger.warning(TAG, "Save bitmap failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Saves a photo at path (or as name inside path when path is a folder); each caller hands it
     * to the media scanner itself.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String path, String name, int quality) {
        File file = new File(path);
        if (file.isDirectory()) {
            file = new File(file, name);
        }
        return saveBitmap(bitmap, file.getPath(), quality);
    }

    // ---------------------------------------------------------------- screen

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, int dp) {
        return GeometryUtils.dpToPx(context, dp);
    }

    /**
     * The live picture's surface size, {width, height}: the app's screen size.
     */
    public static int[] getSurfaceSize() {
        MainApplication app = MainApplication.getInstance();
        return new int[]{app.screenWidth, app.screenHeight};
    }

    /**
     * A landscape video size for a surface: same aspect, at most 1920x1080, both sides multiples
     * of 16. An unusable surface gives 1280x720.
     */
    public static int[] calculateVideoSize(int[] surface) {
        if (surface == null || surface.length < 2 || surface[0] <= 0 || surface[1] <= 0) {
            return new int[]{1280, 720};
        }
        int width = Math.max(surface[0], surface[1]);
        int height = Math.min(surface[0], surface[1]);
        double scale = Math.min(1.0, Math.min(1920.0 / width, 1080.0 / height));
        int w = Math.max(16, (int) (width * scale) / 16 * 16);
        int h = Math.max(16, (int) (height * scale) / 16 * 16);
        return new int[]{w, h};
    }

    // ---------------------------------------------------------------- network

    /**
     * "http://host:port/path"; a leading "/" of path is not doubled.
     */
    public static String buildUrl(String host, int port, String path) {
        String p = path == null ? "" : path;
        return "http://" + host + ":" + port + (p.startsWith("/") ? "" : "/") + p;
    }

    public static String buildHttpUrl(String host, int port, String path) {
        return buildUrl(host, port, path);
    }

    /**
     * The RTSP address of the connected device's live stream (default RTSP port).
     */
    public static String getStreamUrl() {
        return "rtsp://" + DeviceClientHolder.getClient().getAddress() + ":554/";
    }

    /**
     * The phone's own Wi-Fi address as a dotted quad; "0.0.0.0" without Wi-Fi.
     */
    public static String getIpAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return WifiHelper.formatIp(info == null ? 0 : info.getIpAddress());
    }

    /**
     * True when the previous accepted click was less than interval ms ago; such clicks are not
     * recorded, so a steady stream of taps is accepted once per interval.
     */
    public static synchronized boolean isFastClick(int interval) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // ---------------------------------------------------------------- numbers

    /**
     * Scales a stick value (0-255, centre 128) around the centre by sensitivity / 10 and clamps
     * it: sensitivity 10 keeps the value, 5 halves its distance from the centre.
     */
    public static byte toChannelByte(int value, double sensitivity) {
        long scaled = Math.round((value - 128) * sensitivity / 10.0 + 128);
        return (byte) Math.max(0, Math.min(255, scaled));
    }

    public static double pixelDistance(int x1, int y1, int x2, int y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }

    public static double delta(double a, double b) {
        return Math.abs(a - b);
    }

    /** Distance in pixels of the first finger from the screen's centre. */
    public static double distanceFromScreenCenter(android.view.MotionEvent event) {
        return Math.hypot(event.getRawX() - MainApplication.screenWidth / 2.0,
                event.getRawY() - MainApplication.screenHeight / 2.0);
    }

    /** A new photo file name starting with prefix, e.g. "pano_num_20240131_154501_123.jpg". */
    public static String createFileName(String prefix) {
        return prefix + "_" + timestamp("yyyyMMdd_HHmmss_SSS", System.currentTimeMillis()) + ".jpg";
    }

    /**
     * KEY_FRAME when the first H.264 NAL unit of an Annex B frame is an SPS or IDR slice, else
     * that unit's type; -1 without a start code.
     */
    public static int getFrameType(byte[] frame) {
        if (frame == null) {
            return -1;
        }
        int limit = Math.min(frame.length - 1, 64);
        for (int i = 2; i < limit; i++) {
            if (frame[i] == 1 && frame[i - 1] == 0 && frame[i - 2] == 0) {
                int type = frame[i + 1] & 0x1F;
                return type == 5 || type == 7 ? KEY_FRAME : type;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- live picture

    /** Live stream resolutions by level: 0 SD, 1 HD, 2 full HD. */
    private static final int[][] RESOLUTIONS = {{640, 480}, {1280, 720}, {1920, 1080}};
    private static final String[] RESOLUTION_NAMES = {"640x480", "1280x720", "1920x1080"};
    private static final int[] RESOLUTION_ICONS = {R.mipmap.ic_resolution_sd, R.mipmap.ic_resolution_hd,
            R.mipmap.ic_resolution_fhd};
    /** SelectDialog settings: the RTSP stream's resolution and the live (recorded) one. */
    public static final int SELECT_RTSP = 0;
    public static final int SELECT_RECORD = 1;

    /** {width, height} of a resolution level; an unknown level gives HD. */
    public static int[] getResolution(int level) {
        return RESOLUTIONS[level >= 0 && level < RESOLUTIONS.length ? level : 1];
    }

    public static String[] getRtspResolutions() {
        return RESOLUTION_NAMES;
    }

    public static String[] getRecordResolutions() {
        return RESOLUTION_NAMES;
    }

    public static int getRtspResolutionLevel() {
        return PrefsUtil.getPrefs(MainApplication.getInstance()).getInt("rtsp_level", 1);
    }

    public static int getRecordResolutionLevel() {
        return PrefsUtil.getPrefs(MainApplication.getInstance()).getInt("record_level", 1);
    }

    /** The level the live stream is opened at. */
    public static int getResolutionIndex() {
        return getRecordResolutionLevel();
    }

    public static int getResolutionIcon(int level) {
        return RESOLUTION_ICONS[level >= 0 && level < RESOLUTION_ICONS.length ? level : 1];
    }

    /** Keeps the level chosen for a setting (SELECT_RTSP or SELECT_RECORD); null keeps the old. */
    public static void saveSelection(int which, Integer level) {
        if (level != null) {
            PrefsUtil.putInt(MainApplication.getInstance(), which == SELECT_RTSP ? "rtsp_level" : "record_level", level);
        }
    }

    /**
     * Keeps the level as saveSelection does, then closes the live stream (the device's and the
     * app's end), so the caller's next startPreview opens it again at the new level.
     */
    public static void applySelection(int which, Integer level) {
        saveSelection(which, level);
        DeviceClientHolder.getClient().tryToCloseRTStream(
                MainApplication.getInstance().getAppSettings().getCameraType(), null);
        SpeechHelper.release();
    }

    /** The live stream's encoding as the device is asked for it: 0 JPEG frames, 1 H.264. */
    public static int getEncodeType() {
        return MainApplication.getInstance().getAppSettings().getVideoFormat();
    }

    /**
     * The zoom levels offered for the live picture, label to zoom factor; null while the app does
     * not zoom it (an RTSP player's picture).
     */
    public static Map<Integer, Integer> getLevelMap(boolean rtsp, boolean recording, int streamMode) {
        if (rtsp) {
            return null;
        }
        Map<Integer, Integer> levels = new LinkedHashMap<>();
        for (int zoom = 1; zoom <= 4; zoom++) {
            levels.put(zoom, zoom);
        }
        return levels;
    }

    /** Preference key of "the rear camera was on when it went offline" for the device. */
    public static String getRearCameraKey(MainApplication app) {
        return "rear_camera_" + DeviceClientHolder.getClient().getAddress();
    }

    // ---------------------------------------------------------------- touch

    /** Distance between the first two pointers, in pixels; 0 with one pointer. */
    public static double spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        return Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Horizontal position of the first pointer, in pixels. */
    public static double firstPointerX(MotionEvent event) {
        return event.getX(0);
    }

    /**
     * Direction of (x, y) seen from (centerX, centerY), in whole degrees 0-359: 0 to the right,
     * growing clockwise on the screen.
     */
    public static int angle(float x, float y, float centerX, float centerY) {
        int degrees = (int) Math.round(Math.toDegrees(Math.atan2(y - centerY, x - centerX)));
        return (degrees + 360) % 360;
    }

    /** A file name with the prefix and the time, e.g. "download_20240131_154501_123". */
    public static String createName(String prefix) {
        return prefix + "_" + timestamp("yyyyMMdd_HHmmss_SSS", System.currentTimeMillis());
    }

    /** A JPEG name with the prefix and a number that grows with every call. */
    public static synchronized String createNumberedName(String prefix) {
        return prefix + "_" + (++nameCounter) + "_" + System.currentTimeMillis() + ".jpg";
    }

    private static int nameCounter;
}
