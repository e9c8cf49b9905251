package lib.im.app.sms;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import shared.ant.app.mms.QuoteRecord;

/**
 * A message the user sends: to whom, the text, how long it lasts, and what renders it (the
 * rich-text marks, the markdown source, the @mentions). A media message also carries its slides
 * (attachments), what it quotes or replies to, shared contacts and a sticker. It gets its send
 * time and uuid when it is made unless they are given.
 */
public class OutgoingMessage {

    private Recipient recipient;
    private String body;
    private final long expiresIn;
    private final int subscriptionId;
    /** The kind of client that sent it (4: this Android app). */
    private final int clientType;
    private long sentTimeMillis;
    private long timestamp;
    private String messageUuid;
    private String marksJson;
    private String markdownData;
    private String markIndex;
    private String originalBody;
    private String displayBody;
    private String atRecordJson;
    private String atRangeJson;
    private String atJson;
    private String stickerJson;
    private String replyText;
    private String replyTarget;
    private final SlideDeck slideDeck;
    private final List<Attachment> attachments;
    private final String parentId;
    private final QuoteRecord quote;
    private final List<Contact> sharedContacts;
    private final SlideDeck.DataType dataType;

    public OutgoingMessage(Recipient recipient, String body, long expiresIn, int subscriptionId, int clientType) {
        this(recipient, null, body, System.currentTimeMillis(), subscriptionId, expiresIn, null, null, null,
             UUID.randomUUID().toString(), clientType, SlideDeck.DataType.Normal);
    }

    /**
     * A media message: the slides, the text, when it was sent, how long it lasts, the message it
     * belongs to (parentId), what it quotes, the contacts it shares, its uuid, the client type,
     * and whether its slides form an album.
     */
    public OutgoingMessage(Recipient recipient, SlideDeck slideDeck, String body, long sentTimeMillis, int subscriptionId,
                           long expiresIn, String parentId, QuoteRecord quote, List<Contact> sharedContacts,
                           String messageUuid, int clientType, SlideDeck.DataType dataType)
    {
        this.recipient = recipient;
        this.slideDeck = slideDeck;
        this.attachments = slideDeck == null ? Collections.emptyList() : slideDeck.asAttachments();
        this.body = body;
        this.sentTimeMillis = sentTimeMillis;
        this.subscriptionId = subscriptionId;
        this.expiresIn = expiresIn;
        this.parentId = parentId;
        this.quote = quote;
        this.sharedContacts = sharedContacts == null ? Collections.emptyList() : new ArrayList<>(sharedContacts);
        this.messageUuid = messageUuid;
        this.clientType = clientType;
        this.dataType = dataType;
    }

    protected OutgoingMessage(OutgoingMessage base) {
        this(base.recipient, base.slideDeck, base.body, base.sentTimeMillis, base.subscriptionId, base.expiresIn,
             base.parentId, base.quote, base.sharedContacts, base.messageUuid, base.clientType, base.dataType);
        this.timestamp = base.timestamp;
        this.marksJson = base.marksJson;
        this.markdownData = base.markdownData;
        this.markIndex = base.markIndex;
        this.originalBody = base.originalBody;
        this.displayBody = base.displayBody;
        this.atRecordJson = base.atRecordJson;
        this.atRangeJson = base.atRangeJson;
        this.atJson = base.atJson;
        this.stickerJson = base.stickerJson;
        this.replyText = base.replyText;
        this.replyTarget = base.replyTarget;
        this.relayBy = base.relayBy;
        this.relayId = base.relayId;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
    }

    public String getMessageBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** Milliseconds the message lasts once read; 0 for good. */
    public long getExpiresIn() {
        return expiresIn;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public int getClientType() {
        return clientType;
    }

    /** When it was sent (this device's clock); with the sender it names the message on the wire. */
    public long getSentTimeMillis() {
        return sentTimeMillis;
    }

    public void setSentTimeMillis(long sentTimeMillis) {
        this.sentTimeMillis = sentTimeMillis;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageUuid() {
        return messageUuid;
    }

    public void setMessageUuid(String messageUuid) {
        this.messageUuid = messageUuid;
    }

    /** The rich-text marks (a JSON list of SignalServiceMark), or null. */
    public String getMarksJson() {
        return marksJson;
    }

    public void setMarksJson(String marksJson) {
        this.marksJson = marksJson;
    }

    /** The markdown the user typed, when the text came from markdown; null otherwise. */
    public String getMarkdownData() {
        return markdownData;
    }

    public void setMarkdownData(String markdownData) {
        this.markdownData = markdownData;
    }

    /** Where the markdown's marks fall in the plain text, as stored to render it. */
    public String getMarkIndex() {
        return markIndex;
    }

    public void setMarkIndex(String markIndex) {
        this.markIndex = markIndex;
    }

    public String getOriginalBody() {
        return originalBody;
    }

    public void setOriginalBody(String originalBody) {
        this.originalBody = originalBody;
    }

    /** The text shown for it in lists (the sticker's emoji for a sticker); null for the body. */
    public String getDisplayBody() {
        return displayBody;
    }

    public void setDisplayBody(String displayBody) {
        this.displayBody = displayBody;
    }

    /** The @mentions (AtRecord as JSON), or null. */
    public String getAtRecordJson() {
        return atRecordJson;
    }

    public void setAtRecordJson(String atRecordJson) {
        this.atRecordJson = atRecordJson;
    }

    public String getAtRangeJson() {
        return atRangeJson;
    }

    public void setAtRangeJson(String atRangeJson) {
        this.atRangeJson = atRangeJson;
    }

    /** The @mentions of a media message (AtRecord as JSON), or null. */
    public String getAtJson() {
        return atJson;
    }

    public void setAtJson(String atJson) {
        this.atJson = atJson;
    }

    /** The sticker it sends (StickerRecord as JSON), or null. */
    public String getStickerJson() {
        return stickerJson;
    }

    public void setStickerJson(String stickerJson) {
        this.stickerJson = stickerJson;
    }

    /** The text of the message it replies to, or null. */
    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    /** Whom or what it replies to, or null. */
    public String getReplyTarget() {
        return replyTarget;
    }

    public void setReplyTarget(String replyTarget) {
        this.replyTarget = replyTarget;
    }

    /** The slides of a media message; null for a text message. */
    public SlideDeck getSlideDeck() {
        return slideDeck;
    }

    /** The slides' attachments (the same objects on each call); empty for a text message. */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getParentId() {
        return parentId;
    }

    /** What it quotes, or null. */
    public QuoteRecord getQuote() {
        return quote;
    }

    public List<Contact> getSharedContacts() {
        return sharedContacts;
    }

    /** Album for several slides shown as one, else Normal. */
    public SlideDeck.DataType getDataType() {
        return dataType;
    }

    /** Whether it goes over the encrypted push channel. */
    public boolean isSecure() {
        return false;
    }

    /** A notice that someone took a screenshot of the conversation, rather than a user's text. */
    public boolean isScreenshotNotice() {
        return false;
    }

    /** An end-session message resets the secure session with the recipient; it is not shown. */
    public boolean isEndSession() {
        return false;
    }

    // ---- A text this account sent from another device, as the server passes it on

    private String relayBy;
    private String relayId;

    public OutgoingMessage(Recipient recipient, String body, int subscriptionId, int clientType) {
        this(recipient, body, 0, subscriptionId, clientType);
    }

    public void setMsgUUID(String msgUUID) {
        this.messageUuid = msgUUID;
    }

    /** Who it was forwarded from (their name), and the forwarded message's id. */
    public void setRelayBy(String relayBy) {
        this.relayBy = relayBy;
    }

    public void setRelayId(String relayId) {
        this.relayId = relayId;
    }

    public String getRelayBy() {
        return relayBy;
    }

    public String getRelayId() {
        return relayId;
    }
}
