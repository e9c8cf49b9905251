package com.beltadex.ant.jobs;

import android.content.Context;
import android.text.TextUtils;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.internal.push.User;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Fetches a recipient's profile from the server and stores its name with the recipient (and, for
 * the user's own profile, as the user's profile name).
 */
public class RetrieveProfileJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = RetrieveProfileJob.class.getSimpleName();

    @Inject transient SignalServiceAccountManager accountManager;

    private final String address;

    public RetrieveProfileJob(Context context, Recipient recipient) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withRetryCount(3)
                                    .create());
        this.address = recipient.getAddress().serialize();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        User profile = accountManager.getProfile(address);
        if (TextUtils.isEmpty(profile.getName())) {
            LogUtil.info(TAG, "No profile name set for " + address);
            return;
        }
        Recipient recipient = Recipient.from(context, Address.fromSerialized(address), true);
        DatabaseFactory.getRecipientDatabase(context).setProfileName(recipient, profile.getName());
        if (address.equals(PreferenceUtil.getLocalNumber(context))) {
            PreferenceUtil.setProfileName(context, profile.getName());
        }
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Profile of " + address + " not retrieved");
    }
}
