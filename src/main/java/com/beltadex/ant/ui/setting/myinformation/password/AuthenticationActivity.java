/*
 * Lets the user pick phone or email verification before the password screen. initData reads the
 * stored phone number, country code and email from preferences. It makes each option's layout
 * visible when its value is non-empty, and picks the tip by whether a password is already set.
 * Clicking an option opens the matching code screen, and the phone screen receives the stored
 * number and country code.
 */
package com.beltadex.ant.ui.setting.myinformation.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import com.beltadex.ant.util.PreferenceUtil;

public class AuthenticationActivity
        extends PassphraseRequiredActionBarActivity
        implements View.OnClickListener {

    public Context context;
    public TextView phoneButton;
    public TextView emailButton;
    public TextView tipText;
    public View phoneLayout;
    public View emailLayout;

    public String phoneNumber;
    public String countryCode;
    public String email;

    public static void start(Context context) {
        Intent toAuthentication = new Intent(context, AuthenticationActivity.class);
        context.startActivity(toAuthentication);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        context = this;
        setContentView(R.layout.activity_authentication);

        initViews();
        initData();
    }

    public final void initViews() {
        phoneLayout = findViewById(R.id.phone_layout);
        emailLayout = findViewById(R.id.email_layout);
        phoneButton = findViewById(R.id.phone_button);
        emailButton = findViewById(R.id.email_button);
        tipText = findViewById(R.id.authentication_tip_text);

        phoneButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
    }

    /**
     * Values are kept in fields so that onClick passes on the same number and country code that
     * decided visibility.
     */
    public final void initData() {
        phoneNumber = PreferenceUtil.getPhoneNumber(context);
        countryCode = PreferenceUtil.getCountryCode(context);
        email = PreferenceUtil.getEmail(context);
        boolean hasSet = PreferenceUtil.isSettingPwd(context);
        if(!TextUtils.isEmpty(phoneNumber)) {
            phoneLayout.setVisibility(View.VISIBLE);
        }
        // Layouts are only ever made visible here, never hidden, so an empty value leaves the
        // layout's initial visibility in place.
        if(!TextUtils.isEmpty(email)) {
            emailLayout.setVisibility(View.VISIBLE);
        }
        // An existing password selects authentication_tip; otherwise setting_finger_tip is shown.
        tipText.setText(hasSet ? R.string.authentication_tip : R.string.setting_finger_tip);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.phone_button:
                AuthPhoneCodeActivity.start(context, phoneNumber, countryCode);
                break;
            case R.id.email_button:
                AuthEmailCodeActivity.start(context);
                break;
        }
    }
}
