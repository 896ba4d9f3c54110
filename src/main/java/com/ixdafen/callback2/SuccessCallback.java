/*
 * Generic callback that delivers one value of type T to onSuccess.
 */
package com.ixdafen.callback2;

public interface SuccessCallback<T> {
    void onSuccess(T data);
}
