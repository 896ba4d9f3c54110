package com.ixdafen.rxdrone.util;

import java.util.regex.Pattern;

/**
 * Checks of account form fields.
 */
public final class FormValidator {

    /**
     * Mainland China mobile number, the one kind the SMS login accepts: 11 digits starting with
     * 13 to 19.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final int MIN_PASSWORD_LENGTH = 8;

    private FormValidator() {
    }

    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return isPhone(text);
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * At least 8 characters, none of them white space.
     */
    public static boolean isValidPassword(String text) {
        return text != null && text.length() >= MIN_PASSWORD_LENGTH && !text.matches(".*\\s.*");
    }
}
