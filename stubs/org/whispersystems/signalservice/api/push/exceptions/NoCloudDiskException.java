package org.whispersystems.signalservice.api.push.exceptions;

public class NoCloudDiskException extends NonSuccessfulResponseCodeException {
    public NoCloudDiskException(String status) {
        super(status);
    }
}
