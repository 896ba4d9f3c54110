/*
 * Generic callback that delivers one value of type T to onValue.
 */
package com.ixdafen.callback2;

public interface ValueCallback<T> {
    void onValue(T value);
}
