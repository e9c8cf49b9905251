package com.beltadex.ant.audio;

import com.beltadex.ant.mms.Attachment2;

/**
 * The voice attachment a player is on, with its length once known.
 */
public class PlayerItem {

    private final Attachment2 attachment;
    private long duration;

    public PlayerItem(Attachment2 attachment) {
        this.attachment = attachment;
    }

    public Attachment2 getAttachment() {
        return attachment;
    }

    /** The length in milliseconds (0 until the player has prepared it). */
    public long getDuration() {
        return duration;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean matches(Attachment2 other) {
        return other != null && attachment.getUri() != null && attachment.getUri().equals(other.getUri());
    }
}
