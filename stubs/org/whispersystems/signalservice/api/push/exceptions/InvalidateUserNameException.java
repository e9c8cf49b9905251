package org.whispersystems.signalservice.api.push.exceptions;

public class InvalidateUserNameException extends NonSuccessfulResponseCodeException {
    public InvalidateUserNameException(String status) {
        super(status);
    }
}
