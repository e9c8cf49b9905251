// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * Too many wrong two-step passwords: the two-step login is locked for a while.
 */
public class TwoStepVerifyPasswordLockedException extends NonSuccessfulResponseCodeException {

    public TwoStepVerifyPasswordLockedException(String status) {
        super(status);
    }
}
