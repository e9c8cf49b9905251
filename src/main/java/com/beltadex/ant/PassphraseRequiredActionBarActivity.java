package com.beltadex.ant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;

/**
 * Base of the screens that need a signed-in account. Before a subclass sets itself up, a user
 * without an account is sent to the login home, and an incomplete app state is completed
 * ({@link ApplicationContext#redirectToPassphraseIfNeeded}). While the screen lives, a forced logout
 * (BROARCAST_ACTION_SHOULD_RELOGIN) sends the user to the login home as well.
 */
public class PassphraseRequiredActionBarActivity extends BaseActionBarActivity {

    private static final String ACTION_SHOULD_RELOGIN = "BROARCAST_ACTION_SHOULD_RELOGIN";
    private static final String EXTRA_RELOGIN_TYPE = "relogin_type";

    /** The account manager of the signed-in user, built before onCreate(Bundle, boolean). */
    protected SignalServiceAccountManager manager;

    private BroadcastReceiver reloginReceiver;

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        onPreCreate();
        super.onCreate(savedInstanceState);

        if (!hasAccount()) {
            openLoginHome(0);
            return;
        }
        if (ApplicationContext.redirectToPassphraseIfNeeded(this)) {
            finish();
            return;
        }

        manager = AccountManagerFactory.createAccountManager(this);
        registerReloginReceiver();
        onCreate(savedInstanceState, ApplicationContext.getInstance().isReady());
    }

    /** Runs before the activity is created, e.g. to set a theme or window feature. */
    protected void onPreCreate() {
    }

    /**
     * Runs only for a user with an account. ready tells whether the application finished its
     * deferred initialization.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    }

    @Override
    protected void onDestroy() {
        if (reloginReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(reloginReceiver);
            reloginReceiver = null;
        }
        super.onDestroy();
    }

    /** Registration and login both finished, and no forced logout since. */
    private boolean hasAccount() {
        return PreferenceUtil.isRegistrationComplete(this)
                && PreferenceUtil.isLoginComplete(this)
                && !PreferenceUtil.isReloginRequired(this);
    }

    private void registerReloginReceiver() {
        reloginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every open screen hears the broadcast; the one on screen acts, and clearing
                // the task closes the others.
                if (ApplicationContext.getInstance().getActivityTracker().getCurrentActivity()
                        == PassphraseRequiredActionBarActivity.this) {
                    openLoginHome(intent.getIntExtra(EXTRA_RELOGIN_TYPE, 0));
                }
            }
        };
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(reloginReceiver, new IntentFilter(ACTION_SHOULD_RELOGIN));
    }

    /** Opens the login home in a fresh task, which closes every other screen, and finishes. */
    private void openLoginHome(int reloginType) {
        Intent intent = new Intent(this, LoginHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (reloginType != 0) {
            intent.putExtra(EXTRA_RELOGIN_TYPE, reloginType);
        }
        startActivity(intent);
        finish();
    }
}
