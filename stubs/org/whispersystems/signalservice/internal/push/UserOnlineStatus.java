// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A user's presence as the server pushes it: 1 online, else offline since lastSeen (ms).
 */
public class UserOnlineStatus {

    private int  onlineStatus;
    private long lastSeen;

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public long getLastSeen() {
        return lastSeen;
    }
}
