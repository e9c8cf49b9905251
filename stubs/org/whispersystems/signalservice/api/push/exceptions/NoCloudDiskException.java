// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The account has no cloud disk.
 */
public class NoCloudDiskException extends NonSuccessfulResponseCodeException {
    public NoCloudDiskException(String status) {
        super(status);
    }
}
