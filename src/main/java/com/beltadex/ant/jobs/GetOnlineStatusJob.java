/*
 * Asks the server for one user's presence, stores it on that user's recipient row, and then sends
 * a local broadcast that names the user. The store happens before the broadcast, so a receiver
 * that reads the database sees the new value. The job carries a network requirement, is built with
 * a retry count of 3, and counts only a PushNetworkException as retryable.
 */
package com.beltadex.ant.jobs;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.internal.push.UserOnlineStatus;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Fetches a friend's presence (online, or when last seen) and stores it; the screens showing the
 * friend hear of it.
 */
public class GetOnlineStatusJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = GetOnlineStatusJob.class.getSimpleName();

    @Inject transient SignalServiceAccountManager accountManager;

    /**
     * The user's serialized address, used three ways: for the server call, to resolve the
     * Recipient, and as the USER_ID extra of the broadcast.
     */
    private final String number;

    public GetOnlineStatusJob(Context context, String number) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withRetryCount(3)
                                    .create());
        this.number = number;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        UserOnlineStatus status = accountManager.getOnlineStatus(number);
        Recipient recipient = Recipient.from(context, Address.fromSerialized(number), true);
        DatabaseFactory.getRecipientDatabase(context).saveOnlineStatus(recipient, status);
        // Receivers have to register for this exact action string and read this exact USER_ID key;
        // changing either one here stops them from hearing about the update, with no error raised.
        Intent intent = new Intent("BROADCAST_ACTION_SHOW_ONLINE");
        intent.putExtra("USER_ID", number);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Presence of " + number + " not fetched");
    }
}
