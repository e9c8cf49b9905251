/*
 * Generates a new signed pre-key signed with the identity key pair and uploads it. Only after the
 * upload returns does it mark the key active and record that a signed pre-key is registered. The
 * job waits for network, is persisted, and uses CreateSignedPreKeyJob's name as its group id. If
 * the upload throws, neither local step runs. PushNetworkException leads to a retry, while any
 * other exception ends the job through onCanceled.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.crypto.IdentityKeyUtil;
import com.beltadex.ant.crypto.PreKeyUtil;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Replaces this device's signed pre-key with a new one (see RotateSignedPreKeyListener). The new
 * key becomes the active one only once the server has it.
 */
public class RotateSignedPreKeyJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = RotateSignedPreKeyJob.class.getSimpleName();

    /**
     * Transient, so it is not stored with the persisted job and has to be injected before onRun
     * uses it.
     */
    @Inject transient SignalServiceAccountManager accountManager;

    public RotateSignedPreKeyJob(Context context) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId(CreateSignedPreKeyJob.class.getSimpleName())
                                    .withPersistence()
                                    .create());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        IdentityKeyPair    identityKeyPair = IdentityKeyUtil.getIdentityKeyPair(context);
        SignedPreKeyRecord signedPreKey    = PreKeyUtil.generateSignedPreKey(context, identityKeyPair, false);

        // Must stay ahead of the two local writes: an exception here ends onRun before the new id
        // becomes active.
        accountManager.setSignedPreKey(signedPreKey);
        PreKeyUtil.setActiveSignedPreKeyId(context, signedPreKey.getId());
        PreferenceUtil.setSignedPreKeyRegistered(context, true);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        // Only PushNetworkException is retried; every other exception ends the job.
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Signed pre-key not rotated; the old one stays active");
    }
}
