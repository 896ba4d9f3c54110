/* Stand-in for the image-loader library (not served by Maven Central): the disk cache. Bitmaps
 * are kept as files in a directory under the app's cache dir, named by the MD5 of their key. */
package org.syrelio.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.syrelio.imageloader.util.FileUtil;

public final class DiskCache implements ICache<Bitmap> {
    private static final String DIR_NAME = "imageloader";

    private final File dir;

    public DiskCache(Context context) {
        dir = new File(context.getCacheDir(), DIR_NAME);
    }

    @Override
    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    public long size() {
        long total = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                total += f.length();
            }
        }
        return total;
    }

    @Override
    public Bitmap get(String key) {
        File file = fileFor(key);
        return file != null && file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Bitmaps with alpha are stored as PNG, others as JPEG.
     */
    @Override
    public boolean put(String key, Bitmap data) {
        File file = fileFor(key);
        if (file == null || data == null || data.isRecycled()) {
            return false;
        }
        return data.hasAlpha()
                ? FileUtil.writeBitmap(data, file, Bitmap.CompressFormat.PNG, 100)
                : FileUtil.writeBitmap(data, file, Bitmap.CompressFormat.JPEG, 90);
    }

    @Override
    public Bitmap remove(String key) {
        Bitmap old = get(key);
        File file = fileFor(key);
        if (file != null) {
            file.delete();
        }
        return old;
    }

    /** The cache file of key: the hex MD5 of the key, so any key gives a safe file name. */
    private File fileFor(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                name.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
