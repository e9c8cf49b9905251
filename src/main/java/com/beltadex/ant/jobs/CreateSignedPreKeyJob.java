/*
 * Generates a signed pre-key from the device's identity key pair, uploads it with the account
 * manager, then sets a preference flag saying it is registered. Two preference checks end a run
 * early: a key already registered, or registration not complete. The job is persistent and needs a
 * network. Every instance shares one group, so queued copies run one after another, and later ones
 * find the flag set and stop.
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
 * Makes this device's signed pre-key and registers it with the server, once: it does nothing when
 * one is registered already, or while the device has no account (registration uploads its keys).
 */
public class CreateSignedPreKeyJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = CreateSignedPreKeyJob.class.getSimpleName();

    @Inject transient SignalServiceAccountManager accountManager;

    public CreateSignedPreKeyJob(Context context) {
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
        if (PreferenceUtil.isSignedPreKeyRegistered(context)) {
            LogUtil.info(TAG, "Signed pre-key already registered");
            return;
        }
        if (!PreferenceUtil.isRegistrationComplete(context)) {
            LogUtil.info(TAG, "No account yet, nothing to register");
            return;
        }
        IdentityKeyPair    identityKeyPair = IdentityKeyUtil.getIdentityKeyPair(context);
        // Generated from the current identity key pair, which signs it so the server can check it
        // against this device's identity.
        SignedPreKeyRecord signedPreKey    = PreKeyUtil.generateSignedPreKey(context, identityKeyPair, true);

        // The flag is set only after setSignedPreKey returns. If the upload throws, the flag stays
        // false, and a PushNetworkException lets the job run again.
        accountManager.setSignedPreKey(signedPreKey);
        PreferenceUtil.setSignedPreKeyRegistered(context, true);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        // Any other exception ends the job without a retry, and onCanceled logs it.
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Signed pre-key not registered; the next start tries again");
    }
}
