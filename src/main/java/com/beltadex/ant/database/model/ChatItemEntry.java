package com.beltadex.ant.database.model;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.IOException;

import app.main.core.database.MessageTypes;

/**
 * What a row of a chat list shows, for a message and for a conversation (its last message): who,
 * when, and the type of the message with its delivery state.
 */
public abstract class ChatItemEntry {

    protected final Recipient recipient;
    protected final long date;
    protected final long timestamp;
    protected final long type;
    protected final int deliveryReceiptCount;
    protected final int readReceiptCount;

    protected ChatItemEntry(Recipient recipient, long date, long timestamp, long type,
                            int deliveryReceiptCount, int readReceiptCount) {
        this.recipient = recipient;
        this.date = date;
        this.timestamp = timestamp;
        this.type = type;
        this.deliveryReceiptCount = deliveryReceiptCount;
        this.readReceiptCount = readReceiptCount;
    }

    /** The text shown for the stored body: a screenshot notice (its UpdateTypeMessage JSON) reads "<name> took a screenshot". */
    protected String shownText(String body) {
        if (body == null || !MessageTypes.has(type, MessageTypes.SCREENSHOT_NOTIFICATION_BIT)) {
            return body;
        }
        try {
            UpdateTypeMessage notice = JsonUtil.fromJson(body, UpdateTypeMessage.class);
            return ApplicationContext.getInstance().getString(R.string.conversation_screenshot_notice,
                    notice.getScreenshotMessage().getUsername());
        } catch (IOException e) {
            return body;
        }
    }

    public Recipient getRecipient() {
        return recipient;
    }

    /** The date shown for the row: when the message reached the conversation (received, or sent from here). */
    public long getDate() {
        return date;
    }

    /** The time the sender gave the message; with the sender it names the message on the wire. */
    public long getTimestamp() {
        return timestamp;
    }

    public long getType() {
        return type;
    }

    public boolean isOutgoing() {
        return MessageTypes.isOutgoingMessageType(type);
    }

    public boolean isPending() {
        return MessageTypes.isPendingMessageType(type);
    }

    public boolean isFailed() {
        return MessageTypes.isFailedMessageType(type);
    }

    public boolean isRejected() {
        return MessageTypes.isRejectedType(type);
    }

    public boolean isPendingApproval() {
        return MessageTypes.isPendingApprovalType(type);
    }

    public boolean isDelivered() {
        return (MessageTypes.isSentType(type) && deliveryReceiptCount > 0) || readReceiptCount > 0;
    }

    public boolean isRemoteRead() {
        return readReceiptCount > 0;
    }

    public boolean isEndSession() {
        return MessageTypes.has(type, MessageTypes.END_SESSION_BIT);
    }

    public boolean isGroupUpdate() {
        return MessageTypes.has(type, MessageTypes.GROUP_UPDATE_BIT);
    }

    public boolean isGroupQuit() {
        return MessageTypes.has(type, MessageTypes.GROUP_QUIT_BIT);
    }

    public boolean isIdentityUpdate() {
        return MessageTypes.has(type, MessageTypes.IDENTITY_UPDATE_BIT);
    }

    public boolean isIdentityVerified() {
        return MessageTypes.has(type, MessageTypes.IDENTITY_VERIFIED_BIT);
    }

    public boolean isIdentityDefault() {
        return MessageTypes.has(type, MessageTypes.IDENTITY_DEFAULT_BIT);
    }

    public boolean isJoined() {
        return MessageTypes.isJoinedType(type);
    }

    public boolean isExpirationUpdate() {
        return MessageTypes.has(type, MessageTypes.EXPIRATION_TIMER_UPDATE_BIT);
    }

    public boolean isProfileUpdate() {
        return MessageTypes.isProfileChangeType(type);
    }

    public boolean isIncomingCall() {
        return MessageTypes.isIncomingCall(type);
    }

    public boolean isOutgoingCall() {
        return MessageTypes.isOutgoingCall(type);
    }

    public boolean isMissedCall() {
        return MessageTypes.isMissedCall(type);
    }

    public boolean isVideoCall() {
        return MessageTypes.isVideoCall(type);
    }

    /** The account a forwarded item was relayed from; null when it was not forwarded. */
    public String getAccountId() {
        return null;
    }

    /** The name of the account a forwarded item was relayed from; null when it was not forwarded. */
    public String getName() {
        return null;
    }

    /** The conversation the entry belongs to; -1 where the kind of entry doesn't say. */
    public long getThreadId() {
        return -1;
    }
}
