// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A conversation to clear: as DeleteMessage, for the conversation of the local group number, and
 * whether the conversation itself is deleted too.
 */
public class DeleteCleanMessage {

    final String sender;
    final long cleanTime;
    final boolean toAccountClean;
    final String groupId;
    final String msgUUID;
    final int messageType;
    final String localGroupNumber;
    final boolean cleanAll;
    final boolean delConv;

    public DeleteCleanMessage(String sender, long cleanTime, boolean toAccountClean, String groupId, String msgUUID,
                              int messageType, String localGroupNumber, boolean cleanAll, boolean delConv)
    {
        this.sender           = sender;
        this.cleanTime        = cleanTime;
        this.toAccountClean   = toAccountClean;
        this.groupId          = groupId;
        this.msgUUID          = msgUUID;
        this.messageType      = messageType;
        this.localGroupNumber = localGroupNumber;
        this.cleanAll         = cleanAll;
        this.delConv          = delConv;
    }
}
