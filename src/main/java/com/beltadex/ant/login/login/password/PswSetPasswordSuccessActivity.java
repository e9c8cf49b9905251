/*
 * Confirms that a password was set: the title depends on whether the request also kicked all
 * devices, and the login button simply closes the screen.
 */
package com.beltadex.ant.login.login.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;

public class PswSetPasswordSuccessActivity extends BaseActionBarActivity {

    /**
     * Written by start() and read in initData; a missing extra defaults to false, which shows the
     * plain success title.
     */
    private static String BUNDLE_KICK_ALL_DEVICE = "kick_all_devices";
    private TextView titleView;
    private boolean kickAllDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_set_password_success_activity);
        initViews();
        initData();
    }

    private void initViews() {
        titleView = findViewById(R.id.psw_success_title);
        findViewById(R.id.psw_success_login).setOnClickListener(view -> onLoginClicked(view) );
    }

    public static void start(Context context, boolean kickAllDevice) {
        Intent intent = new Intent(context, PswSetPasswordSuccessActivity.class);
        intent.putExtra(BUNDLE_KICK_ALL_DEVICE, kickAllDevice);
        context.startActivity(intent);
    }

    private void initData() {
        kickAllDevices = getIntent().getBooleanExtra(BUNDLE_KICK_ALL_DEVICE, false);
        titleView.setText(kickAllDevices ? R.string.kick_all_devices_password_success : R.string.find_password_successed);
    }

    private void onLoginClicked(View view) {
        // Finishing returns to whatever activity is below; the set-password activity and the
        // earlier recovery screens were already closed before this one opened.
        finish();
    }
}
