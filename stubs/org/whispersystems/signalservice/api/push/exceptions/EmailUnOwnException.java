// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The email given is not the account's own (status 409).
 */
public class EmailUnOwnException extends NonSuccessfulResponseCodeException {
    public EmailUnOwnException(String status) {
        super(status);
    }
}
