package com.beltadex.ant.mms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.beltadex.ant.attachments.Attachment;

import org.whispersystems.libsignal.util.guava.Optional;

/**
 * One attachment of a message as the conversation shows it: what kind of media it is, where its
 * data and thumbnail are, and how far its transfer is.
 */
public class Slide {

    protected final Context context;
    protected final Attachment attachment;
    private String msgItemKey;

    public Slide(Context context, Attachment attachment) {
        this.context = context;
        this.attachment = attachment;
    }

    public Attachment asAttachment() {
        return attachment;
    }

    public String getContentType() {
        return attachment.getContentType();
    }

    public Uri getUri() {
        return attachment.getDataUri();
    }

    /** The thumbnail to show: the attachment's own one, or the image itself. */
    public Uri getThumbnailUri() {
        if (attachment.getThumbnailUri() != null) {
            return attachment.getThumbnailUri();
        }
        return hasImage() ? attachment.getDataUri() : null;
    }

    public Optional<String> getFileName() {
        return Optional.fromNullable(attachment.getFileName());
    }

    public long getFileSize() {
        return attachment.getSize();
    }

    public int getTransferState() {
        return attachment.getTransferState();
    }

    /** Play time of a voice note, in milliseconds. */
    public long getVoiceDuration() {
        return attachment.getDuration();
    }

    public boolean hasImage() {
        return type().startsWith("image/");
    }

    public boolean hasVideo() {
        return type().startsWith("video/");
    }

    public boolean hasAudio() {
        return type().startsWith("audio/");
    }

    public boolean hasDocument() {
        return !hasImage() && !hasVideo() && !hasAudio();
    }

    /** The text of a voice note as the speech service wrote it out. */
    public String getTranslate() {
        return attachment.getTranslate();
    }

    /** Videos show a play button over their thumbnail. */
    public boolean hasPlayOverlay() {
        return hasVideo();
    }

    /** Shown while the thumbnail is not available: media that has no local data yet. */
    public boolean hasPlaceholder() {
        return getThumbnailUri() == null;
    }

    public Drawable getPlaceHolder() {
        return new ColorDrawable(Color.LTGRAY);
    }

    /** The key the conversation list caches this slide's view state under. */
    public void setMsgItemKey(String msgItemKey) {
        this.msgItemKey = msgItemKey;
    }

    private String type() {
        return attachment.getContentType() == null ? "" : attachment.getContentType();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Slide && attachment.equals(((Slide) other).attachment);
    }

    @Override
    public int hashCode() {
        return attachment.hashCode();
    }
}
