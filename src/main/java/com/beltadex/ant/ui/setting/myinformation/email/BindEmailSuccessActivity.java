/*
 * Shows the email address that was just bound, read from the "bundle_email" extra that start sets,
 * and offers a close icon that finishes the screen.
 */
package com.beltadex.ant.ui.setting.myinformation.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

/**
 * 绑定邮箱成功
 */
public class BindEmailSuccessActivity extends PassphraseRequiredActionBarActivity{

    public TextView emailText;

    public static void start(Context context,String email) {
        Intent intent = new Intent(context, BindEmailSuccessActivity.class);
        intent.putExtra("bundle_email",email);
        context.startActivity(intent);
    }

    /**
     * Bound to the close icon in initViews as a method reference.
     */
    private void onCloseClick(View view) {
        finish();
    }

    public final void initData() {
        String email = getIntent().getStringExtra("bundle_email");
        emailText.setText(email);
    }

    public final void initViews() {
        emailText = findViewById(R.id.email_text);
        findViewById(R.id.close_icon).setOnClickListener(this::onCloseClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        // The layout is set before initViews, whose lookups need it, and initViews runs before
        // initData, which writes to emailText.
        setContentView(R.layout.activity_bind_email_success);
        initViews();
        initData();
    }
}
