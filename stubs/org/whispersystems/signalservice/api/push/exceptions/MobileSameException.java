package org.whispersystems.signalservice.api.push.exceptions;

public class MobileSameException extends NonSuccessfulResponseCodeException {
    public MobileSameException(String status) {
        super(status);
    }
}
