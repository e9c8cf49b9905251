package com.beltadex.ant.ui.call;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.util.PreferenceUtil;

/**
 * The account's state as far as calls and admin actions care: whether anyone is signed in on
 * this device, and whether the server removed the account's admin rights.
 */
public class AccountStateManager {

    private static final AccountStateManager INSTANCE = new AccountStateManager();

    private volatile boolean removedAdmin;

    public static AccountStateManager getInstance() {
        return INSTANCE;
    }

    /** True when no account is signed in on this device. */
    public boolean isSignedOut() {
        return TextUtils.isEmpty(PreferenceUtil.getLocalNumber(ApplicationContext.getInstance()));
    }

    /** True once the server removed the account's admin rights (until the app restarts). */
    public boolean isRemovedAdmin() {
        return removedAdmin;
    }

    /** True when the device has no network connection, so nothing can reach the server. */
    public boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo         network = manager == null ? null : manager.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    /** True while a call holds the device's audio (this app's or another's): nothing else may play. */
    public boolean isBusy() {
        android.media.AudioManager audio = (android.media.AudioManager) ApplicationContext.getInstance().getSystemService(Context.AUDIO_SERVICE);
        return audio != null && (audio.getMode() == android.media.AudioManager.MODE_IN_CALL
                || audio.getMode() == android.media.AudioManager.MODE_IN_COMMUNICATION);
    }

    /** True while the account has to log in again (its session was ended by the server). */
    public boolean isRelogining() {
        return PreferenceUtil.isReloginRequired(ApplicationContext.getInstance());
    }

    /** True while a call runs on this device (deleting or leaving the account ends it). */
    public boolean isActive() {
        return lib.app.main.ui.state.CallController.hasInstance();
    }
}
