// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * One message to delete: whose it is (sender), when the delete was asked, whether it is deleted
 * for the other side too, the group (or ""), the message's uuid and type, the conversation, and
 * whether the whole conversation is cleared.
 */
public class DeleteMessage {

    final String sender;
    final long cleanTime;
    final boolean toAccountClean;
    final String groupId;
    final String msgUUID;
    final int messageType;
    final String conversationId;
    final boolean cleanAll;

    public DeleteMessage(String sender, long cleanTime, boolean toAccountClean, String groupId, String msgUUID,
                         int messageType, String conversationId, boolean cleanAll)
    {
        this.sender         = sender;
        this.cleanTime      = cleanTime;
        this.toAccountClean = toAccountClean;
        this.groupId        = groupId;
        this.msgUUID        = msgUUID;
        this.messageType    = messageType;
        this.conversationId = conversationId;
        this.cleanAll       = cleanAll;
    }
}
