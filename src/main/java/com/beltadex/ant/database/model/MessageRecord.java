package com.beltadex.ant.database.model;

import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.beltadex.ant.database.MessagingDatabase;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lib.core.ui.selection.SelectionEntry;
import app.main.core.database.MessageTypes;

/**
 * One message of a conversation as stored in the message table: who and when, its body and the
 * type bits (box, call, notice), its receipts, read state and expiry. Media messages add their
 * slides ({@link MediaMmsMessageRecord}). The public fields are the conversation list's own
 * bookkeeping for the row that shows the record; they are not stored.
 */
public class MessageRecord extends ChatItemEntry {

    /** A decrypt failure can be resent by its sender only within this time. */
    private static final long DECRYPT_FAILED_RESEND_WINDOW = 24L * 60 * 60 * 1000;
    private static final Pattern MENTION = Pattern.compile("@[^\\s@]+");

    protected final long id;
    protected final long threadId;
    protected final Recipient individualRecipient;
    protected final String body;
    protected final long dateReceived;
    protected final boolean read;
    protected long readTimestamp;
    protected final long expiresIn;
    protected long expireStarted;
    protected final boolean mms;
    protected final String messageUuid;
    protected final int messageType;
    protected final String markdown;
    protected final String marksJson;
    protected final String atJson;
    protected final String relayId;
    protected final String relayName;
    protected final String signature;
    protected final String sendFailedList;
    protected final String failureReason;
    protected final String mismatchedIdentities;
    protected final boolean viewOnce;
    protected final boolean screenProtected;
    protected final boolean deleted;
    protected final boolean markedUnread;
    protected final String translation;

    private List<SelectionEntry> selectedItems = new ArrayList<>();
    private boolean selected;

    public int adapterPosition = -1;
    public int position = -1;
    public boolean changed;
    public String dateLabel;
    public int deliveryStatus = -1;
    public final boolean groupMessage;

    public MessageRecord(Cursor cursor, Recipient recipient, Recipient individualRecipient) {
        super(recipient,
                date(cursor),
                cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.DATE_SENT)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.TYPE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(MessagingDatabase.DELIVERY_RECEIPT_COUNT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(MessagingDatabase.READ_RECEIPT_COUNT)));
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.ID));
        this.threadId = cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.THREAD_ID));
        this.individualRecipient = individualRecipient;
        this.body = string(cursor, MessagingDatabase.BODY);
        this.dateReceived = cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.DATE_RECEIVED));
        this.read = flag(cursor, MessagingDatabase.READ);
        this.readTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.READ_TIMESTAMP));
        this.expiresIn = cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.EXPIRES_IN));
        this.expireStarted = cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.EXPIRE_STARTED));
        this.mms = flag(cursor, MessagingDatabase.MMS);
        this.messageUuid = string(cursor, MessagingDatabase.UUID);
        this.messageType = cursor.getInt(cursor.getColumnIndexOrThrow(MessagingDatabase.MESSAGE_TYPE));
        this.markdown = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.MARKDOWN));
        this.marksJson = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.MARKS_JSON));
        this.atJson = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.AT_JSON));
        this.relayId = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.RELAY_ID));
        this.relayName = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.RELAY_NAME));
        this.signature = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.SIGNATURE));
        this.sendFailedList = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.SEND_FAILED_LIST));
        this.failureReason = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.FAILURE_REASON));
        this.mismatchedIdentities = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.MISMATCHED_IDENTITIES));
        this.viewOnce = flag(cursor, MessagingDatabase.VIEW_ONCE);
        this.screenProtected = flag(cursor, MessagingDatabase.SCREEN_PROTECTED);
        this.deleted = flag(cursor, MessagingDatabase.DELETED);
        this.markedUnread = flag(cursor, MessagingDatabase.MARKED_UNREAD);
        this.translation = cursor.getString(cursor.getColumnIndexOrThrow(MessagingDatabase.TRANSLATION));
        this.groupMessage = recipient.getAddress().isGroup();
    }

    /** Messages stand in a conversation in the order they reached it (sent from here, or received). */
    private static long date(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(MessagingDatabase.DATE_RECEIVED));
    }

    private static String string(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    private static boolean flag(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column)) != 0;
    }

    public long getId() {
        return id;
    }

    public long getThreadId() {
        return threadId;
    }

    /** Who wrote the message: the peer or group member for incoming messages, this user for outgoing ones. */
    public Recipient getIndividualRecipient() {
        return individualRecipient;
    }

    public String getBody() {
        return body;
    }

    public SpannableString getDisplayBody() {
        return new SpannableString(body == null ? "" : shownText(body));
    }

    /** The @mentions of the message, as the JSON list it was sent with. */
    public String getAtJson() {
        return atJson;
    }

    /** The stored translation of the body; null when it was never translated. */
    public String getTranslation() {
        return translation;
    }

    public boolean isAtMessage() {
        return !TextUtils.isEmpty(atJson);
    }

    /** The body with each @mention in bold. */
    public CharSequence getAtMessageBody() {
        SpannableString text = new SpannableString(body);
        Matcher matcher = MENTION.matcher(body);
        while (matcher.find()) {
            text.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** Nothing to show in the text bubble: no body, and not a call (whose row shows its own text). */
    public boolean isBodyHidden() {
        return TextUtils.isEmpty(body) && !isCallLog();
    }

    public long getDateReceived() {
        return dateReceived;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public long getExpireStarted() {
        return expireStarted;
    }

    /** When the expiry timer started (the message was read), as reported by the expiry manager. */
    public void setExpireTime(long expireStarted) {
        this.expireStarted = expireStarted;
    }

    public boolean hasExpireTimer() {
        return expiresIn > 0;
    }

    public boolean isExpired() {
        return expiresIn > 0 && expireStarted > 0 && System.currentTimeMillis() >= expireStarted + expiresIn;
    }

    /** This user has read the message. */
    public boolean isMessageRead() {
        return read;
    }

    public long getReadTimestamp() {
        return readTimestamp;
    }

    /** Notes when this user read the message (its expiry counts from then). */
    public void setReadTimestamp(long readTimestamp) {
        this.readTimestamp = readTimestamp;
    }

    /** A media message that is only announced so far: its content has still to be fetched. */
    public boolean isMmsNotification() {
        return MessageTypes.has(type, MessageTypes.MMS_NOTIFICATION_BIT);
    }

    public boolean isMms() {
        return mms;
    }

    public String getMessageUuid() {
        return messageUuid;
    }

    /** The server's kind number for the message (what a delete request names). */
    public int getMessageType() {
        return messageType;
    }

    public String getMarkdown() {
        return markdown;
    }

    public String getMarksJson() {
        return marksJson;
    }

    /** The user id of the original sender of a forwarded message. */
    public String getRelayId() {
        return relayId;
    }

    public String getRelayName() {
        return relayName;
    }

    public CharSequence getSignature() {
        return signature;
    }

    /** Group members the message could not be sent to. */
    public String getSendFailedList() {
        return sendFailedList;
    }

    public String getFailureReason() {
        return failureReason;
    }

    /** Addresses whose identity key changed, so that the message was not sent to them. */
    public List<String> getIdentityKeyMismatches() {
        if (TextUtils.isEmpty(mismatchedIdentities)) {
            return Collections.emptyList();
        }
        return new Gson().fromJson(mismatchedIdentities, new TypeToken<List<String>>() {}.getType());
    }

    public boolean isIdentityMismatchFailure() {
        return !getIdentityKeyMismatches().isEmpty();
    }

    public boolean isViewOnce() {
        return viewOnce;
    }

    /** Screenshots of the message are not allowed. */
    public boolean isProtected() {
        return screenProtected;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** The peer has marked the message as unread. */
    public boolean isMarkedUnread() {
        return markedUnread;
    }

    public boolean isFriendRequest() {
        return MessageTypes.has(type, MessageTypes.FRIEND_REQUEST_BIT);
    }

    public boolean isSticker() {
        return MessageTypes.has(type, MessageTypes.STICKER_BIT);
    }

    public boolean isContactCard() {
        return MessageTypes.has(type, MessageTypes.CONTACT_CARD_BIT);
    }

    public boolean isDecryptFailed() {
        return MessageTypes.isDecryptFailedType(type);
    }

    /** A decrypt failure too old for its sender to resend the message. */
    public boolean isDecryptFailedExpired() {
        return isDecryptFailed() && System.currentTimeMillis() - dateReceived > DECRYPT_FAILED_RESEND_WINDOW;
    }

    public boolean isUnsupported() {
        return MessageTypes.isUnsupportedType(type);
    }

    public boolean isReadNotification() {
        return MessageTypes.has(type, MessageTypes.READ_NOTIFICATION_BIT);
    }

    public boolean isRecallNotification() {
        return MessageTypes.has(type, MessageTypes.RECALL_NOTIFICATION_BIT);
    }

    public boolean isScreenshotNotification() {
        return MessageTypes.has(type, MessageTypes.SCREENSHOT_NOTIFICATION_BIT);
    }

    /** A notice the app wrote into the conversation rather than a user's message. */
    public boolean isUpdate() {
        return MessageTypes.isSystemType(type);
    }

    /** Can be picked for message actions: a user's message that is still there. */
    public boolean isSelectable() {
        return !isUpdate() && !isDeleted();
    }

    public boolean isCallLog() {
        return MessageTypes.isCallType(type);
    }

    public boolean isAudioCall() {
        return MessageTypes.isAudioCall(type);
    }

    public boolean isIncomingAudioCall() {
        return isAudioCall() && isIncomingCall();
    }

    public boolean isOutgoingAudioCall() {
        return isAudioCall() && isOutgoingCall();
    }

    public boolean isMissedAudioCall() {
        return isAudioCall() && isMissedCall();
    }

    public boolean isRejectedAudioCall() {
        return isAudioCall() && MessageTypes.callResultOf(type) == MessageTypes.CALL_DECLINED;
    }

    public boolean isAudioCallCanceled() {
        return isAudioCall() && MessageTypes.callResultOf(type) == MessageTypes.CALL_CANCELED;
    }

    public boolean isAudioCallBusy() {
        return isAudioCall() && MessageTypes.callResultOf(type) == MessageTypes.CALL_BUSY;
    }

    public boolean isAudioCallTimeout() {
        return isAudioCall() && MessageTypes.callResultOf(type) == MessageTypes.CALL_TIMEOUT;
    }

    public boolean isAudioCallFailed() {
        return isAudioCall() && MessageTypes.callResultOf(type) == MessageTypes.CALL_FAILED;
    }

    public boolean isIncomingVideoCall() {
        return isVideoCall() && isIncomingCall();
    }

    public boolean isOutgoingVideoCall() {
        return isVideoCall() && isOutgoingCall();
    }

    public boolean isMissedVideoCall() {
        return isVideoCall() && isMissedCall();
    }

    public boolean isRejectedVideoCall() {
        return isVideoCall() && MessageTypes.callResultOf(type) == MessageTypes.CALL_DECLINED;
    }

    public boolean isVideoCallCanceled() {
        return isVideoCall() && MessageTypes.callResultOf(type) == MessageTypes.CALL_CANCELED;
    }

    public boolean isVideoCallBusy() {
        return isVideoCall() && MessageTypes.callResultOf(type) == MessageTypes.CALL_BUSY;
    }

    public boolean isVideoCallTimeout() {
        return isVideoCall() && MessageTypes.callResultOf(type) == MessageTypes.CALL_TIMEOUT;
    }

    public boolean isVideoCallFailed() {
        return isVideoCall() && MessageTypes.callResultOf(type) == MessageTypes.CALL_FAILED;
    }

    /** Whether the media message shows one item or an album; a text message is a normal one. */
    public SlideDeck.DataType getDataType() {
        return SlideDeck.DataType.Normal;
    }

    /** An image or video message. */
    public boolean isMediaMessage() {
        return false;
    }

    /** A voice note recorded in the app. */
    public boolean isRecording() {
        return false;
    }

    public boolean hasWaveform() {
        return false;
    }

    /** An audio file sent as a file (not a voice note). */
    public boolean isAudio() {
        return false;
    }

    public boolean isDocument() {
        return false;
    }

    public boolean hasAudio() {
        return false;
    }

    public boolean hasVideo() {
        return false;
    }

    public boolean hasImage() {
        return false;
    }

    public boolean hasDocument() {
        return false;
    }

    /** Every attachment has been downloaded (a text message has none to wait for). */
    public boolean isMediaReady() {
        return true;
    }

    /** The text is shown inside the media bubble, merged with the media. */
    public boolean isMerged() {
        return false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The attachments picked in the message while selecting. */
    public List<SelectionEntry> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectionEntries(List<SelectionEntry> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /** A short description of the record for log lines. */
    public String getLogInfo() {
        return "id=" + id + " thread=" + threadId + " mms=" + mms + " type=" + type + " uuid=" + messageUuid
                + " timestamp=" + timestamp + " date=" + date;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MessageRecord && ((MessageRecord) other).id == id
                && ((MessageRecord) other).mms == mms;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String getAccountId() {
        return getRelayId();
    }

    @Override
    public String getName() {
        return getRelayName();
    }
}
