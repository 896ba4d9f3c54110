/*
 * Resolves the app's storage directories from a Context into public static strings that other code
 * reads. initPaths must run before those fields are used, because each one stays null until then.
 * The app-specific paths may also stay null afterwards. Only the public DCIM/Camera folder is
 * created explicitly, with mkdirs.
 */
package com.ixdafen.rxdrone.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static String cachePath = null;
    public static String recordPath = null;
    public static String musicPath = null;
    public static String cameraPath = null;
    public static String rxDronePath = null;
    public static String picturesPath = null;
    public static String publicPicturesPath = null;
    public static String crashPath = null;
    public static String detePath = null;

    /**
     * The read and write external-storage permission names, kept together as one array.
     */
    public static String[] storagePermissions = {
    "android.permission.READ_EXTERNAL_STORAGE",
    "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static void initPaths(Context context){
        // getExternalFilesDir returns null when shared storage is unavailable; the matching path
        // then stays null.
        File musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        musicPath = musicDir != null ? musicDir.getPath() : null;

        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        picturesPath = picturesDir != null ? picturesDir.getPath() : null;

        File crashDir = context.getExternalFilesDir("Crash");
        crashPath = crashDir != null ? crashDir.getPath() : null;
        
        File deteDir = context.getExternalFilesDir("Dete");
        detePath = deteDir != null ? deteDir.getPath() : null;

        File rxdroneDir = context.getExternalFilesDir("RxDrone");
        rxDronePath = rxdroneDir != null ? rxdroneDir.getPath() : null;

        File recordDir = context.getExternalFilesDir("Record");
        recordPath = recordDir != null ? recordDir.getPath() : null;

        // The same null rule applies to the external cache directory.
        File cacheDir = context.getExternalCacheDir();
        cachePath = cacheDir != null ? cacheDir.getPath() : null;

        File cameraDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        // Appends the Camera subfolder to the public DCIM directory path, using the platform
        // separator.
        cameraPath = cameraDir.getPath() + File.separator + "Camera";
        // mkdirs also creates any missing parents. Its boolean result is not checked, so
        // cameraPath stays set whether the folder already existed or could not be created.
        new File(cameraPath).mkdirs();

        File picsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        publicPicturesPath = picsDir.getPath();

    }


}
