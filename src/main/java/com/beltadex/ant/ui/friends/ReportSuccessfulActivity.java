/*
 * Shows the confirmation screen that ReportActivity opens after a successful report. start
 * launches it from any context, and onCreate only sets its layout.
 */
package com.beltadex.ant.ui.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

public class ReportSuccessfulActivity extends PassphraseRequiredActionBarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ReportSuccessfulActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.report_successful_view);
    }
}
