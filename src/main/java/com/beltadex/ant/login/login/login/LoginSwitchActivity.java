/*
 * Lets the user name an account by phone or by email. The Next button stays enabled only while the
 * visible form holds a valid login name, which is passed as "user_email" to
 * LoginUserEmailActivity. The country-code field drives the shown country name through its
 * watcher. Picking in CountrySelectionActivity writes back both the code and the name. onCreate
 * binds the views before initCountry because initCountry's setText fires the watchers, and it
 * shows the phone form last.
 */
package com.beltadex.ant.login.login.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.login.selectCountry.CountrySelectionActivity;
import com.beltadex.ant.util.DensityUtil2;

import java.util.Locale;

import base.app.core.util.PhoneNumberValidator;
import org.whispersystems.signalservice.api.util.PhoneNumberFormatter;

/**
 * The login screen the login home opens: the user names the account by phone number (country
 * code and number) or by email address, switching between the two, and goes on to
 * LoginUserEmailActivity, which asks for the password.
 */
public class LoginSwitchActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_COUNTRY = 1;

    private View     phoneGroup;
    private TextView countryNameText;
    private EditText countryCodeEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private TextView switchText;
    private TextView nextButton;

    /** True while the email form shows; the phone form shows first. */
    private boolean emailMode;

    public static void start(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a context that is not an activity.
        context.startActivity(new Intent(context, LoginSwitchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that a successful login, which finishes all registered screens, closes it.
        ApplicationContext.getInstance().registerActivity(this);
        setContentView(R.layout.activity_login_switch);
        bindViews();
        initCountry();
        showPhoneForm();
    }

    private void bindViews() {
        phoneGroup      = findViewById(R.id.phone_group);
        countryNameText = findViewById(R.id.country_name);
        countryCodeEdit = findViewById(R.id.country_code);
        phoneEdit       = findViewById(R.id.phone_number);
        emailEdit       = findViewById(R.id.email);
        switchText      = findViewById(R.id.switch_text);
        nextButton      = findViewById(R.id.next);

        findViewById(R.id.back).setOnClickListener(this);
        countryNameText.setOnClickListener(this);
        switchText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // One watcher serves both fields, since a change in either can make the login name valid
        // or invalid. loginName reads only the field of the visible form.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                updateNextButton();
            }
        };
        phoneEdit.addTextChangedListener(watcher);
        emailEdit.addTextChangedListener(watcher);
        countryCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Refreshing the name on each keystroke keeps it in step with a typed code.
                showCountryName(s.toString().trim());
                updateNextButton();
            }
        });
    }

    /**
     * The country the network reports, else the one of the screen's language.
     */
    private void initCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso returns a lower-case ISO code, or an empty string when no network
        // country is known.
        String region = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(region)) {
            // The locale's country can itself be empty, in which case no region resolves below.
            region = dynamicLanguage.getCurrentLocale().getCountry();
        }
        // Upper-cased because the library expects region codes such as "US", which gives 1. An
        // unknown region gives 0, and the field is then left empty.
        int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region.toUpperCase(Locale.ROOT));
        countryCodeEdit.setText(countryCode > 0 ? String.valueOf(countryCode) : "");
        // Puts the cursor at the end so typing continues after the filled code.
        countryCodeEdit.setSelection(countryCodeEdit.length());
    }

    private void showCountryName(String countryCode) {
        String name = null;
        // Allows at most four digits so Integer.parseInt cannot overflow and never sees a
        // non-digit. For example, "86" resolves to region "CN".
        if (!TextUtils.isEmpty(countryCode) && countryCode.length() <= 4 && TextUtils.isDigitsOnly(countryCode)) {
            String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(countryCode));
            name = PhoneNumberFormatter.getRegionDisplayName(region);
        }
        // Both an empty name and the library's "Unknown country" text show the app's own
        // placeholder.
        countryNameText.setText(TextUtils.isEmpty(name) || "Unknown country".equals(name) ? getString(R.string.no_country) : name);
    }

    private void showPhoneForm() {
        emailMode = false;
        phoneGroup.setVisibility(View.VISIBLE);
        emailEdit.setVisibility(View.GONE);
        switchText.setText(R.string.login_switch_use_email);
        // The form changed, so validity is checked again against the field now shown.
        updateNextButton();
    }

    private void showEmailForm() {
        emailMode = true;
        phoneGroup.setVisibility(View.GONE);
        emailEdit.setVisibility(View.VISIBLE);
        switchText.setText(R.string.login_switch_use_phone);
        // Same re-check as in showPhoneForm, now against the email field.
        updateNextButton();
    }

    private void updateNextButton() {
        // loginName returns null while the input is invalid, and TextUtils.isEmpty(null) is true,
        // so Next is disabled.
        nextButton.setEnabled(!TextUtils.isEmpty(loginName()));
    }

    /**
     * The account as LoginUserEmailActivity sends it: "+", country code and number for a phone
     * (e.g. "+8613800000000"), the lower-case address for an email; null while the form does not
     * hold a valid one.
     */
    private String loginName() {
        if (emailMode) {
            String email = emailEdit.getText().toString().trim();
            return Patterns.EMAIL_ADDRESS.matcher(email).matches() ? email.toLowerCase(Locale.ROOT) : null;
        }
        String countryCode = countryCodeEdit.getText().toString().trim();
        String phone       = phoneEdit.getText().toString().trim();
        // Joins the fields unchanged once they are accepted; for example, code "1" and number
        // "2025550123" give "+12025550123".
        return PhoneNumberValidator.isValid(phone, countryCode) ? "+" + countryCode + phone : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.switch_text) {
            // Switching forms keeps both fields' text, so switching back restores what was typed.
            if (emailMode) showPhoneForm();
            else           showEmailForm();
        } else if (id == R.id.country_name) {
            CountrySelectionActivity.startForResult(this, REQUEST_COUNTRY, true);
        } else if (id == R.id.next) {
            if (DensityUtil2.isFastDoubleClick()) return;
            // Computed again at click time, so only a currently valid name is sent.
            String loginName = loginName();
            if (loginName == null) return;
            Intent intent = new Intent(this, LoginUserEmailActivity.class);
            intent.putExtra("user_email", loginName);
            // This screen stays open beneath the password screen.
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled picker or missing data leaves the fields as they were.
        if (requestCode == REQUEST_COUNTRY && resultCode == Activity.RESULT_OK && data != null) {
            // Setting the code makes the watcher show the library's name; the picked name then
            // replaces it.
            countryCodeEdit.setText(String.valueOf(data.getIntExtra("country_code", 1)));
            countryCodeEdit.setSelection(countryCodeEdit.length());
            countryNameText.setText(data.getStringExtra("country_name"));
        }
    }
}
