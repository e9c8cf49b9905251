package com.beltadex.ant.attachments;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A file carried by a message: its type, where its data is (a local uri, and the server location
 * it is uploaded to or downloaded from), its size and shape, how far its transfer is, and when it
 * expires once opened. Not yet stored ones are made by the sender; stored ones are
 * {@link DatabaseAttachment}s.
 */
public class Attachment {

    /** Transfer states, as the part table stores them. */
    public static final int TRANSFER_PROGRESS_DONE = 0;
    public static final int TRANSFER_PROGRESS_STARTED = 1;
    public static final int TRANSFER_PROGRESS_PENDING = 2;
    public static final int TRANSFER_PROGRESS_FAILED = 3;
    public static final int TRANSFER_PROGRESS_EXPIRED = 4;

    protected final String contentType;
    protected Uri dataUri;
    protected final Uri thumbnailUri;
    protected final String fileName;
    protected final long size;
    protected final int width;
    protected final int height;
    protected long duration;
    protected boolean voiceNote;
    protected final String location;
    protected final byte[] digest;
    protected final String caption;
    protected int transferState;
    protected long transmissionSize;
    protected long uploadTimestamp;
    protected long expireStarted;
    protected long expirTimestamp;
    protected String translate;
    protected List<Integer> waveValue = new ArrayList<>();

    public Attachment(String contentType, Uri dataUri, Uri thumbnailUri, String fileName, long size,
                      int width, int height, long duration, boolean voiceNote, String location,
                      byte[] digest, String caption, int transferState) {
        this.contentType = contentType;
        this.dataUri = dataUri;
        this.thumbnailUri = thumbnailUri;
        this.fileName = fileName;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.voiceNote = voiceNote;
        this.location = location;
        this.digest = digest;
        this.caption = caption;
        this.transferState = transferState;
    }

    /** The stored attachment's id; null while the attachment is not stored yet. */
    public AttachmentId getAttachmentId() {
        return null;
    }

    public String getContentType() {
        return contentType;
    }

    public Uri getDataUri() {
        return dataUri;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Play time of audio or video, in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isVoiceNote() {
        return voiceNote;
    }

    /** Sent as a voice note (recorded in the app), or as an audio file. */
    public void setVoiceNote(boolean voiceNote) {
        this.voiceNote = voiceNote;
    }

    /** Where the server keeps the file (what a download or a delete names). */
    public String getLocation() {
        return location;
    }

    /** The digest of the uploaded ciphertext; null until the upload finished. */
    public byte[] getDigest() {
        return digest;
    }

    public String getCaption() {
        return caption;
    }

    public int getTransferState() {
        return transferState;
    }

    public void setTransferState(int transferState) {
        this.transferState = transferState;
    }

    /** Bytes moved so far by the running upload or download. */
    public long getTransmissionSize() {
        return transmissionSize;
    }

    public void setTransmissionSize(long transmissionSize) {
        this.transmissionSize = transmissionSize;
    }

    public long getUploadTimestamp() {
        return uploadTimestamp;
    }

    public long getExpireStarted() {
        return expireStarted;
    }

    public void setExpireStarted(long expireStarted) {
        this.expireStarted = expireStarted;
    }

    /** When the opened attachment stops being available; 0 when it does not expire. */
    public long getExpirTimestamp() {
        return expirTimestamp;
    }

    /** The text of a voice note as the speech service wrote it out. */
    public String getTranslate() {
        return translate;
    }

    public List<Integer> getWaveValue() {
        return waveValue;
    }

    /** The amplitude samples of a recorded voice note. */
    public void setWaveValue(List<Integer> waveValue) {
        this.waveValue = waveValue == null ? new ArrayList<>() : waveValue;
    }
}
