// Stand-in for the messaging server's client library (signal-service-java): small utilities.
package org.whispersystems.signalservice.internal.util;

public class Util {

    /** size random bytes from a secure source. */
    public static byte[] getSecretBytes(int size) {
        byte[] secret = new byte[size];
        new java.security.SecureRandom().nextBytes(secret);
        return secret;
    }
}
