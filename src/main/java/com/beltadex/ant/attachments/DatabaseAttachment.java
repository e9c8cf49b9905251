/*
 * Adds to the base attachment its stored id, the owning message's id and an unplayed-voice flag,
 * and fills in the fields the base constructor leaves at their defaults. Equality and hashing go
 * only by the attachment id, so two objects loaded from the same row are equal even when their
 * transfer state or other fields differ.
 */
package com.beltadex.ant.attachments;

import android.net.Uri;

import java.util.List;

/**
 * An attachment as stored in the part table, named by its {@link AttachmentId} and tied to the
 * message it belongs to.
 */
public class DatabaseAttachment extends Attachment {

    private final AttachmentId attachmentId;
    private final long mmsId;
    private int voiceRed;

    public DatabaseAttachment(AttachmentId attachmentId, long mmsId, String contentType, Uri dataUri,
                              Uri thumbnailUri, String fileName, long size, int width, int height,
                              long duration, boolean voiceNote, String location, byte[] digest,
                              String caption, int transferState, long transmissionSize,
                              long uploadTimestamp, long expireStarted, long expirTimestamp,
                              String translate, List<Integer> waveValue, int voiceRed) {
        super(contentType, dataUri, thumbnailUri, fileName, size, width, height, duration, voiceNote,
                location, digest, caption, transferState);
        this.attachmentId = attachmentId;
        this.mmsId = mmsId;
        // The base constructor takes only sender-side fields, so transfer progress, upload time,
        // expiry and transcript come from the stored values here.
        this.transmissionSize = transmissionSize;
        this.uploadTimestamp = uploadTimestamp;
        this.expireStarted = expireStarted;
        this.expirTimestamp = expirTimestamp;
        this.translate = translate;
        // Goes through setWaveValue, so a null list from storage becomes an empty list.
        setWaveValue(waveValue);
        this.voiceRed = voiceRed;
    }

    @Override
    public AttachmentId getAttachmentId() {
        return attachmentId;
    }

    public long getMmsId() {
        return mmsId;
    }

    /** 1 while a received voice note has not been played (its red dot shows), else 0. */
    public int getVoiceRed() {
        return voiceRed;
    }

    public void setVoiceRed(int voiceRed) {
        this.voiceRed = voiceRed;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseAttachment && attachmentId.equals(((DatabaseAttachment) other).attachmentId);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same attachment id gives the same hash.
        return attachmentId.hashCode();
    }
}
