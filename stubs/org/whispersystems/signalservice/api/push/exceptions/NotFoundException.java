// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The requested item does not exist on the server (status 404).
 */
public class NotFoundException extends NonSuccessfulResponseCodeException {

    public NotFoundException(String status) {
        super(status);
    }
}
