/*
 * Queues one AttachmentDownloadJob for each attachment of a stored message whose transfer state is
 * not done; the job downloads nothing itself. It is persistent, runs in the "mms-operation" group,
 * and never retries.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;

/**
 * Downloads a whole media message: every attachment of it not yet fetched gets its own download.
 */
public class MmsDownloadJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private final long    messageId;
    private final long    threadId;
    /**
     * Whether the download was started automatically. Each queued attachment job gets the
     * negation, so automatic=true passes false and automatic=false passes true.
     */
    private final boolean automatic;

    public MmsDownloadJob(Context context, long messageId, long threadId, boolean automatic) {
        super(context, JobParameters.newBuilder()
                                    .withGroupId("mms-operation")
                                    .withPersistence()
                                    .create());
        this.messageId = messageId;
        this.threadId  = threadId;
        this.automatic = automatic;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        // A message with no attachments queues nothing.
        for (DatabaseAttachment attachment : DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(messageId)) {
            // Attachments already done are skipped, so running the job a second time queues only
            // those not yet done.
            if (attachment.getTransferState() != Attachment.TRANSFER_PROGRESS_DONE) {
                ApplicationContext.from(context).getJobManager()
                                  .add(new AttachmentDownloadJob(context, messageId, attachment.getAttachmentId(), !automatic));
            }
        }
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return false;
    }

    @Override
    public void onCanceled() {
    }
}
