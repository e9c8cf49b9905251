// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The password to be set up exists already.
 */
public class AlreadySetPasswordException extends NonSuccessfulResponseCodeException {

    public AlreadySetPasswordException(String status) {
        super(status);
    }
}
