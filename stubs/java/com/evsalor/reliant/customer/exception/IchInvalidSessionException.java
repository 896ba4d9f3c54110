/* Stand-in for the camera SDK's IchInvalidSessionException: the session was never prepared or is already destroyed. */
package com.evsalor.reliant.customer.exception;

public class IchInvalidSessionException extends Exception {
    public IchInvalidSessionException(String message) {
        super(message);
    }
}
