// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The new password is the one the account has already.
 */
public class PasswordSameException extends NonSuccessfulResponseCodeException {

    public PasswordSameException(String status) {
        super(status);
    }
}
