/*
 * Typed callbacks for start, data with a byte buffer, and error messages.
 */
package com.ixdafen.thumb.queue;

public interface ThumbListener<T> {
    void onStart();
    void onData(T data, byte[] buffer);
    void onError(String msg);
}
