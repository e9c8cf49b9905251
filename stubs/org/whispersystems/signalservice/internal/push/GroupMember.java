// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A member of a group as the server lists it: the member's number and custom status.
 */
public class GroupMember {

    private String       number;
    private boolean      customStatusSet;
    private CustomStatus customStatus;

    public String getNumber() {
        return number;
    }

    public boolean isCustomStatusSet() {
        return customStatusSet;
    }

    public CustomStatus getCustomStatus() {
        return customStatus;
    }
}
