/*
 * Entry screen of the change-email flow: it shows a reminder layout whose confirm button opens
 * ChangeEmailActivity. The button uses DebouncedClickListener, so the next screen is started
 * through onSingleClick. This activity stays open until ChangeEmailCodeActivtiy finishes it by
 * class after a successful change.
 */
package com.beltadex.ant.ui.setting.myinformation.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import com.beltadex.ant.util.DebouncedClickListener;

public class ChangeEmailRemindActivity extends PassphraseRequiredActionBarActivity {

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        // Kept for the anonymous click listener to pass to ChangeEmailActivity.start.
        context = ChangeEmailRemindActivity.this;
        setContentView(R.layout.activity_change_email_remind);
        findViewById(R.id.conform_change_email).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                ChangeEmailActivity.start(context);
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeEmailRemindActivity.class);
        context.startActivity(intent);
    }
}
