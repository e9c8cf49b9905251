/*
 * Reminder screen shown before a phone number change; its submit view opens
 * ChangePhoneNumActivity, and DebouncedClickListener passes only single taps to onSingleClick.
 */
package com.beltadex.ant.ui.setting.myinformation.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import com.beltadex.ant.util.DebouncedClickListener;

public class ChangePhoneRemindActivity extends PassphraseRequiredActionBarActivity {

    public Context activityContext;

    public static void start(Context context){
        Intent starter = new Intent(context, ChangePhoneRemindActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        // Holds the activity so the anonymous listener can start the next screen with it.
        activityContext = this;
        setContentView(R.layout.activity_change_phone_remind);
        findViewById(R.id.tv_submit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                ChangePhoneNumActivity.start(activityContext);
            }
        });
    }
}
