package com.beltadex.ant.jobs;

import android.content.Context;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.internal.push.ResponseDelCacheMsg;

/**
 * Acknowledges a message this device stored (its sender, sent time and uuid), so the server drops
 * it from the device's queue: the acknowledgement is queued, and the app's periodic sync sends the
 * queued ones together (and keeps those the server did not take for the next time).
 */
public class DelCacheMsgJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = DelCacheMsgJob.class.getSimpleName();

    private final String source;
    private final long   timestamp;
    private final String msgUUID;

    public DelCacheMsgJob(Context context, String source, long timestamp, String msgUUID) {
        super(context, JobParameters.newBuilder().withGroupId(DelCacheMsgJob.class.getSimpleName()).create());
        this.source    = source;
        this.timestamp = timestamp;
        this.msgUUID   = msgUUID;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        DatabaseFactory.getDeleteCacheMessageDatabase(context)
                       .insert(new ResponseDelCacheMsg.DeleteMessages(source, timestamp, msgUUID));
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return false;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Acknowledgement of " + msgUUID + " not queued");
    }
}
