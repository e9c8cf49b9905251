package com.beltadex.ant.events;

import com.beltadex.ant.attachments.Attachment;

/**
 * Transfer progress of an attachment: progress of total bytes.
 */
public class PartProgressEvent {

    public final Attachment attachment;
    public final long total;
    public final long progress;

    public PartProgressEvent(Attachment attachment, long total, long progress) {
        this.attachment = attachment;
        this.total = total;
        this.progress = progress;
    }
}
