package com.beltadex.ant.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks on what a user types as login name and password.
 */
public class EmailFormatter {

    /** Digits, optionally after a "+", with the spaces and dashes people type in numbers. */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^\\+?[0-9][0-9 \\-]{4,19}$");

    /** Letters or digits or the symbols on a keyboard, 6 to 16 of them, no spaces. */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

    /** True when the text is a phone number rather than an email address or a user name. */
    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE_NUMBER.matcher(text.trim()).matches();
    }

    /**
     * True for a password the server accepts: 6 to 16 printable ASCII characters (letters,
     * digits, symbols) with at least one letter and one digit.
     */
    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password) || !PASSWORD.matcher(password).matches()) {
            return false;
        }
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLetter(c)) {
                hasLetter = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            }
        }
        return hasLetter && hasDigit;
    }

    /** True for an email address: something, "@", and a domain with a dot. */
    public static boolean isValid(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** The address as shown on screen: all but the first two characters of the name hidden. */
    public static String format(String email) {
        if (TextUtils.isEmpty(email) || email.indexOf('@') < 0) {
            return email;
        }
        int at = email.indexOf('@');
        String name = email.substring(0, at);
        String shown = name.length() <= 2 ? name : name.substring(0, 2) + "***";
        return shown + email.substring(at);
    }
}
