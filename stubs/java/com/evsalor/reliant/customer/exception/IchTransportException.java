/* Stand-in for the camera SDK's IchTransportException: the connection to the camera failed, or the
 * camera answered a request with an error reply (see ICatchPancamSession for the codes). */
package com.evsalor.reliant.customer.exception;

public class IchTransportException extends Exception {
    /** Code of the camera's ERR reply, or -1 for a connection failure. */
    private final int errorCode;

    public IchTransportException(String message) {
        this(-1, message);
    }

    public IchTransportException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
