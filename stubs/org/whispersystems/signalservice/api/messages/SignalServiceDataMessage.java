// Stand-in for the messaging server's client library (signal-service-java): a message's content as it travels between users.
package org.whispersystems.signalservice.api.messages;

import org.whispersystems.signalservice.api.messages.shared.SharedContact;

import java.util.List;

/**
 * What one user sends another: the text, when it was sent, its id, how long it lasts, and the
 * rich-text marks (JSON) that style it. It travels as JSON of these fields.
 */
public class SignalServiceDataMessage {

    private long   timestamp;
    private String msgUUID;
    private String body;
    private int    expiresInSeconds;
    private String marksJson;
    private boolean endSession;
    /** The group it is sent in, or null for a message to one user. */
    private String  groupId;
    private List<SignalServiceAttachmentPointer> attachments;
    /** Contact cards the message shares. */
    private List<SharedContact> contacts;
    /** The message it replies to, or null. */
    private Quote quote;

    private SignalServiceDataMessage() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** When the sender sent it (its clock, milliseconds); the message's id together with the sender. */
    public long getTimestamp() {
        return timestamp;
    }

    public String getMsgUUID() {
        return msgUUID;
    }

    /** The text; null for none. */
    public String getBody() {
        return body;
    }

    /** Seconds the message lasts after it is read; 0 for good. */
    public int getExpiresInSeconds() {
        return expiresInSeconds;
    }

    /** The rich-text marks as JSON, or null. */
    public String getMarksJson() {
        return marksJson;
    }

    /** The group it was sent in (its address), or null for a message to one user. */
    public String getGroupId() {
        return groupId;
    }

    /** Whether it ends the secure session between the two users (it carries no text to show). */
    public boolean isEndSession() {
        return endSession;
    }

    /** The call it offers: 0 a voice call, 1 a video call; null when it offers none. */
    private Integer callType;

    public Integer getCallType() {
        return callType;
    }

    public static class Builder {

        private final SignalServiceDataMessage message = new SignalServiceDataMessage();

        public Builder withTimestamp(long timestamp) {
            message.timestamp = timestamp;
            return this;
        }

        public Builder withMsgUUID(String msgUUID) {
            message.msgUUID = msgUUID;
            return this;
        }

        public Builder withBody(String body) {
            message.body = body;
            return this;
        }

        public Builder withExpiration(int expiresInSeconds) {
            message.expiresInSeconds = expiresInSeconds;
            return this;
        }

        public Builder withMarksJson(String marksJson) {
            message.marksJson = marksJson;
            return this;
        }

        public Builder withGroupId(String groupId) {
            message.groupId = groupId;
            return this;
        }

        public Builder withSharedContacts(List<SharedContact> contacts) {
            message.contacts = contacts;
            return this;
        }

                public Builder withAttachments(List<SignalServiceAttachmentPointer> attachments) {
            message.attachments = attachments;
            return this;
        }

        public Builder withQuote(Quote quote) {
            message.quote = quote;
            return this;
        }

        public Builder asEndSessionMessage(boolean endSession) {
            message.endSession = endSession;
            return this;
        }

        public Builder asCallOffer(int callType) {
            message.callType = callType;
            return this;
        }

        public SignalServiceDataMessage build() {
            if (message.timestamp == 0) {
                message.timestamp = System.currentTimeMillis();
            }
            return message;
        }

        /** The sticker it sends (the sticker's JSON), or null. */
        public Builder withStickerJson(String stickerJson) {
            message.stickerJson = stickerJson;
            return this;
        }

        /** The @mentions of its body (the AtRecord's JSON), or null. */
        public Builder withAtJson(String atJson) {
            message.atJson = atJson;
            return this;
        }
    }

    /** The attachments it points to (uploaded before it was sent); null or empty for none. */
    public List<SignalServiceAttachmentPointer> getAttachments() {
        return attachments;
    }


    /** A message quoted by a reply: its id (sent timestamp), author, text and its attachments' thumbnails. */
    public static class Quote {
        private final long                                                    id;
        private final org.whispersystems.signalservice.api.push.SignalServiceAddress author;
        private final String                                                  text;
        private final List<QuotedAttachment>                                  attachments;

        public Quote(long id, org.whispersystems.signalservice.api.push.SignalServiceAddress author, String text,
                     List<QuotedAttachment> attachments)
        {
            this.id          = id;
            this.author      = author;
            this.text        = text;
            this.attachments = attachments;
        }

        public long getId() {
            return id;
        }

        public org.whispersystems.signalservice.api.push.SignalServiceAddress getAuthor() {
            return author;
        }

        public String getText() {
            return text;
        }

        public List<QuotedAttachment> getAttachments() {
            return attachments;
        }

        public static class QuotedAttachment {
            private final String                         contentType;
            private final String                         fileName;
            private final SignalServiceAttachmentPointer thumbnail;

            public QuotedAttachment(String contentType, String fileName, boolean voiceNote, SignalServiceAttachmentPointer thumbnail) {
                this.contentType = contentType;
                this.fileName    = fileName;
                this.thumbnail   = thumbnail;
            }

            public SignalServiceAttachmentPointer getThumbnail() {
                return thumbnail;
            }
        }
    }

    /** The message it replies to; null when it is no reply. */
    public Quote getQuote() {
        return quote;
    }

    /** The sticker it sends (the sticker's JSON), or null. */
    private String stickerJson;

    public String getStickerJson() {
        return stickerJson;
    }

    /** The @mentions of its body (the AtRecord's JSON), or null. */
    private String atJson;

    public String getAtJson() {
        return atJson;
    }
}
