package org.whispersystems.signalservice.api.push.exceptions;

public class AddInviteCodeException extends NonSuccessfulResponseCodeException {
    public AddInviteCodeException(String status) {
        super(status);
    }
}
