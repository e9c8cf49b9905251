package org.whispersystems.signalservice.api.push.exceptions;

public class ReportLimitException extends NonSuccessfulResponseCodeException {
    public ReportLimitException(String status) {
        super(status);
    }
}
