package lib.app.main.license;

/**
 * Reads the enterprise licence's expiry. The licence format is not reproduced here, so no
 * licence can be read: decrypt always answers null, which the licence check treats as an
 * incorrect licence.
 */
public class LicenseUtil {

    public static byte[] decrypt(String data, String key) {
        return null;
    }

    /** The licence's feature list; never read here (see above), so always null. */
    public static byte[] decryptFeatureList(String featureList, String fingerprint) {
        return null;
    }
}
