package common.app.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes a password before it leaves the device: the server only ever sees (and compares) this
 * form, never the password typed.
 */
public class PasswordEncoder {

    /** The SHA-256 of the password's UTF-8 bytes, in lower-case hex. */
    public static String encode(String password) {
        try {
            byte[]        digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex    = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    /** The two-step password is encoded as any other password. */
    public static String encodeTwoStepPassword(String password) {
        return encode(password);
    }

    /** The secondary password is encoded as any other password. */
    public static String encodeSecondaryPassword(String password) {
        return encode(password);
    }
}
