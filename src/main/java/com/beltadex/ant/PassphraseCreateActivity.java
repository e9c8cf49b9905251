package com.beltadex.ant;

import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by ApplicationContext.redirectToPassphraseIfNeeded once it has built the application's
 * first stage again: it finishes the start-up the way the app's own start does (the job stage,
 * with the job manager and the communication module, then the deferred stage), so that the start
 * screen finds the app complete, and hands over to that screen, which routes as usual.
 */
public class PassphraseCreateActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext application = ApplicationContext.getInstance();
        application.initJobs();
        application.initializeDeferred();
        Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (start != null) {
            startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
    }
}
