/*
 * Shows the result screen after a password was set or changed. start packs two flags into the
 * Intent; onCreate inflates the layout and binds the views, then initData reads the flags to pick
 * the title and tip text. The Done button only finishes the activity.
 */
package com.beltadex.ant.ui.setting.myinformation.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public class AuthSetPasswordSuccessActivity extends PassphraseRequiredActionBarActivity {

    /**
     * Keys shared by start and initData; an extra that is missing reads as false.
     */
    private static final String BUNDLE_HAS_SET = "bundle_has_set";
    private static final String KICK_ALL_DEVICES = "kick_all_devices";

    public ImmersiveTitleBar titleBar;
    public TextView doneButton;
    public TextView tipText;

    public boolean hasSet;
    public boolean kickAllDevices;

    public final void initData() {
        hasSet = getIntent().getBooleanExtra(BUNDLE_HAS_SET, false);
        kickAllDevices = getIntent().getBooleanExtra(KICK_ALL_DEVICES, false);
        titleBar.setTitle(hasSet ? R.string.activity_change_update_password_title : R.string.activity_change_set_password_title);
        // If hasSet is false, the set-success tip is shown whatever kickAllDevices is. If hasSet
        // is true, the all-device tip is shown when kickAllDevices is true, otherwise the update
        // tip.
        tipText.setText(hasSet? kickAllDevices ? R.string.activity_change_update_password_all_device_tip : R.string.activity_change_update_password_tip : R.string.activity_change_set_password_success_tip);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.success_title_bar);
        doneButton = findViewById(R.id.done_button);
        tipText = findViewById(R.id.tip_text);

        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void onDoneClick(View view) {
        finish();
    }

    public static void start(Context context, boolean hasSet, boolean kickAllDevices) {
        Intent intent = new Intent(context, AuthSetPasswordSuccessActivity.class);
        intent.putExtra(BUNDLE_HAS_SET, hasSet);
        intent.putExtra(KICK_ALL_DEVICES, kickAllDevices);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        setContentView(R.layout.authentication_success_layout);
        // initViews must run first, since initData writes into titleBar and tipText.
        initViews();
        initData();
    }
}
