package com.beltadex.ant.sms;

import com.beltadex.ant.database.Address;

/**
 * A text message another user sent this account, as it arrived: who sent it from which device,
 * when it was sent and when the server took it, its uuid, the text, how long it lasts and the
 * rich-text marks that style it.
 */
public class IncomingTextMessage {

    private final Address sender;
    private final int senderDeviceId;
    private final long sentTimestampMillis;
    private final long serverTimestampMillis;
    private String msgUUID;
    private final String messageBody;
    private final long expiresIn;
    private final String marksJson;

    public IncomingTextMessage(Address sender, int senderDeviceId, long sentTimestampMillis, long serverTimestampMillis,
                               String msgUUID, String messageBody, long expiresIn, String marksJson)
    {
        this.sender = sender;
        this.senderDeviceId = senderDeviceId;
        this.sentTimestampMillis = sentTimestampMillis;
        this.serverTimestampMillis = serverTimestampMillis;
        this.msgUUID = msgUUID;
        this.messageBody = messageBody;
        this.expiresIn = expiresIn;
        this.marksJson = marksJson;
    }

    public Address getSender() {
        return sender;
    }

    public int getSenderDeviceId() {
        return senderDeviceId;
    }

    /** When the sender sent it (its clock); with the sender it names the message. */
    public long getSentTimestampMillis() {
        return sentTimestampMillis;
    }

    /** When the server took it. */
    public long getServerTimestampMillis() {
        return serverTimestampMillis;
    }

    public String getMsgUUID() {
        return msgUUID;
    }

    public String getMessageBody() {
        return messageBody;
    }

    /** Milliseconds it lasts once read; 0 for good. */
    public long getExpiresIn() {
        return expiresIn;
    }

    public String getMarksJson() {
        return marksJson;
    }

    // ---- A service message from a system account (no expiry, no marks), and who it was forwarded from

    private String relayBy;
    private String relayId;

    public IncomingTextMessage(Address sender, int senderDeviceId, long sentTimestampMillis, long serverTimestampMillis,
                               String messageBody, org.whispersystems.libsignal.util.guava.Optional<org.whispersystems.signalservice.api.messages.SignalServiceGroup> group,
                               long expiresIn, int clientType)
    {
        this(sender, senderDeviceId, sentTimestampMillis, serverTimestampMillis, null, messageBody, expiresIn, null);
    }

    protected IncomingTextMessage(IncomingTextMessage base, String body) {
        this(base.sender, base.senderDeviceId, base.sentTimestampMillis, base.serverTimestampMillis, base.msgUUID, body,
             base.expiresIn, base.marksJson);
    }

    public void setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
    }

    /** Who forwarded it (their name), and the forwarded message's id. */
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

    /** The sticker it brings (its JSON), or null. */
    private String stickerJson;

    public String getStickerJson() {
        return stickerJson;
    }

    public void setStickerJson(String stickerJson) {
        this.stickerJson = stickerJson;
    }

    /** The @mentions of the body (its AtRecord's JSON), or null. */
    private String atJson;

    public String getAtJson() {
        return atJson;
    }

    public void setAtJson(String atJson) {
        this.atJson = atJson;
    }
}
