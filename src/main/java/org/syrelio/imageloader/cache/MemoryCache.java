/*
 * Keeps decoded bitmaps in an in-process LRU map keyed by string. The map's capacity and each
 * entry's weight are both measured in kilobytes, so eviction tracks bitmap memory rather than
 * entry count.
 */
package org.syrelio.imageloader.cache;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

public final class MemoryCache implements ICache<Bitmap> {

    private LruCache<String, Bitmap> cache;

    public MemoryCache() {
        /**
         * 使用最大可用内存值的1/8作为缓存的大小
         */
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Example: a 256 MB heap gives maxMemory 262144 KB and cacheSize 32768 KB.
        int cacheSize = maxMemory / 8;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // From KITKAT on, the allocation count is used, which can exceed getByteCount for
                // a reused bitmap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return bitmap.getAllocationByteCount() / 1024;
                }
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    @Override
    public long size() {
        return 0;
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public boolean put(String key, Bitmap data) {
        // Empty keys and null bitmaps are rejected with false, and the cache is left unchanged.
        if (TextUtils.isEmpty(key) || data == null) {
            return false;
        }
        cache.put(key, data);
        return true;
    }

    @Override
    public Bitmap remove(String key) {
        return cache.remove(key);
    }
}
