/*
 * Final screen of the change-email flow, started by ChangeEmailCodeActivtiy after the server
 * accepts the new address. It reads the old and new addresses from the same "bundle_email" and
 * "bundle_new_email" extras the code screen uses and shows both in text views. Its close button
 * just finishes this activity and does nothing else.
 */
package com.beltadex.ant.ui.setting.myinformation.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

public class ChangeEmailSuccessActivity extends PassphraseRequiredActionBarActivity {

    private TextView oldEmailView;
    private TextView newEmailView;

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_change_email_success);
        // Views must be looked up before loadIntentData writes the addresses into them.
        initViews();
        loadIntentData();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    public static void start(Context context, String oldEmail, String newEmail) {
        Intent intent = new Intent(context, ChangeEmailSuccessActivity.class);
        intent.putExtra("bundle_email", oldEmail);
        intent.putExtra("bundle_new_email", newEmail);
        context.startActivity(intent);
    }

    private void loadIntentData() {
        String oldEmail = getIntent().getStringExtra("bundle_email");
        String newEmail = getIntent().getStringExtra("bundle_new_email");
        // A missing or empty extra leaves the layout's default text in that view.
        if (!TextUtils.isEmpty(oldEmail)) {
            oldEmailView.setText(oldEmail);
        }
        if (!TextUtils.isEmpty(newEmail)) {
            newEmailView.setText(newEmail);
        }
    }

    private void initViews() {
        // The user_change_email_tips id holds the old address on this screen, while the code
        // screen uses the same id for the new address.
        oldEmailView = (TextView) findViewById(R.id.user_change_email_tips);
        newEmailView = (TextView) findViewById(R.id.user_change_email_success);
        findViewById(R.id.user_change_email_success_close).setOnClickListener(view -> onCloseClicked(view));
    }
}
