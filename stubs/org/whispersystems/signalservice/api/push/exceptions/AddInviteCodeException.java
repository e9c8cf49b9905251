// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The account has as many unused invite codes as it may (status 413).
 */
public class AddInviteCodeException extends NonSuccessfulResponseCodeException {
    public AddInviteCodeException(String status) {
        super(status);
    }
}
