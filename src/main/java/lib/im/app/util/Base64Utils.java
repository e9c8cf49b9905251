/*
 * Converts byte arrays to and from Base64 text with Android's Base64 codec.
 */
package lib.im.app.util;

import android.util.Base64;

public class Base64Utils {

    /** Standard Base64 with padding, on one line. */
    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Android's decoder throws IllegalArgumentException when the padding is wrong.
     */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
