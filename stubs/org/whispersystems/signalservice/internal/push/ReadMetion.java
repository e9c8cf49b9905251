// Stand-in for the messaging server's client library (signal-service-java): a read @mention.
package org.whispersystems.signalservice.internal.push;

/**
 * Tells the server that a message which mentioned this user has been read; the app queues these
 * rows and uploads them with readMetion.
 */
public class ReadMetion {

    /** The number of the account that sent the message. */
    private String  sender;
    /** The sent time of the message, which identifies it together with the sender. */
    private long    timestamp;
    private String  msgUUID;
    /** The group the message was sent in, empty for a one-to-one message. */
    private String  groupId;
    /** True when every mention in the conversation up to this message has been read. */
    private boolean readall;

    public ReadMetion(String sender, long timestamp, String msgUUID, String groupId, boolean readall) {
        this.sender    = sender;
        this.timestamp = timestamp;
        this.msgUUID   = msgUUID;
        this.groupId   = groupId;
        this.readall   = readall;
    }

    String getSender() {
        return sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    String getMsgUUID() {
        return msgUUID;
    }

    String getGroupId() {
        return groupId;
    }

    boolean isReadall() {
        return readall;
    }

    @Override
    public String toString() {
        return "ReadMetion{" + sender + ", " + timestamp + ", " + msgUUID + ", " + groupId + ", " + readall + "}";
    }
}
