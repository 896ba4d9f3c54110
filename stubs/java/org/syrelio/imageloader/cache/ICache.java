/* Stand-in for the image-loader library (not served by Maven Central): the cache contract shared
 * by the memory and disk caches. */
package org.syrelio.imageloader.cache;

public interface ICache<T> {

    /** Drops every entry. */
    void clear();

    /** Size of the stored entries in bytes (0 where a cache does not track it). */
    long size();

    /** The entry stored under key, or null. */
    T get(String key);

    /** Stores data under key; false when nothing was stored. */
    boolean put(String key, T data);

    /** Removes the entry stored under key and returns it, or null. */
    T remove(String key);
}
