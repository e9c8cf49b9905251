package org.whispersystems.signalservice.api.push.exceptions;

public class UserNameAlreadySetException extends NonSuccessfulResponseCodeException {
    public UserNameAlreadySetException(String status) {
        super(status);
    }
}
