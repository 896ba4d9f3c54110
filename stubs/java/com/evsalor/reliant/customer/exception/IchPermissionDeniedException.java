/* Stand-in for the camera SDK's IchPermissionDeniedException: the camera refuses the operation. */
package com.evsalor.reliant.customer.exception;

public class IchPermissionDeniedException extends Exception {
    public IchPermissionDeniedException(String message) {
        super(message);
    }
}
