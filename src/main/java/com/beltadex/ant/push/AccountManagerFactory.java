package com.beltadex.ant.push;

import android.content.Context;

import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.util.StaticCredentialsProvider;

import app.core.base.http.HttpClientFactory;

/**
 * Makes account managers for the screens: with the stored credentials of the signed-in device,
 * or with the credentials a login or registration screen is still working out (those screens
 * change them on the manager's provider as the server answers).
 */
public class AccountManagerFactory {

    private static final String USER_AGENT = "OWA";

    /** A manager that speaks for the signed-in device, with the credentials stored now. */
    public static SignalServiceAccountManager createAccountManager(Context context) {
        StaticCredentialsProvider credentials = new StaticCredentialsProvider(PreferenceUtil.getLocalNumber(context),
                                                                              PreferenceUtil.getLocalPassword(context),
                                                                              PreferenceUtil.getSignalingKey(context));
        credentials.setDeviceId(PreferenceUtil.getDeviceId(context));
        return create(context, credentials);
    }

    /** The same as {@link #createAccountManager(Context)}. */
    public static SignalServiceAccountManager createManager(Context context) {
        return createAccountManager(context);
    }

    /** The same as {@link #createAccountManager(Context)}. */
    public static SignalServiceAccountManager get(Context context) {
        return createAccountManager(context);
    }

    /** The same as {@link #createAccountManager(Context)}. */
    public static SignalServiceAccountManager getAccountManager(Context context) {
        return createAccountManager(context);
    }

    /**
     * A manager for a device that is not signed in yet: the user is empty until the login tells
     * it, and the password is the secret the screen made for this attempt.
     */
    public static SignalServiceAccountManager createAccountManager(Context context, String user, String password) {
        return create(context, new StaticCredentialsProvider(user, password, null));
    }

    /** The same as {@link #createAccountManager(Context, String, String)}. */
    public static SignalServiceAccountManager create(Context context, String user, String password) {
        return createAccountManager(context, user, password);
    }

    /** The same as {@link #createAccountManager(Context, String, String)}. */
    public static SignalServiceAccountManager createManager(Context context, String user, String password) {
        return createAccountManager(context, user, password);
    }

    private static SignalServiceAccountManager create(Context context, StaticCredentialsProvider credentials) {
        return new SignalServiceAccountManager(new SignalServiceNetworkAccess(context).getConfiguration(context),
                                               credentials, USER_AGENT, new HttpClientFactory());
    }

    /** The same as {@link #createAccountManager(Context)}. */
    public static SignalServiceAccountManager create(Context context) {
        return createAccountManager(context);
    }
}
