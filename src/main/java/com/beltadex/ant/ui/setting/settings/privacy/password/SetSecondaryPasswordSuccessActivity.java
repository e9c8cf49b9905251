/*
 * Confirmation page shown after a secondary password is set or reset, or its email is changed; two
 * boolean extras choose which. The close button posts the close event string on the EventBus, and
 * every registered page in the flow, this one included, finishes on it. finish() also posts the
 * event, so however this page ends, the earlier pages close with it.
 */
package com.beltadex.ant.ui.setting.settings.privacy.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import com.beltadex.ant.util.ActivityLifecycleHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetSecondaryPasswordSuccessActivity extends PassphraseRequiredActionBarActivity {
    public final ActivityLifecycleHelper passphraseHelper = new ActivityLifecycleHelper();

    public ImmersiveTitleBar titleBar;

    public TextView messageView;

    public TextView closeButton;
    public boolean isReset;
    public boolean isChangeEmail;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        // The helper is given the activity before the layout is set.
        passphraseHelper.onCreate(this);
        setContentView(R.layout.activity_set_secondary_success);
        EventBus.getDefault().register(this);

        // Without an intent both flags stay false, which leaves the layout's default texts.
        if (getIntent() != null){
        isReset = getIntent().getBooleanExtra("is_reset", false);
        isChangeEmail = getIntent().getBooleanExtra("is_change_email", false);
        }
        initViews();
        updateContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().post("close_all_set_pasword_pages");
    }

    /**
     * The email-change branch runs after the reset branch, so when both flags are true its title
     * and message win. When neither flag is set, nothing is overwritten.
     */
    public final void updateContent() {
        if (isReset) {
            titleBar.setTitle(R.string.SecretSecondPasswordFragment_toolbar_title_reset);
            messageView.setText(getString(R.string.SetSecondaryPasswordSuccessfulFragment_tips_reset));
        }
        if (isChangeEmail){
            titleBar.setTitle(R.string.modify_secondary_password);
            messageView.setText(getString(R.string.secondary_password_email_change_succes));
        }

        // Posting instead of calling finish() directly closes this page and the other subscribed
        // pages through the same path.
        closeButton.setOnClickListener(view -> EventBus.getDefault().post("close_all_set_pasword_pages"));
    }

    public final void initViews() {
        titleBar = findViewById(R.id.immersive_title_bar);
        messageView = findViewById(R.id.message);
        closeButton = findViewById(R.id.close);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeAllSetPasswordPages(String Events) {
        // Not once finishing: finish() posts this event again, which would come back here forever.
        if (TextUtils.equals("close_all_set_pasword_pages",Events) && !isFinishing()){
            finish();
        }
    }
}
