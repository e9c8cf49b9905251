/*
 * Hosts a phone registration fragment and an email registration fragment in one container and lets
 * the user switch between them. The launching intent's page extra picks the first fragment (0 for
 * phone, any other value for email) and supplies its arguments, and each switch replaces the
 * container with the other fragment using slide animations. The submit button asks the current
 * fragment to refreshContent, and the fragments report back through onSwitchResult to enable or
 * disable submit. Opening the screen sets the verifying flag in preferences.
 */
package com.beltadex.ant.login.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.login.login.BaseSwitchFragment;

import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.DensityUtil2;

@Deprecated
public class RegisterSwitchActivity extends BaseActionBarActivity implements View.OnClickListener, BaseSwitchFragment.SwitchListener {

    private TextView switchButton;
    private BaseSwitchFragment currentFragment;
    private TextView submitButton;

    /**
     * 0 while the phone fragment is shown and 1 for email; showPhoneFragment and showEmailFragment
     * keep this value, currentFragment and the switch label in step with each other.
     */
    private int pageIndex;

    private BaseSwitchFragment phoneFragment;
    private BaseSwitchFragment emailFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterSwitchActivity.class);
        // NEW_TASK lets a context that is not an activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext.getInstance().registerActivity(this);

        setContentView(R.layout.activity_register_switch);

        bindViews();

        initFragments();
    }

    private void bindViews() {
        switchButton = (TextView) findViewById(R.id.action_switch);
        submitButton = (TextView) findViewById(R.id.submit);

        switchButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
    }

    private void initFragments() {
        // Marks verification as in progress; completeAccountSetup in the password screen clears it
        // once setup succeeds.
        PreferenceUtil.setVerifying(this, true);
        phoneFragment = new RegisterPhoneFragment();
        emailFragment = new RegisterEmailFragment();

        phoneFragment.setListener(this);
        emailFragment.setListener(this);

        // If the page extra is missing it defaults to 0, which shows the phone fragment.
        pageIndex = getIntent().getIntExtra("page", 0);
        // Only the fragment shown first gets these arguments; the other fragment gets none when
        // the user switches to it later.
        Bundle bundle = new Bundle();
        if (pageIndex == 0) {
            String contryName = getIntent().getStringExtra("contry_name");
            String contryCode = getIntent().getStringExtra("contry_code");
            String phone = getIntent().getStringExtra("phone_number");

            bundle.putSerializable("locale_extra", dynamicLanguage.getCurrentLocale());
            bundle.putString("contry_name", contryName);
            bundle.putString("contry_code", contryCode);
            bundle.putString("phone_number", phone);
            showPhoneFragment();
        } else {
            String email = getIntent().getStringExtra("email");
            bundle.putString("email", email);
            showEmailFragment();
        }

        // currentFragment was set just above by showPhoneFragment or showEmailFragment, so it is
        // never null here.
        currentFragment.setArguments(bundle);

        // Commits at once and allows state loss, so the fragment is attached before onCreate
        // returns even if state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, currentFragment)
                .commitNowAllowingStateLoss();
    }

    private void showPhoneFragment() {
        pageIndex = 0;
        currentFragment = phoneFragment;
        switchButton.setText(R.string.use_email_register);
    }

    private void showEmailFragment() {
        pageIndex = 1;
        currentFragment = emailFragment;
        switchButton.setText(R.string.use_phone_register);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_switch: {

                // Both fragment instances are kept in fields and reused every time the user
                // switches.
                if (pageIndex == 0) showEmailFragment();
                else showPhoneFragment();

                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out,
                                R.anim.slide_left_out, R.anim.slide_right_in)
                        .replace(R.id.container, currentFragment)
                        .commitNowAllowingStateLoss();
                break;
            }

            case R.id.submit: {
                if (DensityUtil2.isFastDoubleClick()) return;
                // The current fragment does the actual work for submit.
                currentFragment.refreshContent();

                break;
            }

            case R.id.back: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onSwitchResult(boolean result) {
        submitButton.setEnabled(result);
    }
}
