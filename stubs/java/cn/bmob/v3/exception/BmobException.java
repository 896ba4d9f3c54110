/* Stand-in for the Bmob cloud SDK's BmobException: an error reported by the (here local) account
 * service, with the service's numeric error code. */
package cn.bmob.v3.exception;

public class BmobException extends Exception {

    /** Wrong password, or no user with that account (the callers show one text for both). */
    public static final int WRONG_LOGIN = 101;
    /** Same value: no user matches the account, email or phone given. */
    public static final int UNKNOWN_USER = 101;
    public static final int USERNAME_TAKEN = 202;
    public static final int EMAIL_TAKEN = 203;
    public static final int SMS_CODE_WRONG = 207;
    public static final int PHONE_TAKEN = 209;
    /** User name or password missing. */
    public static final int MISSING_FIELD = 304;
    /** Any other failure, e.g. no user logged in. */
    public static final int OTHER = 9015;

    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "BmobException(" + errorCode + "): " + getMessage();
    }
}
