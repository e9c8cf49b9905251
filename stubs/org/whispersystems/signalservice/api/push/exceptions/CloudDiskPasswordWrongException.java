// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The cloud disk's password does not match.
 */
public class CloudDiskPasswordWrongException extends NonSuccessfulResponseCodeException {
    public CloudDiskPasswordWrongException(String status) {
        super(status);
    }

    private org.whispersystems.signalservice.internal.push.GetCloudDiskHistoryFailedResponse response;

    public CloudDiskPasswordWrongException(String status, org.whispersystems.signalservice.internal.push.GetCloudDiskHistoryFailedResponse response) {
        super(status);
        this.response = response;
    }

    /** The tries left and the lock, if any. */
    public org.whispersystems.signalservice.internal.push.GetCloudDiskHistoryFailedResponse getResponse() {
        return response;
    }
}
