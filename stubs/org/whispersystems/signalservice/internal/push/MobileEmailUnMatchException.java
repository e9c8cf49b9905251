// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.internal.push;

import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;

/**
 * The email given does not match the account's (status 409).
 */
public class MobileEmailUnMatchException extends NonSuccessfulResponseCodeException {
    public MobileEmailUnMatchException(String status) {
        super(status);
    }
}
