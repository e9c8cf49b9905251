// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.util.List;

/**
 * A control message between users (sent as its JSON, so the field names are the wire names):
 * updateType 19 a screenshot was taken, 20 the typing state, 21 burnt (scratchable) content to
 * delete.
 */
public class UpdateTypeMessage {

    private int                          updateType;
    private ScreenshotMessage            screenshotMessage;
    private TypingStateMessage           typingStateMessage;
    private List<ScratchableLatexDelete> scratchableLatexDeleteMessages;

    /** The conversation it is about ("local:remote" for two users, else the group id); null when it names none. */
    public String getConvId() {
        if (screenshotMessage != null) return screenshotMessage.convId;
        if (typingStateMessage != null) return typingStateMessage.convId;
        if (scratchableLatexDeleteMessages != null && !scratchableLatexDeleteMessages.isEmpty()) {
            return scratchableLatexDeleteMessages.get(0).convId;
        }
        return null;
    }

    public int getUpdateType() {
        return updateType;
    }

    public ScreenshotMessage getScreenshotMessage() {
        return screenshotMessage;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setScreenshotMessage(ScreenshotMessage screenshotMessage) {
        this.screenshotMessage = screenshotMessage;
    }

    public void setTypingStateMessage(TypingStateMessage typingStateMessage) {
        this.typingStateMessage = typingStateMessage;
    }

    public void setScratchableLatexDeleteMessages(List<ScratchableLatexDelete> scratchableLatexDeleteMessages) {
        this.scratchableLatexDeleteMessages = scratchableLatexDeleteMessages;
    }

    /** Who took a screenshot of which conversation ("local:remote", or the group), from which device, when. */
    public static class ScreenshotMessage {
        private String convId;
        private String username;
        private String number;
        private int    deviceId;
        private long   timestamp;

        public void setConvId(String convId) {
            this.convId = convId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /** Whether the account itself took it. */
        private boolean oneself;

        public void setOneself(boolean oneself) {
            this.oneself = oneself;
        }
    }

    /** Who is typing in which conversation, from which device, when. */
    public static class TypingStateMessage {
        private String convId;
        private String username;
        private String number;
        private int    deviceId;
        private long   timestamp;

        public void setConvId(String convId) {
            this.convId = convId;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Burnt content to delete: the message (sender, timestamp, uuid, conversation, server time),
     * which attachments, when, and whether on both sides.
     */
    public static class ScratchableLatexDelete {
        private String       sender;
        private long         timestamp;
        private String       msgUUID;
        private String       convId;
        private long         msgTime;
        private List<String> attachmentIds;
        private long         cleanTime;
        private boolean      cleanBoth;

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setMsgUUID(String msgUUID) {
            this.msgUUID = msgUUID;
        }

        public void setConvId(String convId) {
            this.convId = convId;
        }

        public void setMsgTime(long msgTime) {
            this.msgTime = msgTime;
        }

        public void setAttachmentIds(List<String> attachmentIds) {
            this.attachmentIds = attachmentIds;
        }

        public void setCleanTime(long cleanTime) {
            this.cleanTime = cleanTime;
        }

        public void setCleanBoth(boolean cleanBoth) {
            this.cleanBoth = cleanBoth;
        }
    }
}
