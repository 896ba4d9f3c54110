/*
 * Receives raw byte data or an error code with its message; ProtocolBase's UdpClient receiver
 * implements it.
 */
package com.ixdafen.callback2;

public interface DataCallback {
    void onData(byte[] data);

    void onError(int errorCode, String errorMessage);
}
