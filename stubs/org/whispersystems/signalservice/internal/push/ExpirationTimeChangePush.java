// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A system push (40, 41): the disappearing-message time of a conversation (target) changed; burnTime in seconds, 0 = off.
 */
public class ExpirationTimeChangePush {

    private String target;
    private long burnTime;

    public String getTarget() {
        return target;
    }

    public long getBurnTime() {
        return burnTime;
    }
}
