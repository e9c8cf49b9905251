package app.shared.core.util;

public class HashUtils {

    /** The first eight bytes of a hash as a long (big-endian); shorter input is zero-filled. */
    public static long toLong(byte[] hash) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (i < hash.length ? (hash[i] & 0xFF) : 0);
        }
        return value;
    }
}
