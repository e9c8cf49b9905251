// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.api.push.exceptions;

import java.io.IOException;

/**
 * The server could not be reached at all (no address, no connection).
 */
public class PushNetworkException extends IOException {

    public PushNetworkException(String reason) {
        super(reason);
    }
}
