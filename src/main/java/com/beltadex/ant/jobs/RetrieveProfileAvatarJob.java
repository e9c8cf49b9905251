package com.beltadex.ant.jobs;

import android.content.Context;
import android.text.TextUtils;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.recipients.Recipient;

/**
 * Brings a recipient's profile avatar up to date: stores the avatar id the server gave, when it
 * differs from the one stored. The avatar picture is fetched by the views that show it, by that
 * id.
 */
public class RetrieveProfileAvatarJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private final String address;
    private final String avatar;

    public RetrieveProfileAvatarJob(Context context, Recipient recipient, String avatar) {
        super(context, JobParameters.newBuilder().withGroupId(RetrieveProfileAvatarJob.class.getSimpleName() + recipient.getAddress().serialize()).create());
        this.address = recipient.getAddress().serialize();
        this.avatar  = avatar;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        Recipient recipient = Recipient.from(context, Address.fromSerialized(address), true);
        if (!TextUtils.equals(recipient.getProfileAvatar(), avatar)) {
            DatabaseFactory.getRecipientDatabase(context).setProfileAvatar(recipient, avatar);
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
