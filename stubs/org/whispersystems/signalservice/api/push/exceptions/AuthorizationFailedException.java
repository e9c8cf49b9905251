// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The request's credentials or session were not accepted (status 401).
 */
public class AuthorizationFailedException extends NonSuccessfulResponseCodeException {

    public AuthorizationFailedException(String status) {
        super(status);
    }
}
