package com.beltadex.ant.jobs;

import com.beltadex.ant.attachments.Attachment;

/** Uploads of outgoing attachments. */
public class AttachmentUploadJob {

    /** The outgoing attachment whose upload the user paused last. */
    public static volatile Attachment sPauseAttach;
}
