// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The email address belongs to an account already.
 */
public class EmailExistException extends NonSuccessfulResponseCodeException {

    public EmailExistException(String status) {
        super(status);
    }
}
