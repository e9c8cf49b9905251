// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The email address given is the one the account has already.
 */
public class EmailSameException extends NonSuccessfulResponseCodeException {

    public EmailSameException(String status) {
        super(status);
    }
}
