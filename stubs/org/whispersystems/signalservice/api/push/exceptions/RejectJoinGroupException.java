package org.whispersystems.signalservice.api.push.exceptions;

public class RejectJoinGroupException extends NonSuccessfulResponseCodeException {
    public RejectJoinGroupException(String status) {
        super(status);
    }
}
