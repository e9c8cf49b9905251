package com.beltadex.ant.attachments;

import android.net.Uri;

/** An attachment whose data is behind a uri, not stored yet (e.g. a photo to upload). */
public class UriAttachment extends Attachment {

    public UriAttachment(Uri dataUri, String contentType, int transferState, long size, String fileName,
                         boolean voiceNote, boolean quote, String caption, long duration) {
        super(contentType, dataUri, null, fileName, size, 0, 0, duration, voiceNote, null, null, caption, transferState);
    }
}
