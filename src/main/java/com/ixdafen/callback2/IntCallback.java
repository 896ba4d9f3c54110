/*
 * Callback that hands back a single int result to the caller.
 */
package com.ixdafen.callback2;

public interface IntCallback {
    void onResult(int result);
}
