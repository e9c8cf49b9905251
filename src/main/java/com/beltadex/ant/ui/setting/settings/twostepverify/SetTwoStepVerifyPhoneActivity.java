/*
 * Collects a phone number with its country calling code, asks the server whether it is the same as
 * the bound one, and on success hands it to TwoStepVerifyPhoneActivity with the type and password
 * this screen was started with. initViews looks up the views and installs watchers, then
 * initCountry prefills the country from the network, a stored code or the locale and creates the
 * account manager. Both watchers keep the confirm button in step with PhoneNumberValidator, and
 * the code watcher also renames the country; onActivityResult fills both fields from the country
 * picker. The server check runs in an AsyncTask behind a progress dialog.
 */
package com.beltadex.ant.ui.setting.settings.twostepverify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.login.selectCountry.CountrySelectionActivity;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.util.FinishActivityManager;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import app.core.base.util.TextFormatUtil;
import com.beltadex.ant.util.PreferenceUtil;
import base.app.core.util.PhoneNumberValidator;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.DensityUtil2;

import java.io.IOException;
import java.util.Locale;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.MobileSameException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.util.PhoneNumberFormatter;

/**
 * 输入手机号码并获取验证码界面
 */
public class SetTwoStepVerifyPhoneActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {
    /**
     * Both extras are written only by startWithPassword and read once in onCreate; password is
     * only passed on after a successful check.
     */
    private static final String INTENT_EXTRA_TYPE = "two_step_verify_phone_type";
    private static final String INTENT_EXTRA_PASSWORD = "two_step_verify_password";

    /**
     * Local result codes from doInBackground to onPostExecute; PHONE_WRONG is returned for
     * MobileSameException.
     */
    private static final int SUCCEED = 1;
    private static final int NETWORK_ERROR = 2;
    private static final int RATE_LIMIT = 3;
    private static final int RESPONSE_TIME_OUT = 4;
    private static final int AUTHORIZATION_FAILED = 5;
    private static final int PHONE_WRONG = 6;
    private static final int SERVICE_ERROR = 7;

    public int type;

    public TextView countryNameView;
    public EditText phoneInput;
    public EditText countryCodeInput;
    public View confirmButton;

    public ImmersiveTitleBar titleBar;
    public TextView hintText;

    /**
     * Refreshed from the inputs by updateNextButton and onClick; checkPhoneSame reads countryCode
     * again when its task finishes.
     */
    public String countryCode;
    public String phoneNumber;

    public String password;

    /**
     * Assigned at the start of initCountry, before countryCodeInput is first written, because the
     * code watcher uses it on every change.
     */
    public PhoneNumberUtil phoneNumberUtil;
    public TelephonyManager telephonyManager;

    public Locale locale;
    public Context context;
    /**
     * Created in initCountry, so initCountry must have run before checkPhoneSame starts a task.
     */
    public SignalServiceAccountManager accountManager;

    public static void startWithPassword(Context context, int type, String password) {
        Intent intent = new Intent(context, SetTwoStepVerifyPhoneActivity.class);
        intent.putExtra(INTENT_EXTRA_TYPE, type);
        intent.putExtra(INTENT_EXTRA_PASSWORD, password);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        context = this;
        FinishActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.set_two_step_verify_phone_activity);
        type = getIntent().getIntExtra(INTENT_EXTRA_TYPE, 0);
        password = getIntent().getStringExtra(INTENT_EXTRA_PASSWORD);
        // initViews must come first: initCountry writes into the views it looks up, and that write
        // fires the watchers it attaches.
        initViews();
        initCountry();
    }

    public final void initCountry() {
        this.locale = dynamicLanguage.getCurrentLocale();
        this.phoneNumberUtil = PhoneNumberUtil.getInstance();
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        accountManager = AccountManagerFactory.createManager(this);
        String country, countryName, countryCodeText;
        int countryCodeInt;
        // Prefers the network's country ISO; when that is empty, a stored country code is used,
        // and with neither the locale's country.
        String regionCountryCodeISO = telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(regionCountryCodeISO)) {
            String phoneCountryCode = PreferenceUtil.getCountryCode(context);
            country = locale.getCountry();
            if (TextUtils.isEmpty(phoneCountryCode)) {
                countryCodeInt = phoneNumberUtil.getCountryCodeForRegion(country);
                countryName = locale.getDisplayCountry();
            } else {
                // Accepts the stored code with or without a leading plus; for example "+44"
                // becomes "44" and then 44, while "44" is parsed directly.
                if (phoneCountryCode.contains("+")) {
                    countryCodeInt = Integer.parseInt(phoneCountryCode.substring(1));
                } else {
                    countryCodeInt = Integer.parseInt(phoneCountryCode);
                }
                countryName = PhoneNumberFormatter.getRegionDisplayName(phoneNumberUtil.getRegionCodeForCountryCode(countryCodeInt));
            }
            countryCodeText = String.valueOf(countryCodeInt);
        } else {
            // A Locale built from only a region upper-cases the ISO code, so getCountry gives the
            // form getCountryCodeForRegion expects and getDisplayCountry names it in the default
            // language.
            Locale locale = new Locale("", regionCountryCodeISO);
            countryName = locale.getDisplayCountry(Locale.getDefault());
            //获取国别英文简称
            country = locale.getCountry();
            countryCodeText = String.valueOf(phoneNumberUtil.getCountryCodeForRegion(country));
        }
        // The name is set before the code, so the code watcher fires afterwards and replaces this
        // name with the one it derives from the code.
        countryNameView.setText(countryName);
        countryCodeInput.setText(countryCodeText);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.view_title_action);
        countryNameView = findViewById(R.id.country_name);
        phoneInput = findViewById(R.id.phone_input);
        countryCodeInput = findViewById(R.id.country_code_input);
        confirmButton = findViewById(R.id.confirm_button);
        hintText = findViewById(R.id.phone_hint_text);

        countryNameView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        switch (type) {
            // Type 122 selects the set-phone title and hint and 123 the change-phone ones; any
            // other value leaves both untouched.
            case 122:
                titleBar.setTitle(R.string.two_step_set_phone);
                hintText.setText(R.string.two_step_set_phone_hint);
                break;
            case 123:
                titleBar.setTitle(R.string.two_step_change_phone);
                hintText.setText(R.string.two_step_change_phone_hint);
                break;
        }

        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Re-runs the validity check after every edit of either field.
                updateNextButton();
            }
        });
        phoneInput.setHint(TextFormatUtil.formatHint(getString(R.string.phone_number_hint)));
        countryCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateNextButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String countryCode = s.toString().trim();

                // An empty code becomes -1 so that parseInt has a number to read; no calling code
                // is negative, and getRegionCodeForCountryCode returns the unknown region for it.
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = "-1";
                }

                PhoneNumberUtil pu = phoneNumberUtil;

                String regionCode = pu.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
                String region = PhoneNumberFormatter.getRegionDisplayName(regionCode);
                // On a match with this literal, the localized unknown-country text and a highlight
                // color are shown and the button is disabled; afterTextChanged runs after
                // onTextChanged, so updateNextButton then decides the button's final state.
                if ("Unknown country".equals(region)) {
                    countryNameView.setText(getString(R.string.unknown_country));
                    confirmButton.setEnabled(false);
                    countryNameView.setTextColor(ThemeColors.getInstance().getColor(R.color.record_text_incoming));
                } else {
                    countryNameView.setText(region);
                    countryNameView.setTextColor(ThemeColors.getInstance().getColor(R.color.country_name_text));
                }
            }
        });
    }

    public final void updateNextButton() {
        // Stores both trimmed values in the fields as a side effect, so countryCode tracks the
        // input on every edit.
        phoneNumber = phoneInput.getText().toString().trim();
        countryCode = countryCodeInput.getText().toString().trim();
        if (PhoneNumberValidator.isValid(phoneNumber, countryCode)) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to CountrySelectionActivity.startForResult in
        // onClick; a missing country_code extra reads as 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            int code = data.getIntExtra("country_code", 1);
            String name = data.getStringExtra("country_name");
            String countryCode = String.valueOf(code);
            // Setting the code fires the code watcher, which writes its own derived name; the
            // picker's name is set after it so that it is the one shown.
            countryCodeInput.setText(String.valueOf(code));
            countryCodeInput.setSelection(countryCode.length());//将光标移动到结尾
            countryNameView.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_name:
                CountrySelectionActivity.startForResult(this, 1, true);//选择地区
                break;
            case R.id.confirm_button:
                // Returns early when DensityUtil2.isFastDoubleClick reports a repeated tap.
                if (DensityUtil2.isFastDoubleClick()) return;

                countryCode = countryCodeInput.getText().toString().trim();
                phoneNumber = phoneInput.getText().toString().trim();
                // Validity is checked again here; the number sent joins a plus sign, the code and
                // the local number, for example code "44" and number "7700900000" give
                // "+447700900000".
                if (PhoneNumberValidator.isValid(phoneNumber, countryCode)) {
                    checkPhoneSame("+" + countryCode + phoneNumber);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.invalid_phone_number));
                }
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void checkPhoneSame(final String phone) {
        // Shown before the task starts and dismissed first in onPostExecute, whatever the result.
        ProgressDialogUtil.show(context);
        new AsyncTask<Void, Void, Integer>() {
            public String errorMessage = "";
            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // Only the phone is passed, with null as the second argument; a
                    // MobileSameException from this call becomes PHONE_WRONG, shown with the
                    // phone_same message.
                    accountManager.checkSame(phone,null);
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.server_error_s),e.getMessage());
                    return SERVICE_ERROR;
                } catch (MobileSameException e) {
                    return PHONE_WRONG;
                } catch (AuthorizationFailedException e) {
                    return AUTHORIZATION_FAILED;
                } catch (TimeOutException e) {
                    return RESPONSE_TIME_OUT;
                } catch (RateLimitException e) {
                    return RATE_LIMIT;
                } catch (IOException e) {
                    // Checked last, so it receives IOExceptions not matched by the clauses above.
                    return NETWORK_ERROR;
                }
                return SUCCEED;
            }

            @Override
            public void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                switch (result) {
                    case SUCCEED:
                        // Starts the verification step with the full number, the plus-prefixed
                        // countryCode field, and the type and password this screen received; this
                        // screen stays open.
                        TwoStepVerifyPhoneActivity.startVerification(SetTwoStepVerifyPhoneActivity.this, phone, "+"+countryCode, type, password);
                        break;
                    case NETWORK_ERROR:
                        ToastUtil.showToast(SetTwoStepVerifyPhoneActivity.this, R.string.request_failed);
                        break;
                    case PHONE_WRONG:
                        ToastUtil.showToast(SetTwoStepVerifyPhoneActivity.this, R.string.phone_same);
                        break;
                    // An authorization failure here shows the generic failure message for every
                    // type.
                    case AUTHORIZATION_FAILED:
                        ToastUtil.showToast(SetTwoStepVerifyPhoneActivity.this, R.string.request_failed);
                        break;
                    case RATE_LIMIT:
                        ToastUtil.showToast(SetTwoStepVerifyPhoneActivity.this, R.string.operation_too_frequent);
                        break;
                    case RESPONSE_TIME_OUT:
                        ToastUtil.showToast(SetTwoStepVerifyPhoneActivity.this, R.string.request_timeout);
                        break;
                    case SERVICE_ERROR:
                        ToastUtil.showToast(SetTwoStepVerifyPhoneActivity.this,errorMessage);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
