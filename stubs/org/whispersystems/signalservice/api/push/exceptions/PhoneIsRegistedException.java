// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The phone number belongs to an account.
 */
public class PhoneIsRegistedException extends NonSuccessfulResponseCodeException {

    public PhoneIsRegistedException(String status) {
        super(status);
    }
}
