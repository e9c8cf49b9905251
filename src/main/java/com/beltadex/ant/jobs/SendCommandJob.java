package com.beltadex.ant.jobs;

import android.content.Context;

import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.internal.push.SignalServiceProtos;

/**
 * Carries out a command the server (or another device of the account) sent this device. This
 * build knows no command, so each is recorded in the log.
 */
public class SendCommandJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = SendCommandJob.class.getSimpleName();

    private final String command;

    public SendCommandJob(Context context, SignalServiceProtos.CommandMessage message) {
        super(context, JobParameters.newBuilder().withGroupId(SendCommandJob.class.getSimpleName()).create());
        this.command = message.toString();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        LogUtil.info(TAG, "Command not known to this client: " + command);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return false;
    }

    @Override
    public void onCanceled() {
    }
}
