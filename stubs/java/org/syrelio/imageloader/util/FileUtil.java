/* Stand-in for the image-loader library (not served by Maven Central): file-type checks and
 * bitmap saving. */
package org.syrelio.imageloader.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public final class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /** Video types the local loader does not read a thumbnail from. */
    private static final String[] OTHER_VIDEO_EXTENSIONS = {".mkv", ".ts", ".flv", ".wmv", ".webm"};

    private FileUtil() {
    }

    public static boolean isVideoFile(String path) {
        if (isAviFile(path) || isMovFile(path)) {
            return true;
        }
        String p = lower(path);
        for (String ext : OTHER_VIDEO_EXTENSIONS) {
            if (p.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAviFile(String path) {
        return lower(path).endsWith(".avi");
    }

    /** QuickTime-family containers (.mov, .mp4, .m4v, .3gp), which the media retriever reads. */
    public static boolean isMovFile(String path) {
        String p = lower(path);
        return p.endsWith(".mov") || p.endsWith(".mp4") || p.endsWith(".m4v") || p.endsWith(".3gp");
    }

    /**
     * Saves bitmap to path, creating its folder: PNG for ".png", WEBP for ".webp", otherwise JPEG
     * at full quality.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null || path.isEmpty()) {
            return false;
        }
        String p = lower(path);
        Bitmap.CompressFormat format = p.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : p.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        return writeBitmap(bitmap, new File(path), format, 100);
    }

    /**
     * Compresses bitmap into a temporary file next to file, then renames it, so a file that exists
     * is always complete.
     */
    public static boolean writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        File tmp = new File(file.getPath() + ".tmp");
        boolean ok;
        try (OutputStream out = new FileOutputStream(tmp)) {
            ok = bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Llog.e(TAG, "write failed: " + file + ": " + e);
            ok = false;
        }
        if (ok && tmp.renameTo(file)) {
            return true;
        }
        tmp.delete();
        return false;
    }

    private static String lower(String path) {
        return path == null ? "" : path.toLowerCase(Locale.ROOT);
    }
}
