/*
 * Lets the user choose how messages from strangers are handled: allow, filter or reject. Each
 * choice is stored immediately as mode 0, 1 or 2 through PushTokenStore, with no server call or
 * confirm step. onPreCreate runs the two lifecycle helpers before creation. onCreate fetches the
 * store instance, shows the stored mode on three radio buttons, and attaches listeners to their
 * row layouts.
 */
package com.beltadex.ant.ui.setting.settings.friend_verify;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import base.app.core.ui.common.push.token.PushTokenStore;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DefaultPreCreateHook;
import com.beltadex.ant.util.LifecycleDelegate;

public class StrangeMessageActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {
    public RadioButton allowRadio;
    public RadioButton filterRadio;
    public RadioButton rejectRadio;
    public RelativeLayout allowLayout;
    public RelativeLayout filterLayout;
    public RelativeLayout rejectLayout;
    /**
     * Fetched in onCreate before initViews, which reads the mode from it.
     */
    public PushTokenStore strangeMessagePrefs;
    public final LifecycleDelegate passphraseGuard = new DefaultPreCreateHook();
    public final ActivityLifecycleHelper sessionGuard = new ActivityLifecycleHelper();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.fragment_strange_message_layout);
        strangeMessagePrefs = PushTokenStore.getInstance();
        initViews();
        bindListeners();
    }

    @Override
    public void onPreCreate() {
        // Both helpers are fields initialised at construction, so they exist when onPreCreate
        // runs.
        passphraseGuard.onCreate(this);
        sessionGuard.onCreate(this);
    }

    public final void initViews() {
        allowRadio = findViewById(R.id.allow_radio);
        filterRadio = findViewById(R.id.filter_radio);
        rejectRadio = findViewById(R.id.reject_radio);
        allowLayout = findViewById(R.id.allow_layout);
        filterLayout = findViewById(R.id.filter_layout);
        rejectLayout = findViewById(R.id.reject_layout);
        // Mode 0 checks allow and mode 1 checks filter; any other stored value, not just 2, shows
        // reject.
        if(strangeMessagePrefs.getMode(this) == 0) {
            allowRadio.setChecked(true);
            filterRadio.setChecked(false);
            rejectRadio.setChecked(false);
        } else if(strangeMessagePrefs.getMode(this) == 1) {
            allowRadio.setChecked(false);
            filterRadio.setChecked(true);
            rejectRadio.setChecked(false);
        } else {
            rejectRadio.setChecked(true);
            allowRadio.setChecked(false);
            filterRadio.setChecked(false);
        }
    }

    public final void bindListeners() {
        allowLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        rejectLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row sets all three radio buttons explicitly so only one is checked, then saves the
        // matching mode at once.
        switch (v.getId()) {
            case R.id.allow_layout:
                allowRadio.setChecked(true);
                filterRadio.setChecked(false);
                rejectRadio.setChecked(false);
                strangeMessagePrefs.setMode(this, 0);
                break;
            case R.id.filter_layout:
                allowRadio.setChecked(false);
                filterRadio.setChecked(true);
                rejectRadio.setChecked(false);
                strangeMessagePrefs.setMode(this, 1);
                break;
            case R.id.reject_layout:
                rejectRadio.setChecked(true);
                allowRadio.setChecked(false);
                filterRadio.setChecked(false);
                strangeMessagePrefs.setMode(this, 2);
                break;
        }
    }
}
