// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.internal.push;

import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;

/**
 * No account has this email address.
 */
public class EmailUnExsitException extends NonSuccessfulResponseCodeException {

    public EmailUnExsitException(String status) {
        super(status);
    }
}
