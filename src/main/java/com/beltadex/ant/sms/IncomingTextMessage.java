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
    private final String msgUUID;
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

    /** The sticker it brings (its JSON), or null. */
    private String stickerJson;

    public String getStickerJson() {
        return stickerJson;
    }

    public void setStickerJson(String stickerJson) {
        this.stickerJson = stickerJson;
    }
}
