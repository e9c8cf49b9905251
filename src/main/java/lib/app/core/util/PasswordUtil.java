package lib.app.core.util;

import common.app.core.util.PasswordEncoder;

/** Encodes a password the way the server compares it (see PasswordEncoder). */
public class PasswordUtil {

    public static String encode(String password) {
        return PasswordEncoder.encode(password);
    }
}
