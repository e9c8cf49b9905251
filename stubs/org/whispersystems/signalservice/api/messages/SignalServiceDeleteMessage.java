// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages;

/**
 * A message deleted on another device or by the other side: which one (uuid, sender, timestamp),
 * or the whole conversation up to cleanTime.
 */
public class SignalServiceDeleteMessage {

    private final String  groupId;
    private final String  msgUUID;
    private final String  sender;
    private final long    timestamp;
    private final int     senderDeviceId;
    private final boolean cleanAll;
    private final long    cleanTime;
    private final boolean toAccountClean;
    private final boolean delConv;

    public SignalServiceDeleteMessage(String groupId, String msgUUID, String sender, long timestamp, int senderDeviceId,
                                      boolean cleanAll, long cleanTime, boolean toAccountClean, boolean delConv)
    {
        this.groupId        = groupId;
        this.msgUUID        = msgUUID;
        this.sender         = sender;
        this.timestamp      = timestamp;
        this.senderDeviceId = senderDeviceId;
        this.cleanAll       = cleanAll;
        this.cleanTime      = cleanTime;
        this.toAccountClean = toAccountClean;
        this.delConv        = delConv;
    }

    public String getMsgUUID() {
        return msgUUID;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSender() {
        return sender;
    }

    /** Whether the whole conversation (up to cleanTime) was cleared, rather than one message. */
    public boolean isCleanAll() {
        return cleanAll;
    }

    @Override
    public String toString() {
        return "DeleteMessage{" + msgUUID + " from " + sender + " at " + timestamp + (cleanAll ? ", all" : "") + "}";
    }
}
