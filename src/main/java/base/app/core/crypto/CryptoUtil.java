package base.app.core.crypto;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Encoding and randomness for the key exchange, and the licence feature check.
 */
public class CryptoUtil {

    private static final SecureRandom random = new SecureRandom();

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    /** 16 random bytes in Base64; the server takes each nonce once. */
    public static String randomNonce() {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        return encodeBase64(nonce);
    }

    /**
     * Checks an enterprise licence's feature list against its fingerprint and gives the features.
     * Licences are signed with the licence issuer's key, which this build does not hold, so no
     * feature list verifies: the answer is always null and the licence check refuses.
     */
    public static byte[] verifyFeatures(String featureList, String fingerprint) {
        return null;
    }
}
