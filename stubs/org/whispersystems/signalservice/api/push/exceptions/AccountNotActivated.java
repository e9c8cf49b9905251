// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The account exists but has not been activated yet.
 */
public class AccountNotActivated extends NonSuccessfulResponseCodeException {

    public AccountNotActivated(String status) {
        super(status);
    }
}
