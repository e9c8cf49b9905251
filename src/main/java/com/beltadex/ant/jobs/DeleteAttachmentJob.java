/*
 * Looks up a stored media message by its uuid and hands MessageDeleter the server ids of the
 * attachments to remove from it. The ids are copied out of the pointers at construction, so the
 * job keeps plain strings and not the protobuf pointers. It runs in a group named after the class
 * and never retries.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.internal.push.SignalServiceProtos;

import java.util.ArrayList;
import java.util.List;

import app.ant.core.util.MessageDeleter;

/**
 * A message was edited: the attachments the edit names (by their server ids) are removed from the
 * stored message with that uuid.
 */
public class DeleteAttachmentJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = DeleteAttachmentJob.class.getSimpleName();

    private final String            msgUUID;
    /**
     * Filled once in the constructor with one id per pointer, in pointer order; an empty pointer
     * list leaves it empty, and it is still passed to MessageDeleter.
     */
    private final ArrayList<String> attachmentIds = new ArrayList<>();

    public DeleteAttachmentJob(Context context, String msgUUID, List<SignalServiceProtos.AttachmentPointer> pointers) {
        super(context, JobParameters.newBuilder().withGroupId(DeleteAttachmentJob.class.getSimpleName()).create());
        this.msgUUID = msgUUID;
        for (SignalServiceProtos.AttachmentPointer pointer : pointers) {
            attachmentIds.add(pointer.getId());
        }
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        long messageId = DatabaseFactory.getMmsDatabase(context).getIdByUuid(msgUUID);
        // A result of -1 is taken as no stored message with that uuid: the job logs it and ends
        // without deleting anything.
        if (messageId == -1) {
            LogUtil.info(TAG, "No message " + msgUUID);
            return;
        }
        MessageDeleter.deleteAttachments(context, messageId, attachmentIds);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return false;
    }

    @Override
    public void onCanceled() {
    }
}
