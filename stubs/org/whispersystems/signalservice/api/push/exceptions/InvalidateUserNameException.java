// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The user name is not valid (status 400).
 */
public class InvalidateUserNameException extends NonSuccessfulResponseCodeException {
    public InvalidateUserNameException(String status) {
        super(status);
    }
}
