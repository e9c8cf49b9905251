// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The account may not do what it asked (status 403).
 */
public class PermissionDeniedException extends NonSuccessfulResponseCodeException {

    public PermissionDeniedException(String status) {
        super(status);
    }
}
