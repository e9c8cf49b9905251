package com.beltadex.ant.mms;

import android.content.Context;
import android.net.Uri;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.DatabaseAttachment;

/**
 * An audio slide (a recorded voice note or an audio file), with what the player needs to know of
 * the message it is in: who sent it, to which conversation, and when.
 */
public class Attachment2 extends Slide {

    private String senderAddress;
    private String address;
    private long timestamp;

    public Attachment2(Context context, Attachment attachment) {
        super(context, attachment);
    }

    /** A new recording or picked audio file, not stored yet. */
    public Attachment2(Context context, Uri uri, long duration, String contentType, boolean voiceNote,
                       String fileName, long size) {
        super(context, new Attachment(contentType, uri, null, fileName, size, 0, 0, duration, voiceNote,
                null, null, null, Attachment.TRANSFER_PROGRESS_DONE));
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    /** The conversation the audio was played in. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The timestamp of the message the audio belongs to. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** A received voice note that has not been played yet. */
    public boolean isUnread() {
        return attachment instanceof DatabaseAttachment && ((DatabaseAttachment) attachment).getVoiceRed() == 1;
    }

    /** Its data is here and it has not expired. */
    public boolean isPlayable() {
        return getUri() != null && getTransferState() == Attachment.TRANSFER_PROGRESS_DONE;
    }
}
