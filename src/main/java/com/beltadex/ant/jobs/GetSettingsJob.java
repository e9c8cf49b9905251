/*
 * Fetches the list of conversation settings from the server and writes each entry to the recipient
 * database. For each entry the recipient is resolved from its added number. The mute flag and
 * state are stored for every entry, while read-and-burn is stored only for a recipient that is not
 * a group. The job carries a network requirement and a group id named after the class, and counts
 * a PushNetworkException as retryable.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.internal.push.DialogSetting;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Another device of the account changed its settings: fetches the conversation settings (mute,
 * read-and-burn) again and stores them.
 */
public class GetSettingsJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = GetSettingsJob.class.getSimpleName();

    @Inject transient SignalServiceAccountManager accountManager;

    public GetSettingsJob(Context context) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId(GetSettingsJob.class.getSimpleName())
                                    .create());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        // An empty list writes nothing. An exception partway through leaves the earlier entries
        // already written, and a retry starts again from the first entry.
        for (DialogSetting setting : accountManager.getDialogSetting()) {
            Recipient recipient = Recipient.from(context, Address.fromSerialized(setting.getAddedNumber()), true);
            // A group recipient gets only the mute values from its entry, never a read-and-burn
            // value.
            if (!recipient.isGroupRecipient()) {
                DatabaseFactory.getRecipientDatabase(context).setReadAndBurn(recipient, setting.getReadAndBurn());
            }
            DatabaseFactory.getRecipientDatabase(context).setMute(recipient, setting.getMute(), setting.getState());
        }
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Settings not fetched");
    }
}
