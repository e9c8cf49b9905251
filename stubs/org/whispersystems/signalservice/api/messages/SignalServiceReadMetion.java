// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages;

/**
 * An @mention read: whose message (sender, timestamp, uuid) in which group, or all of them.
 */
public class SignalServiceReadMetion {

    private final String  sender;
    private final long    timestamp;
    private final String  msgUUID;
    private final String  groupId;
    private final boolean readall;

    public SignalServiceReadMetion(String sender, long timestamp, String msgUUID, String groupId, boolean readall) {
        this.sender    = sender;
        this.timestamp = timestamp;
        this.msgUUID   = msgUUID;
        this.groupId   = groupId;
        this.readall   = readall;
    }

    public String getSender() {
        return sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getGroupId() {
        return groupId;
    }
}
