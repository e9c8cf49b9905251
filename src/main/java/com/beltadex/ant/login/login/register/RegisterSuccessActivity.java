/*
 * Shows the result screen after registration or account setup, with a user name and content text
 * passed through the intent. The static start method packs the name, the content and a source
 * flag, and bindUserInfo reads them back and picks the button and subtitle text from that flag.
 * Its submit button opens profile editing with the same flag. The hardware back button does
 * nothing, while the on-screen back view still finishes the screen.
 */
package com.beltadex.ant.login.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.login.login.EditProfileActivity;

import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DensityUtil2;

public class RegisterSuccessActivity extends BaseActionBarActivity implements View.OnClickListener {
    private TextView actionButton;
    private TextView userNameView;
    private TextView contentView;
    private TextView subtitleView;

    /**
     * True selects the setup labels and false the register-success labels; the value is also
     * passed on to EditProfileActivity.
     */
    private boolean fromSource;

    private Context context;

    /**
     * Receives this activity's onCreate and onResume callbacks.
     */
    private final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    /**
     * These extra keys must match the ones bindUserInfo reads; if the flag extra is missing, it is
     * read back as false.
     */
    public static void start(Context context, String userName, String content, boolean from) {
        Intent intent = new Intent(context, RegisterSuccessActivity.class);
        intent.putExtra("bundle_user_name", userName);
        intent.putExtra("bundle_content", content);
        intent.putExtra("bundle_from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_register_success);

        ApplicationContext.getInstance().registerActivity(this);

        lifecycleHelper.onCreate(this);

        // Views are bound first because bindUserInfo writes into them.
        bindViews();

        bindUserInfo();
    }


    @Override
    protected void onResume() {
        super.onResume();

        lifecycleHelper.onResume(this);
    }

    private void bindViews() {
        contentView = (TextView) findViewById(R.id.content);
        actionButton = (TextView) findViewById(R.id.action);
        userNameView = (TextView) findViewById(R.id.user_name);
        subtitleView = (TextView) findViewById(R.id.subtitle);

        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void bindUserInfo() {
        String userName = getIntent().getStringExtra("bundle_user_name");
        String contentStr = getIntent().getStringExtra("bundle_content");

        fromSource = getIntent().getBooleanExtra("bundle_from", false);

        userNameView.setText(userName);
        contentView.setText(contentStr);

        if (fromSource) {
            actionButton.setText(R.string.setup);
            subtitleView.setText(getString(R.string.account_setup));
        } else {

            actionButton.setText(R.string.finish);
            subtitleView.setText(R.string.register_success);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit: {
                // Drops a repeated tap so that profile editing opens only once.
                if (DensityUtil2.isFastDoubleClick()) return;

                EditProfileActivity.start(context, fromSource);


                break;
            }

            case R.id.back: {
                finish();
                break;
            }
        }
    }

    /**
     * Back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // 该页面禁用返回按钮功能
    }

    /**
     * Also turns off the slide-back gesture, so back navigation is blocked here too.
     */
    @Override
    public boolean supportSlideBack() {
        return false;
    }
}
