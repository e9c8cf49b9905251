/*
 * Shows a menu screen whose rows open the account-creation, account-management and
 * device-check-list screens; the back button closes it. onCreate inflates the layout, binds the
 * four views and makes the activity the click listener for each, and onClick routes by view id.
 * Theme callbacks are forwarded to an ActivityLifecycleHelper, and preference changes for theme or
 * language rebuild the screen.
 */
package com.beltadex.ant.ui.setting.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.service.KeyCachingService;

import com.beltadex.ant.util.ActivityLifecycleHelper;

@Deprecated
public class BackstageManagementActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener {

    public final ActivityLifecycleHelper theme = new ActivityLifecycleHelper();
    public ImageView backButton;
    public RelativeLayout createAccountLayout;
    public RelativeLayout accountManagementLayout;
    public RelativeLayout systemSettingLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_backstage_management);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initViews();
        initListeners();
    }

    @Override
    public void onPreCreate() {
        theme.onPreCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        theme.onResume(this);
    }

    /**
     * A theme change only recreates the activity; a language change also sends the locale-change
     * action to KeyCachingService. Any other key does nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("pref_theme")) {
            recreate();
        } else if (key.equals("pref_language")) {
            recreate();
            Intent assemble = new Intent(this, KeyCachingService.class);
            assemble.setAction("com.beltadex.ant.service.action.LOCALE_CHANGE_EVENT");
            startService(assemble);
        }
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout;
     * initListeners relies on these fields.
     */
    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.left_btn);
        createAccountLayout=(RelativeLayout) findViewById(R.id.account_create_layout);
        accountManagementLayout=(RelativeLayout) findViewById(R.id.account_management_layout);
        systemSettingLayout=(RelativeLayout) findViewById(R.id.system_setting);
    }


    public final void initListeners() {
        backButton.setOnClickListener(this);
        createAccountLayout.setOnClickListener(this);
        accountManagementLayout.setOnClickListener(this);
        systemSettingLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row starts its target activity without finishing this one, so Back from the target
        // returns here.
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.account_create_layout:
                startActivity(new Intent(this, CreateAccountActivity.class));
                break;
            case R.id.account_management_layout:
                startActivity(new Intent(this, AccountManegementActivity.class));
                break;
            case R.id.system_setting:
                startActivity(new Intent(this, DeviceCheckListActivity.class));
                break;
        }
    }
}
