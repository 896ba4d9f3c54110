/*
 * Decides whether ThumbThread waits on a queued request or skips it.
 */
package com.ixdafen.thumb.queue;

public interface ThumbFilter<T> {
    boolean accept(T t);
}
