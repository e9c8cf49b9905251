package lib.app.main.license;

/**
 * Decrypts the expiry of an enterprise licence. The licence server and its format can't be had
 * here, so no licence is decoded: decrypt always answers null, which the licence check treats as
 * a licence that can't be used.
 */
public class LicenseCrypto {

    public static byte[] decrypt(String data, String key) {
        return LicenseUtil.decrypt(data, key);
    }
}
