// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * The protocol's messages (protobuf-lite in the library); here the ones the app builds.
 */
public class SignalServiceProtos {

    public static class SyncMessage {

        /** Tells the account's other devices that its cloud disk changed (e.g. was deleted). */
        public static final class CloudKeyChange {

            public enum Type { DELETE, OPEN }

            private final boolean haveCloud;
            private final Type    type;

            private CloudKeyChange(boolean haveCloud, Type type) {
                this.haveCloud = haveCloud;
                this.type      = type;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public boolean getHaveCloud() {
                return haveCloud;
            }

            public Type getType() {
                return type;
            }

            public static final class Builder {
                private boolean haveCloud;
                private Type    type;

                public Builder setHaveCloud(boolean haveCloud) {
                    this.haveCloud = haveCloud;
                    return this;
                }

                public Builder setType(Type type) {
                    this.type = type;
                    return this;
                }

                /** The key and token travel to the account's other devices; this stand-in does not carry them. */
                public Builder setCloudKey(String cloudKey) {
                    // Unlike the protobuf-generated builder, which stores the key, this stub
                    // ignores its argument, so a message from build() carries no cloud key.
                    return this;
                }

                public Builder setCloudToken(String cloudToken) {
                    // The token is ignored here as well, so build() gives a message without it,
                    // unlike the generated builder.
                    return this;
                }

                public CloudKeyChange build() {
                    return new CloudKeyChange(haveCloud, type);
                }
            }
        }
    }

    // ---- The messages the server hands a device in its envelopes. On this stand-in's wire each
    // one is its JSON (field names are the proto's field names); parseFrom reads that.

    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    /**
     * Decodes the bytes as UTF-8 JSON through Gson, where protobuf's parseFrom reads the binary
     * wire format. Empty input makes Gson return null, so this stub throws "Empty message", while
     * protobuf parses empty bytes as a message with every field at its default.
     */
    private static <T> T parse(byte[] data, Class<T> type) throws com.google.protobuf.InvalidProtocolBufferException {
        if (data == null) {
            throw new com.google.protobuf.InvalidProtocolBufferException("No data");
        }
        try {
            T message = GSON.fromJson(new String(data, java.nio.charset.StandardCharsets.UTF_8), type);
            if (message == null) {
                throw new com.google.protobuf.InvalidProtocolBufferException("Empty message");
            }
            return message;
        } catch (com.google.gson.JsonParseException e) {
            throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage());
        }
    }

    /**
     * Base64 text is decoded on every get, so bad Base64 throws IllegalArgumentException from the
     * getter, where a protobuf message would already hold the bytes after parseFrom.
     */
    private static com.google.protobuf.ByteString bytes(String base64) {
        return base64 == null ? com.google.protobuf.ByteString.EMPTY
                              : com.google.protobuf.ByteString.copyFrom(java.util.Base64.getDecoder().decode(base64));
    }

    private static <T> java.util.List<T> list(java.util.List<T> list) {
        return list == null ? java.util.Collections.<T>emptyList() : list;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public static class Envelope {
        public enum Type {
            UNKNOWN(0), CIPHERTEXT(1), KEY_EXCHANGE(2), PREKEY_BUNDLE(3), RECEIPT(5), SERVICE(8), READ_RECEIPT(9),
            TYPING(10), SYSTEM_PUSH(11), PING(12), SIMPLE_GROUP(13), UPDATE(15), COMMAND(16);

            private final int number;

            Type(int number) {
                this.number = number;
            }

            public int getNumber() {
                return number;
            }

            /** The type with that number; null when there is none. */
            public static Type valueOf(int number) {
                for (Type type : values()) {
                    if (type.number == number) return type;
                }
                return null;
            }
        }
    }

    /** What an update (15) or command (16) envelope carries. */
    public static class Content {
        private UpdateMessage  updatemessage;
        private CommandMessage commandMessage;

        public static Content parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
            return parse(data, Content.class);
        }

        public UpdateMessage getUpdatemessage() {
            return updatemessage == null ? new UpdateMessage() : updatemessage;
        }

        public CommandMessage getCommandMessage() {
            return commandMessage == null ? new CommandMessage() : commandMessage;
        }
    }

    /** A command from the server or another device (name and its arguments). */
    public static class CommandMessage {
        private String command;
        private String args;

        @Override
        public String toString() {
            return "CommandMessage{command=" + command + ", args=" + args + "}";
        }
    }

    /** What a read receipt (9) or typing (10) envelope carries. */
    public static class LegacyMessage {
        private ReceiptMessage receiptMessage;
        private TypingType     typingType;

        public enum TypingType {
            STARTED(0), STOPPED(1);

            private final int number;

            TypingType(int number) {
                this.number = number;
            }

            public int getNumber() {
                return number;
            }

            public static TypingType valueOf(int number) {
                for (TypingType type : values()) {
                    if (type.number == number) return type;
                }
                return null;
            }
        }

        public static LegacyMessage parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
            return parse(data, LegacyMessage.class);
        }

        /**
         * When the field is unset this returns null, while a protobuf getter returns the default
         * instance. getQuote, getCard, getEmoji, getAvatar, getThumbnail and UpdateMessage's
         * sub-message getters in this stub also return null when unset.
         */
        public ReceiptMessage getReceiptMessage() {
            return receiptMessage;
        }

        public TypingType getTypingType() {
            return typingType == null ? TypingType.STARTED : typingType;
        }
    }

    public static class ReceiptMessage {
        public enum Type { DELIVERY, READ }

        private Type                 type;
        private java.util.List<Long> timestamp;

        /**
         * Unset gives null here, while a proto2 enum getter gives the first value, DELIVERY.
         * AccountSetting.getType and FriendsCustomStatus.getType in this stub likewise give null.
         */
        public Type getType() {
            return type;
        }

        public java.util.List<Long> getTimestampList() {
            return list(timestamp);
        }
    }

    /** A system push: its type (see the server's notes) and its JSON content. */
    public static class SystemPushMessage {
        private int    type;
        private String content;

        public static SystemPushMessage parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
            return parse(data, SystemPushMessage.class);
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return text(content);
        }
    }

    /** A service message from a system account: a notice, a login notice, or a message with media. */
    public static class AntService {
        public enum Type { NORMAL, LOGIN_MESSAGE }

        public enum DataType { Normal, Album, FileSet }

        private Type                               type;
        private String                             body;
        private String                             i18NContent;
        private String                             relayBy;
        private String                             relayId;
        private DataType                           dataType;
        private java.util.List<AttachmentPointer>  pointer;
        private QuoteMessage                       quote;
        private ContactCard                        card;
        private Emoji                              emoji;

        public static AntService parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
            return parse(data, AntService.class);
        }

        public Type getType() {
            return type == null ? Type.NORMAL : type;
        }

        public boolean hasBody() {
            return body != null;
        }

        public String getBody() {
            return text(body);
        }

        public boolean hasI18NContent() {
            return i18NContent != null;
        }

        public String getI18NContent() {
            return text(i18NContent);
        }

        public String getRelayBy() {
            return text(relayBy);
        }

        public String getRelayId() {
            return text(relayId);
        }

        public DataType getDataType() {
            return dataType == null ? DataType.Normal : dataType;
        }

        public java.util.List<AttachmentPointer> getPointerList() {
            return list(pointer);
        }

        /**
         * With no pointer list in the JSON this throws NullPointerException, where protobuf throws
         * IndexOutOfBoundsException on its empty list.
         */
        public AttachmentPointer getPointer(int index) {
            return pointer.get(index);
        }

        public boolean hasQuote() {
            return quote != null;
        }

        public QuoteMessage getQuote() {
            return quote;
        }

        public boolean hasCard() {
            return card != null;
        }

        public ContactCard getCard() {
            return card;
        }

        public boolean hasEmoji() {
            return emoji != null;
        }

        public Emoji getEmoji() {
            return emoji;
        }
    }

    /** An uploaded attachment a message points to; key, thumbnail and digest are Base64 on this wire. */
    public static final class AttachmentPointer {
        private String  id;
        private String  contentType;
        private String  key;
        private Integer size;
        private String  thumbnail;
        private String  digest;
        private String  fileName;
        private int     flags;
        private int     width;
        private int     height;
        private int     duration;
        private String  caption;
        private long    expireTimestamp;
        private long    uploadTimestamp;

        /** A pointer the app makes for an attachment it uploaded (its id, key and digest). */
        public AttachmentPointer(String id, byte[] key, byte[] digest) {
            this.id     = id;
            this.key    = java.util.Base64.getEncoder().encodeToString(key);
            this.digest = java.util.Base64.getEncoder().encodeToString(digest);
        }

        public String getId() {
            return text(id);
        }

        public String getContentType() {
            return text(contentType);
        }

        public com.google.protobuf.ByteString getKey() {
            return bytes(key);
        }

        public boolean hasSize() {
            return size != null;
        }

        public int getSize() {
            return size == null ? 0 : size;
        }

        public boolean hasThumbnail() {
            return thumbnail != null;
        }

        public com.google.protobuf.ByteString getThumbnail() {
            return bytes(thumbnail);
        }

        public boolean hasDigest() {
            return digest != null;
        }

        public com.google.protobuf.ByteString getDigest() {
            return bytes(digest);
        }

        public boolean hasFileName() {
            return fileName != null;
        }

        public String getFileName() {
            return text(fileName);
        }

        public int getFlags() {
            return flags;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getDuration() {
            return duration;
        }

        public String getCaption() {
            return text(caption);
        }

        public long getExpireTimestamp() {
            return expireTimestamp;
        }

        public long getUploadTimestamp() {
            return uploadTimestamp;
        }
    }

    public static class QuoteMessage {
        private long                                id;
        private String                              author;
        private String                              text;
        private java.util.List<QuotedAttachment>    attachments;

        public long getId() {
            return id;
        }

        public String getAuthor() {
            return text(author);
        }

        public String getText() {
            return text(text);
        }

        public java.util.List<QuotedAttachment> getAttachmentsList() {
            return list(attachments);
        }

        public static class QuotedAttachment {
            private String            contentType;
            private String            fileName;
            private AttachmentPointer thumbnail;

            public String getContentType() {
                return text(contentType);
            }

            public String getFileName() {
                return text(fileName);
            }

            public boolean hasThumbnail() {
                return thumbnail != null;
            }

            public AttachmentPointer getThumbnail() {
                return thumbnail;
            }
        }
    }

    /** A shared contact card: a name, a number and maybe an avatar. */
    public static class ContactCard {
        private String name;
        private String number;
        private Avatar avatar;

        public String getName() {
            return text(name);
        }

        public String getNumber() {
            return text(number);
        }

        public boolean hasAvatar() {
            return avatar != null;
        }

        public Avatar getAvatar() {
            return avatar;
        }

        public static class Avatar {
            private AttachmentPointer avatar;
            private boolean           isProfile;

            public AttachmentPointer getAvatar() {
                return avatar;
            }

            public boolean getIsProfile() {
                return isProfile;
            }
        }
    }

    /** A sticker or emoji sent as a message. */
    public static class Emoji {
        private String id;
        private String packId;
        private String thumbnailUrl;
        private String originUrl;
        private String emoji;
        private int    width;
        private int    height;
        private int    type;

        public String getId() {
            return text(id);
        }

        public String getPackId() {
            return text(packId);
        }

        public String getThumbnailUrl() {
            return text(thumbnailUrl);
        }

        public String getOriginUrl() {
            return text(originUrl);
        }

        public String getEmoji() {
            return text(emoji);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getType() {
            return type;
        }
    }

    /** What an update envelope (15) carries: a change of state the server or another device passes on. */
    public static class UpdateMessage {
        public enum Type {
            UNKNOWN, New_Group_QRCode_T, New_Time_Check, MSG_EDIT, MOSAIC, ACCOUNT_SETTING, SCREENSHOT, TYPING_STATE,
            SCRATCHABLE_LATEX_DELETE, SCRATCHABLE_LATEX_EXPIRATION, FRIENDS_SET_CUSTOM_STATUS, New_Delete_Msg,
            New_ReadMetion_Msg, New_Group_QRCode_RESET, NEW_UPDATE_GROUP_CHATRIGHT
        }

        private Type                                         type;
        private AccountSetting                               accountSetting;
        private FriendsCustomStatus                          friendsCustomStatus;
        private EditMessage                                  editMessage;
        private GroupSettingMosaic                           groupSettingMosaic;
        private GroupQrCodeExp                               groupQrCodeExp;
        private GroupQrCodeReset                             groupQrCodeReset;
        private Screenshot                                   screenshot;
        private TypingState                                  typingState;
        private java.util.List<ScratchableLatexDelete>       scratchableLatexDelete;
        private java.util.List<ScratchableLatexExpiration>   scratchableLatexExpiration;
        private java.util.List<DeleteMessage>                deleteMessages;
        private java.util.List<ReadContentMetion>            readMetions;
        private ChatAdminbanedRight                          chatAdminbanedRight;
        private long                                         lastMessageId;
        private long                                         inboxMsgId;
        private long                                         outboxMsgId;
        private int                                          unreadCount;
        private long                                         clearMsgId;
        private String                                       convID;
        private int                                          readcount;
        private long                                         readMsgId;
        private long                                         readMsgTime;

        public Type getType() {
            return type == null ? Type.UNKNOWN : type;
        }

        public AccountSetting getAccountSetting() {
            return accountSetting;
        }

        public FriendsCustomStatus getFriendsCustomStatus() {
            return friendsCustomStatus;
        }

        public EditMessage getEditMessage() {
            return editMessage;
        }

        public GroupSettingMosaic getGroupSettingMosaic() {
            return groupSettingMosaic;
        }

        public GroupQrCodeExp getGroupQrCodeExp() {
            return groupQrCodeExp;
        }

        public GroupQrCodeReset getGroupQrCodeReset() {
            return groupQrCodeReset;
        }

        public Screenshot getScreenshot() {
            return screenshot;
        }

        public TypingState getTypingState() {
            return typingState;
        }

        public java.util.List<ScratchableLatexDelete> getScratchableLatexDeleteList() {
            return list(scratchableLatexDelete);
        }

        public java.util.List<ScratchableLatexExpiration> getScratchableLatexExpirationList() {
            return list(scratchableLatexExpiration);
        }

        public java.util.List<DeleteMessage> getDeleteMessageList() {
            return list(deleteMessages);
        }

        public java.util.List<ReadContentMetion> getReadMetionsList() {
            return list(readMetions);
        }

        public boolean hasChatAdminbanedRight() {
            return chatAdminbanedRight != null;
        }

        public ChatAdminbanedRight getChatAdminbanedRight() {
            return chatAdminbanedRight;
        }

        public long getLastMessageId() {
            return lastMessageId;
        }

        public long getInboxMsgId() {
            return inboxMsgId;
        }

        public long getOutboxMsgId() {
            return outboxMsgId;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public long getClearMsgId() {
            return clearMsgId;
        }

        public String getConvID() {
            return text(convID);
        }

        public int getReadcount() {
            return readcount;
        }

        public long getReadMsgId() {
            return readMsgId;
        }

        public long getReadMsgTime() {
            return readMsgTime;
        }

        public static class AccountSetting {
            public enum Type { DEVICE_ICON, CUSTOM_STATUS, SHORTCUT_STATUS, ONLINE_STATUS_SETTING, PERSONAL_STATUS_SET }

            private Type                type;
            private boolean             deviceIconSwitch;
            private boolean             deviceIconDisplay;
            private boolean             isCustomStatusSet;
            private CustomStatus        customStatus;
            private OnlineStatusSetting onlineStatusSetting;
            private int                 personalStatusSet;

            public Type getType() {
                return type;
            }

            public boolean getDeviceIconSwitch() {
                return deviceIconSwitch;
            }

            public boolean getDeviceIconDisplay() {
                return deviceIconDisplay;
            }

            public boolean getIsCustomStatusSet() {
                return isCustomStatusSet;
            }

            public CustomStatus getCustomStatus() {
                return customStatus == null ? new CustomStatus() : customStatus;
            }

            public OnlineStatusSetting getOnlineStatusSetting() {
                return onlineStatusSetting == null ? new OnlineStatusSetting() : onlineStatusSetting;
            }

            public int getPersonalStatusSet() {
                return personalStatusSet;
            }

            @Override
            public String toString() {
                return "AccountSetting{" + type + "}";
            }
        }

        public static class OnlineStatusSetting {
            private boolean shieldEveryone;

            public boolean getShieldEveryone() {
                return shieldEveryone;
            }
        }

        public static class FriendsCustomStatus {
            public enum Type { CUSTOM_STATUS }

            private Type         type;
            private boolean      isCustomStatusSet;
            private CustomStatus customStatus;

            public Type getType() {
                return type;
            }

            public boolean getIsCustomStatusSet() {
                return isCustomStatusSet;
            }

            public CustomStatus getCustomStatus() {
                return customStatus == null ? new CustomStatus() : customStatus;
            }
        }

        /** A user's custom status as the server passes it on. */
        public static class CustomStatus {
            private int     customId;
            private String  number;
            private String  name;
            private String  emoji;
            private long    stickerId;
            private int     stickerType;
            private long    stickerPackId;
            private String  stickerOriginKey;
            private String  stickerThumbnailKey;
            private int     clearTime;
            private long    clearTimestamp;
            private boolean isBusy;

            public int getCustomId() {
                return customId;
            }

            public String getNumber() {
                return text(number);
            }

            public String getName() {
                return text(name);
            }

            public String getEmoji() {
                return text(emoji);
            }

            public long getStickerId() {
                return stickerId;
            }

            public int getStickerType() {
                return stickerType;
            }

            public long getStickerPackId() {
                return stickerPackId;
            }

            public String getStickerOriginKey() {
                return text(stickerOriginKey);
            }

            public String getStickerThumbnailKey() {
                return text(stickerThumbnailKey);
            }

            public int getClearTime() {
                return clearTime;
            }

            public long getClearTimestamp() {
                return clearTimestamp;
            }

            public boolean getIsBusy() {
                return isBusy;
            }
        }

        /** An edited message: its uuid and its new content (a serialized AntService). */
        public static class EditMessage {
            private String content;
            private String uuid;

            /**
             * The stub keeps content as text and returns its UTF-8 bytes, so AntService.parseFrom
             * on the result reads JSON through this stub's parse. The getter's ByteString type
             * shows the library's field holds bytes.
             */
            public com.google.protobuf.ByteString getContent() {
                return com.google.protobuf.ByteString.copyFromUtf8(text(content));
            }

            public String getUuid() {
                return text(uuid);
            }
        }

        public static class GroupSettingMosaic {
            private String  groupId;
            private boolean mosaic;

            public String getGroupId() {
                return text(groupId);
            }

            public boolean getMosaic() {
                return mosaic;
            }
        }

        public static class GroupQrCodeExp {
            private String groupId;
            private long   expried;

            public String getGroupId() {
                return text(groupId);
            }

            public long getExpried() {
                return expried;
            }
        }

        public static class GroupQrCodeReset {
            private String      groupId;
            private GroupQRCode groupQRCode;

            public String getGroupId() {
                return text(groupId);
            }

            public GroupQRCode getGroupQRCode() {
                return groupQRCode;
            }
        }

        public static class GroupQRCode {
            private long   expried;
            private String qrcodeUrl;

            public long getExpried() {
                return expried;
            }

            public String getQrcodeUrl() {
                return text(qrcodeUrl);
            }
        }

        public static class Screenshot {
            private String  convId;
            private String  number;
            private String  username;
            private int     deviceId;
            private long    timestamp;
            private boolean oneself;

            public String getConvId() {
                return text(convId);
            }

            public String getNumber() {
                return text(number);
            }

            public String getUsername() {
                return text(username);
            }

            public int getDeviceId() {
                return deviceId;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public boolean getOneself() {
                return oneself;
            }
        }

        public static class TypingState {
            private String convId;
            private String number;
            private String username;
            private int    deviceId;
            private long   timestamp;

            public String getConvId() {
                return text(convId);
            }

            public String getNumber() {
                return text(number);
            }

            public String getUsername() {
                return text(username);
            }

            public int getDeviceId() {
                return deviceId;
            }

            public long getTimestamp() {
                return timestamp;
            }
        }

        public static class ScratchableLatexDelete {
            private String                 msgUUID;
            private java.util.List<String> attachmentIds;

            public String getMsgUUID() {
                return text(msgUUID);
            }

            public java.util.List<String> getAttachmentIdsList() {
                return list(attachmentIds);
            }
        }

        public static class ScratchableLatexExpiration {
            private String                 msgUUID;
            private java.util.List<String> attachmentIds;
            private long                   expirationStartTimestamp;
            private long                   expireTimer;

            public String getMsgUUID() {
                return text(msgUUID);
            }

            public java.util.List<String> getAttachmentIdsList() {
                return list(attachmentIds);
            }

            public long getExpirationStartTimestamp() {
                return expirationStartTimestamp;
            }

            public long getExpireTimer() {
                return expireTimer;
            }
        }

        public static class DeleteMessage {
            private String  groupId;
            private String  msgUUID;
            private String  sender;
            private long    timestamp;
            private int     senderDeviceId;
            private boolean cleanAll;
            private long    cleanTime;
            private boolean toAccountClean;
            private boolean delConv;

            public String getGroupId() {
                return text(groupId);
            }

            public String getMsgUUID() {
                return text(msgUUID);
            }

            public String getSender() {
                return text(sender);
            }

            public long getTimestamp() {
                return timestamp;
            }

            public int getSenderDeviceId() {
                return senderDeviceId;
            }

            public boolean getCleanAll() {
                return cleanAll;
            }

            public long getCleanTime() {
                return cleanTime;
            }

            public boolean getToAccountClean() {
                return toAccountClean;
            }

            public boolean getDelConv() {
                return delConv;
            }
        }

        /** The account read an @mention (sender's message at timestamp), or all of a conversation's. */
        public static class ReadContentMetion {
            private String  sender;
            private long    timestamp;
            private String  msgUUID;
            private String  groupId;
            private boolean readall;

            public String getSender() {
                return text(sender);
            }

            public long getTimestamp() {
                return timestamp;
            }

            public String getMsgUUID() {
                return text(msgUUID);
            }

            public String getGroupId() {
                return text(groupId);
            }

            public boolean getReadall() {
                return readall;
            }
        }

        public static class ChatAdminbanedRight {
            private String                             account;
            private int                                deviceId;
            private long                               chatAdmin;
            private String                             groupId;
            private java.util.List<ChatAdminExecption> chatAdminExecptions;

            public String getAccount() {
                return text(account);
            }

            public int getDeviceId() {
                return deviceId;
            }

            public long getChatAdmin() {
                return chatAdmin;
            }

            public String getGroupId() {
                return text(groupId);
            }

            public java.util.List<ChatAdminExecption> getChatAdminExecptionsList() {
                return list(chatAdminExecptions);
            }

            @Override
            public String toString() {
                return "ChatAdminbanedRight{" + groupId + ", chatAdmin=" + chatAdmin + "}";
            }
        }

        public static class ChatAdminExecption {
            private String account;
            private long   chatAdmin;
            private long   until;
            private long   updated;

            public String getAccount() {
                return text(account);
            }

            public long getChatAdmin() {
                return chatAdmin;
            }

            public long getUntil() {
                return until;
            }

            public long getUpdated() {
                return updated;
            }
        }
    }
}
