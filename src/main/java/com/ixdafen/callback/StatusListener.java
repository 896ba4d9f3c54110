/*
 * Callback with start and stop notifications plus a string result or a string error.
 */
package com.ixdafen.callback;

public interface StatusListener {
    void onStart();
    void onResult(String result);
    void onError(String err);
    void onStop();
}
