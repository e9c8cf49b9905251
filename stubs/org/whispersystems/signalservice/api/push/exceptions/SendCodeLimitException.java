// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

/**
 * No more verification codes may be sent to this address today.
 */
public class SendCodeLimitException extends NonSuccessfulResponseCodeException {

    public SendCodeLimitException(String status) {
        super(status);
    }
}
