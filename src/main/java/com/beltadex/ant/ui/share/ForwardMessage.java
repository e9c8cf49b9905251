/*
 * Holds one message picked for forwarding: its text variants, id, record, attachment slide deck,
 * relay fields and selection time, plus flags for MMS, sending as a new message and undownloaded
 * attachments. Each getter returns its field unchanged and each setter stores its argument
 * unchanged, with no checks. Unset longs read as 0, booleans as false and references as null. The
 * class is Serializable, so Java serialization of an instance also writes the referenced
 * MessageRecord and SlideDeck, and it throws NotSerializableException if either of those objects
 * is not serializable.
 */
package com.beltadex.ant.ui.share;

import com.beltadex.ant.mms.SlideDeck;

import com.beltadex.ant.database.model.MessageRecord;

import java.io.Serializable;

public class ForwardMessage implements Serializable {
    private boolean asNewMessage;
    private boolean isMms;// 是否是彩信
    private String markBody;
    private String markDownBody;
    /**
     * Unlike the other fields this one is public, so callers can read or write it directly as well
     * as through getAtBody and setAtBody.
     */
    public String atBody;
    private long messageId;
    private MessageRecord messageRecord;
    private SlideDeck slideDeck;
    private boolean hasUndownAttachments; // 是否有未下载的媒体信息
    private String relay;
    private String resentRelay;
    private String relayId;
    private String resentRelayId;
    private long selectTimeStamp; // 选择的timeStamp

    public String getAtBody() {
        return atBody;
    }

    public String getMarkBody() {
        return markBody;
    }

    public String getMarkDownBody() {
        return markDownBody;
    }

    /**
     * Returns 0 if setMessageId was never called.
     */
    public long getMessageId() {
        return messageId;
    }

    public MessageRecord getMessageRecord() {
        return messageRecord;
    }

    public String getRelay() {
        return relay;
    }

    public String getRelayId() {
        return relayId;
    }

    public String getResentRelay() {
        return resentRelay;
    }

    public String getResentRelayId() {
        return resentRelayId;
    }

    /**
     * Returns 0 if setSelectTimeStamp was never called.
     */
    public long getSelectTimeStamp() {
        return selectTimeStamp;
    }

    public SlideDeck getSlideDeck() {
        return slideDeck;
    }

    public boolean isAsNewMessage() {
        return asNewMessage;
    }

    /**
     * Reads hasUndownAttachments; the getter name keeps the "is" prefix in front of the field's
     * own "has".
     */
    public boolean isHasUndownAttachments() {
        return hasUndownAttachments;
    }

    public boolean isMms() {
        return isMms;
    }

    public void setAsNewMessage(boolean asNewMessage) {
        this.asNewMessage = asNewMessage;
    }

    public void setAtBody(String atBody) {
        this.atBody = atBody;
    }

    public void setHasUndownAttachments(boolean hasUndownAttachments) {
        this.hasUndownAttachments = hasUndownAttachments;
    }

    public void setMarkBody(String markBody) {
        this.markBody = markBody;
    }

    public void setMarkDownBody(String markDownBody) {
        this.markDownBody = markDownBody;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageRecord(MessageRecord messageRecord) {
        this.messageRecord = messageRecord;
    }

    /**
     * Writes the isMms field, which the isMms() getter returns.
     */
    public void setMms(boolean mms) {
        isMms = mms;
    }

    public void setRelay(String relay) {
        this.relay = relay;
    }

    public void setRelayId(String relayId) {
        this.relayId = relayId;
    }

    public void setResentRelay(String resentRelay) {
        this.resentRelay = resentRelay;
    }

    public void setResentRelayId(String resentRelayId) {
        this.resentRelayId = resentRelayId;
    }

    public void setSelectTimeStamp(long selectTimeStamp) {
        this.selectTimeStamp = selectTimeStamp;
    }

    public void setSlideDeck(SlideDeck slideDeck) {
        this.slideDeck = slideDeck;
    }
}
