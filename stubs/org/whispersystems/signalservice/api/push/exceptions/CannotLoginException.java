// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The account may not sign in at present.
 */
public class CannotLoginException extends NonSuccessfulResponseCodeException {

    public CannotLoginException(String status) {
        super(status);
    }
}
