package base.app.core.util;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Checks a phone number as typed in two fields: the country calling code and the national number.
 */
public class PhoneNumberValidator {

    /**
     * True when the number is a valid number of the country the calling code names, by
     * libphonenumber's metadata. countryCode is the digits of the calling code, with or
     * without a leading "+" (e.g. "86" or "+86").
     */
    public static boolean isValid(String phoneNumber, String countryCode) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(countryCode)) {
            return false;
        }
        String code = countryCode.startsWith("+") ? countryCode.substring(1) : countryCode;
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber number = util.parse("+" + code + phoneNumber, null);
            return util.isValidNumber(number);
        } catch (NumberParseException e) {
            return false;
        }
    }

    /** True for "+", a country calling code and a number that is valid there. */
    public static boolean isValidFormat(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.isValidNumber(util.parse(phoneNumber, null));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /** The same as {@link #isValid(String, String)}. */
    public static boolean isMatch(String phoneNumber, String countryCode) {
        return isValid(phoneNumber, countryCode);
    }
}
