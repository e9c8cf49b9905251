/*
 * Downloads one attachment, named by its row id and unique id, through the message receiver. It
 * writes the bytes to files/parts and records the file and its length in the attachment database.
 * onAdded marks the attachment started, onRun skips a missing or finished attachment or honours a
 * pause, and onCanceled marks it failed. Pauses live in a static synchronized set shared by every
 * instance, filled by addPauseAttachment. A manual job clears an earlier pause of its attachment
 * when it is added.
 */
package com.beltadex.ant.jobs;

import android.content.Context;
import android.net.Uri;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.AttachmentId;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.database.AttachmentDatabase;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.api.SignalServiceMessageReceiver;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Fetches an incoming attachment's bytes from the server into the app's files and marks the
 * attachment done. A download the user paused before it ran is left pending; a network failure is
 * tried again.
 */
public class AttachmentDownloadJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = AttachmentDownloadJob.class.getSimpleName();

    /** Attachments whose download the user paused. */
    private static final Set<AttachmentId> pausedAttachments = Collections.synchronizedSet(new HashSet<>());

    @Inject transient SignalServiceMessageReceiver messageReceiver;

    private final long    messageId;
    private final long    partRowId;
    private final long    partUniqueId;
    private final boolean manual;

    public AttachmentDownloadJob(Context context, long messageId, AttachmentId attachmentId, boolean manual) {
        // Jobs for the same attachment share a group id, so they run one at a time in order;
        // example: row 7, unique 42 gives AttachmentDownloadJob7-42. The job is persistent and
        // needs a network.
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId(TAG + attachmentId.getRowId() + "-" + attachmentId.getUniqueId())
                                    .withPersistence()
                                    .create());
        this.messageId    = messageId;
        // The id is kept as two longs and rebuilt as an AttachmentId wherever it is needed.
        this.partRowId    = attachmentId.getRowId();
        this.partUniqueId = attachmentId.getUniqueId();
        this.manual       = manual;
    }

    /** The attachment's download stops: a queued download leaves it pending. */
    public static void addPauseAttachment(AttachmentId attachmentId) {
        // The pause is recorded before removeTransferTask is called, so a queued job that reaches
        // onRun later finds it. getInstance is used because this static method has no context.
        pausedAttachments.add(attachmentId);
        DatabaseFactory.getAttachmentDatabase(com.beltadex.ant.ApplicationContext.getInstance()).removeTransferTask(attachmentId);
    }

    @Override
    public void onAdded() {
        AttachmentId attachmentId = new AttachmentId(partRowId, partUniqueId);
        // A manual start clears an earlier pause, so a download the user asked for runs even after
        // a pause. This applies only to pauses made before the job was added.
        if (manual) pausedAttachments.remove(attachmentId);
        DatabaseAttachment attachment = DatabaseFactory.getAttachmentDatabase(context).getAttachment(attachmentId);
        // Only an existing attachment that is not yet done is marked started; a finished one keeps
        // its state.
        if (attachment != null && attachment.getTransferState() != Attachment.TRANSFER_PROGRESS_DONE) {
            DatabaseFactory.getAttachmentDatabase(context).setTransferState(messageId, attachment, Attachment.TRANSFER_PROGRESS_STARTED);
        }
    }

    @Override
    public void onRun() throws IOException {
        AttachmentId       attachmentId = new AttachmentId(partRowId, partUniqueId);
        AttachmentDatabase database     = DatabaseFactory.getAttachmentDatabase(context);
        DatabaseAttachment attachment   = database.getAttachment(attachmentId);
        // Nothing to do when the row is gone or already done, e.g. for a second job of the same
        // group after the first finished.
        if (attachment == null || attachment.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE) {
            return;
        }
        // remove both tests and consumes the pause, so it stops one run only; the transfer state
        // is not changed here.
        if (pausedAttachments.remove(attachmentId)) {
            database.removeTransferTask(attachmentId);
            return;
        }
        // This IOException is not a PushNetworkException, so onShouldRetry declines a retry.
        if (attachment.getLocation() == null) {
            throw new IOException("Attachment " + attachmentId + " has no server location");
        }
        // The whole attachment is held in memory; its length later becomes the stored size.
        byte[] data = messageReceiver.retrieveAttachment(attachment.getLocation());
        File   dir  = new File(context.getFilesDir(), "parts");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't make " + dir);
        }
        // The name depends only on the attachment id, so a rerun overwrites the same file, e.g.
        // part-7-42.
        File file = new File(dir, "part-" + partRowId + "-" + partUniqueId);
        // try-with-resources closes the stream even when write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // The database learns of the file only after it was fully written and closed.
        database.setAttachmentData(messageId, attachmentId, Uri.fromFile(file), data.length);
        LogUtil.info(TAG, "Downloaded " + attachmentId + " (" + data.length + " bytes)");
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        // The row is read again because the job holds only ids; a deleted attachment is left
        // alone.
        DatabaseAttachment attachment = DatabaseFactory.getAttachmentDatabase(context).getAttachment(new AttachmentId(partRowId, partUniqueId));
        if (attachment != null) {
            DatabaseFactory.getAttachmentDatabase(context).setTransferState(messageId, attachment, Attachment.TRANSFER_PROGRESS_FAILED);
        }
    }
}
