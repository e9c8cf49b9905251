package org.whispersystems.signalservice.api.push.exceptions;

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
