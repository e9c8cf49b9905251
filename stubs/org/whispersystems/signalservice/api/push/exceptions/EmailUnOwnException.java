package org.whispersystems.signalservice.api.push.exceptions;

public class EmailUnOwnException extends NonSuccessfulResponseCodeException {
    public EmailUnOwnException(String status) {
        super(status);
    }
}
