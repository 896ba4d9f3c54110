/* Stand-in for the camera SDK's IchStreamNotRunningException: no stream runs (reply code 2). */
package com.evsalor.reliant.customer.exception;

public class IchStreamNotRunningException extends Exception {
    public IchStreamNotRunningException(String message) {
        super(message);
    }
}
