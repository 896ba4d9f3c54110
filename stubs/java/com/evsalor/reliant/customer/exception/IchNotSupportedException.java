/* Stand-in for the camera SDK's IchNotSupportedException: the camera does not offer the operation. */
package com.evsalor.reliant.customer.exception;

public class IchNotSupportedException extends Exception {
    public IchNotSupportedException(String message) {
        super(message);
    }
}
