// Stand-in for the messaging server's client library (signal-service-java): the new phone number is the account's own.
package org.whispersystems.signalservice.api.push.exceptions;

public class MobileSameException extends NonSuccessfulResponseCodeException {
    public MobileSameException(String status) {
        super(status);
    }
}
