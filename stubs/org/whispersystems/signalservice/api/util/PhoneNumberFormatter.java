// Stand-in for the messaging server's client library (signal-service-java): phone number helpers.
package org.whispersystems.signalservice.api.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Phone number helpers over libphonenumber.
 */
public class PhoneNumberFormatter {

    /** The country's name in the user's language, or "Unknown country" for no region. */
    public static String getRegionDisplayName(String regionCode) {
        return (regionCode == null || regionCode.equals("ZZ") || regionCode.equals(PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY))
               ? "Unknown country" : new Locale("", regionCode).getDisplayCountry(Locale.getDefault());
    }
}
