// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

import java.io.IOException;

/**
 * The server could not serve a request; the message is the error code it gave, which the app shows.
 */
public class ServiceErrorException extends IOException {

    public ServiceErrorException(String code) {
        super(code);
    }
}
