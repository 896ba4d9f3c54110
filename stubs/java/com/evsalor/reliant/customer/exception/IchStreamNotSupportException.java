/* Stand-in for the camera SDK's IchStreamNotSupportException: the camera cannot stream the requested format (reply code 3). */
package com.evsalor.reliant.customer.exception;

public class IchStreamNotSupportException extends Exception {
    public IchStreamNotSupportException(String message) {
        super(message);
    }
}
