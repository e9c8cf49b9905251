package com.beltadex.ant.ui;

import android.os.Bundle;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;

/**
 * Shown in place of the home screen when the app is told it is not safe to use; closing it
 * leaves the app.
 */
public class AppDangerHintActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_danger_hint);
        findViewById(R.id.exit).setOnClickListener(v -> finish());
    }
}
