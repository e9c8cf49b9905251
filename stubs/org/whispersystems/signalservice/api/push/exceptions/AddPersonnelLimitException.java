// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * The group would pass its member limit.
 */
public class AddPersonnelLimitException extends NonSuccessfulResponseCodeException {
    public AddPersonnelLimitException(String status) {
        super(status);
    }
}
