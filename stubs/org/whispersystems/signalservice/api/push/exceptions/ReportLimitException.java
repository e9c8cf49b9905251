// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The account has sent too many reports for now.
 */
public class ReportLimitException extends NonSuccessfulResponseCodeException {
    public ReportLimitException(String status) {
        super(status);
    }
}
