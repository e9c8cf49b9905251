// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The account has been banned.
 */
public class UserBannedException extends NonSuccessfulResponseCodeException {

    public UserBannedException(String status) {
        super(status);
    }
}
