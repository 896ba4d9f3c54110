/* Stand-in for the camera SDK's IchTryAgainException: no frame is ready yet (reply code 1); ask again. */
package com.evsalor.reliant.customer.exception;

public class IchTryAgainException extends Exception {
    public IchTryAgainException(String message) {
        super(message);
    }
}
