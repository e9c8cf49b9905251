package org.whispersystems.signalservice.api.push.exceptions;

public class AddPersonnelLimitException extends NonSuccessfulResponseCodeException {
    public AddPersonnelLimitException(String status) {
        super(status);
    }
}
