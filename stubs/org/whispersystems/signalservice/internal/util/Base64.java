// Stand-in for the messaging server's client library (signal-service-java): its Base64 helper.
package org.whispersystems.signalservice.internal.util;

/** Standard Base64 (with padding, on one line), through java.util.Base64. */
public class Base64 {

    public static String encodeBytes(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
