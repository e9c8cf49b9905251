/*
 * Waits for a network, rebuilds the recipient from its stored address, and copies the address-book
 * name into the remark. It does this through the account manager first and then the local
 * recipient database. A network failure lets the job run again, up to three runs in all. Any other
 * exception ends it, and onCanceled then logs a warning.
 */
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

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;

import javax.inject.Inject;

/**
 * A new friend is in the phone's address book: the name there becomes the friend's remark, here
 * and on the server, unless the friend has a remark already.
 */
public class AddressBookRemarksJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = AddressBookRemarksJob.class.getSimpleName();

    /**
     * Injected after construction; transient, so it is not part of the job's serialized state.
     */
    @Inject transient SignalServiceAccountManager accountManager;

    private final String address;

    public AddressBookRemarksJob(Context context, Recipient recipient) {
        // Not persistent and without a group; it needs a network and may run three times in all.
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withRetryCount(3)
                                    .create());
        // Only the serialized address is kept; onRun looks the recipient up again, so it sees the
        // remark as it is at run time.
        this.address = recipient.getAddress().serialize();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        Recipient recipient = Recipient.from(context, Address.fromSerialized(address), true);
        String contactsName = recipient.getContactsName();
        // Example: the contacts name is empty, or a remark is already set, so the job returns
        // without calling the server or the database.
        if (TextUtils.isEmpty(contactsName) || !TextUtils.isEmpty(recipient.getRemarks())) {
            return;
        }
        // The server goes first: if setRemark throws, the local row is not changed, and a
        // PushNetworkException lets the job run again.
        accountManager.setRemark(address, contactsName);
        DatabaseFactory.getRecipientDatabase(context).setRemarkName(recipient, contactsName);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Remark of " + address + " not set");
    }
}
