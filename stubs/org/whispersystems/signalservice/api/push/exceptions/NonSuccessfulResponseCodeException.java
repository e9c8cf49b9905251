// Stand-in for the messaging server's client library (signal-service-java): the server answered with an error status.
package org.whispersystems.signalservice.api.push.exceptions;

import java.io.IOException;

/**
 * The server refused a request; the message is the status it answered with (e.g. "400").
 */
public class NonSuccessfulResponseCodeException extends IOException {

    public NonSuccessfulResponseCodeException(String status) {
        super(status);
    }
}
