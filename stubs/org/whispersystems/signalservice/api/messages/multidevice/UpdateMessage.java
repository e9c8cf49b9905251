// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages.multidevice;

import org.whispersystems.signalservice.api.messages.SignalServiceChatAdminRight;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos;

/**
 * An update message as the app keeps it: a group's chat right, or a conversation's counters
 * (last, inbox, outbox, cleared and read message ids, unread and read counts).
 */
public class UpdateMessage {

    private final long                                 chatAdmin;
    private final String                               groupId;
    private final SignalServiceChatAdminRight          chatAdminRight;
    private final SignalServiceProtos.UpdateMessage.Type type;
    private final long                                 lastMessageId;
    private final long                                 inboxMsgId;
    private final long                                 outboxMsgId;
    private final int                                  unreadCount;
    private final long                                 clearMsgId;
    private final String                               convID;
    private final int                                  readcount;
    private final long                                 readMsgId;
    private final long                                 readMsgTime;

    public UpdateMessage(long chatAdmin, String groupId, SignalServiceChatAdminRight chatAdminRight,
                         SignalServiceProtos.UpdateMessage.Type type, long lastMessageId, long inboxMsgId,
                         long outboxMsgId, int unreadCount, long clearMsgId, String convID, int readcount,
                         long readMsgId, long readMsgTime)
    {
        this.chatAdmin      = chatAdmin;
        this.groupId        = groupId;
        this.chatAdminRight = chatAdminRight;
        this.type           = type;
        this.lastMessageId  = lastMessageId;
        this.inboxMsgId     = inboxMsgId;
        this.outboxMsgId    = outboxMsgId;
        this.unreadCount    = unreadCount;
        this.clearMsgId     = clearMsgId;
        this.convID         = convID;
        this.readcount      = readcount;
        this.readMsgId      = readMsgId;
        this.readMsgTime    = readMsgTime;
    }

    public SignalServiceChatAdminRight getChatAdminRight() {
        return chatAdminRight;
    }
}
