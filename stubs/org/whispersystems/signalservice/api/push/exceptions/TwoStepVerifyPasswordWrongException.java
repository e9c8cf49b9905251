// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The two-step password given is not the account's.
 */
public class TwoStepVerifyPasswordWrongException extends NonSuccessfulResponseCodeException {

    public TwoStepVerifyPasswordWrongException(String status) {
        super(status);
    }
}
