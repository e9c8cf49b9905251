package com.beltadex.ant;

import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by ApplicationContext.redirectToPassphraseIfNeeded once the app state has been built
 * again: it hands over to the app's start screen, which routes as usual.
 */
public class PassphraseCreateActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (start != null) {
            startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
    }
}
