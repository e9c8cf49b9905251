package org.whispersystems.signalservice.api.push.exceptions;

public class CloudDiskPasswordWrongException extends NonSuccessfulResponseCodeException {
    public CloudDiskPasswordWrongException(String status) {
        super(status);
    }
}
