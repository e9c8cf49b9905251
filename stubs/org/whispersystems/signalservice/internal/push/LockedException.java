// Stand-in for the messaging server's client library (signal-service-java).
package org.whispersystems.signalservice.internal.push;

import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;

/**
 * The account is locked for a while (status 423).
 */
public class LockedException extends NonSuccessfulResponseCodeException {

    private final long timeRemaining;

    public LockedException(long timeRemaining) {
        super("423");
        this.timeRemaining = timeRemaining;
    }

    /** Milliseconds until the lock ends. */
    public long getTimeRemaining() {
        return timeRemaining;
    }
}
