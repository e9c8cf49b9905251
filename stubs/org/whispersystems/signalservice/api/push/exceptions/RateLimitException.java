// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * Too many requests of this kind for now (status 413).
 */
public class RateLimitException extends NonSuccessfulResponseCodeException {

    public RateLimitException(String status) {
        super(status);
    }
}
