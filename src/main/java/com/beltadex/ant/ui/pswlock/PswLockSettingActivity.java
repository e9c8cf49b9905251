/*
 * Shows two tappable rows, one for the app-lock password and one for the message-lock password.
 * Each row starts PswLockFirstActivity with its own kind value and request code. The labels are
 * set in onResume from whether each password is stored, so they read "set" when it is empty and
 * "change" otherwise.
 */
package com.beltadex.ant.ui.pswlock;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;

import app.core.main.ui.lock.ActivityTimeTracker;

/**
 * The passcode settings: set (or change) the app-lock password and the message-lock password,
 * each entered twice in PswLockFirstActivity and PswLockSecondActivity.
 */
public class PswLockSettingActivity extends BaseActionBarActivity {

    /**
     * Request codes passed to PswLockFirstActivity.start, one for each row.
     */
    private static final int REQUEST_APP_LOCK     = 1;
    private static final int REQUEST_MESSAGE_LOCK = 2;

    private TextView appLockRow;
    private TextView messageLockRow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        appLockRow = new TextView(this);
        appLockRow.setId(R.id.app_lock_row);
        // Padding values are raw pixels, not dp.
        appLockRow.setPadding(48, 40, 48, 40);
        appLockRow.setOnClickListener(v -> PswLockFirstActivity.start(this, 1, REQUEST_APP_LOCK));
        layout.addView(appLockRow);

        messageLockRow = new TextView(this);
        messageLockRow.setId(R.id.message_lock_row);
        messageLockRow.setPadding(48, 40, 48, 40);
        messageLockRow.setOnClickListener(v -> PswLockFirstActivity.start(this, 2, REQUEST_MESSAGE_LOCK));
        layout.addView(messageLockRow);

        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels are recomputed on every resume, so a password saved in the entry screens
        // switches its row to the change label on return. Both null and empty count as not set.
        appLockRow.setText(TextUtils.isEmpty(ActivityTimeTracker.getAppLockPassword()) ? R.string.psw_lock_set_app_lock : R.string.psw_lock_change_app_lock);
        messageLockRow.setText(TextUtils.isEmpty(ActivityTimeTracker.getMessageLockPassword()) ? R.string.psw_lock_set_message_lock : R.string.psw_lock_change_message_lock);
    }
}
