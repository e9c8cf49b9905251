/*
 * Account deletion step by phone number. It pre-fills a country code and name, lets the user pick
 * a country or type a code, and enables submit only while PhoneNumberValidator accepts the number
 * with the current code. On submit, "+" + code + number must pass a format check and then equal
 * the phone number saved in preferences before SecondDestroyAccountActivity opens. onCreate sets
 * phoneNumberUtil, telephonyManager and locale before bindViews, which reads all three. The
 * keyboard listener registered in bindListeners is removed again in onDestroy.
 */
package com.beltadex.ant.login.logout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.login.selectCountry.CountrySelectionActivity;

import com.beltadex.ant.theme.ThemeColors;

import base.app.core.keyboard.KeyboardLayoutListener;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DefaultPreCreateHook;
import com.beltadex.ant.util.LifecycleDelegate;
import com.beltadex.ant.log.LogUtil;
import base.app.core.util.PhoneNumberValidator;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.util.Locale;

import org.whispersystems.signalservice.api.util.PhoneNumberFormatter;

/**
 * 注销账号的手机验证
 * 包含：
 * 显示国家码，国家名字
 * 验证输入的手机号+国家码 是否正确
 **/
public class DestroyAccountPhoneActivity extends PassphraseRequiredActionBarActivity implements
        View.OnClickListener {

    public final static String TAG = DestroyAccountPhoneActivity.class.getSimpleName();

    public RelativeLayout countrySelectorLayout;
    public TextView countryNameView;
    public EditText phoneNumberInput, countryCodeInput;
    public TextView submitButton;

    public View decorView;
    public ScrollView scrollView;
    public LinearLayout formLayout;

    public Locale locale;
    public TelephonyManager telephonyManager;
    public PhoneNumberUtil phoneNumberUtil;

    public final LifecycleDelegate preCreateDelegate = new DefaultPreCreateHook();
    /**
     * Supplies the locale that onCreate reads. It receives this activity in onPreCreate.
     */
    public final ActivityLifecycleHelper lifecycleDelegate = new ActivityLifecycleHelper();

    public KeyboardLayoutListener keyboardListener;

    public static void launch(Context context) {
        Intent intent = new Intent(context, DestroyAccountPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onPreCreate() {
        super.onPreCreate();
        preCreateDelegate.onCreate(this);
        lifecycleDelegate.onCreate(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_destroy_account_phone);

        // These three fields must be set before bindViews, which uses each of them to work out the
        // default country.
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        locale = lifecycleDelegate.getCurrentLocale();
        bindViews();
        bindListeners();
    }

    public final void bindViews() {
        countrySelectorLayout = findViewById(R.id.activity_destroy_account_phone_country_select);
        countryNameView = findViewById(R.id.activity_destroy_account_country_name_view);
        phoneNumberInput = findViewById(R.id.activity_destroy_account_phone_phone_input);
        submitButton = findViewById(R.id.activity_destroy_account_phone_submit);
        formLayout = findViewById(R.id.activity_destroy_account_phone_form);
        scrollView = findViewById(R.id.activity_destroy_account_phone_content_scroll_view);
        countryCodeInput = findViewById(R.id.activity_destroy_account_phone_country_code);

        // The default country comes from the saved code and name when both are present. Otherwise
        // it comes from the mobile network's country ISO, and if that is empty, from the saved
        // code alone or the device locale.
        String savedCode = PreferenceUtil.getCountryCode(this);
        String savedCountryName = PreferenceUtil.getCountryName(this);
        String regionCodeByIso = telephonyManager.getNetworkCountryIso();

        if (TextUtils.isEmpty(savedCountryName) || TextUtils.isEmpty(savedCode)) {
            if (TextUtils.isEmpty(regionCodeByIso)) {
                // This re-reads the same preference as savedCode. It is non-empty here only when a
                // code was saved without a name.
                String savedCountryCode = PreferenceUtil.getCountryCode(this);
                String regionCode = locale.getCountry();
                String country;
                int code;
                if (TextUtils.isEmpty(savedCountryCode)) {
                    // The code is looked up from the locale's region, for example "DE" gives 49.
                    code = phoneNumberUtil.getCountryCodeForRegion(regionCode);
                    country = locale.getDisplayCountry();
                } else {
                    if (savedCountryCode.contains("+")) {
                        // A saved value such as "+44" is parsed as 44, and the region and display
                        // name are then looked up from that number.
                        code = Integer.parseInt(savedCountryCode.substring(1));
                    } else {
                        code = Integer.parseInt(savedCountryCode);
                    }
                    String countryCodeIso = phoneNumberUtil.getRegionCodeForCountryCode(code);
                    country = PhoneNumberFormatter.getRegionDisplayName(countryCodeIso);
                }
                LogUtil.info(TAG, "country---->" + country);
                LogUtil.info(TAG, "regionCode---->" + code);
                savedCountryName = country;
                savedCode = String.valueOf(code);
            } else {
                // The Locale constructor upper-cases the country, so a network ISO of "us" gives
                // region "US" and code 1. A region libphonenumber does not know gives 0.
                Locale locale = new Locale("", regionCodeByIso);
                String country = locale.getDisplayCountry(Locale.getDefault());
                String regionCode = locale.getCountry();
                int code = phoneNumberUtil.getCountryCodeForRegion(regionCode);
                LogUtil.info(TAG, "displayName---->" + country);
                LogUtil.info(TAG, "regionCode---->" + code);
                savedCountryName = country;
                savedCode = String.valueOf(code);
            }
        }
        // Only the first character is dropped, so the field ends up holding digits when the plus
        // leads the value.
        if (savedCode.contains("+")) {
            savedCode = savedCode.substring(1);
        }
        countryNameView.setText(savedCountryName);
        // This runs before bindListeners attaches the country-code watcher, so the pre-filled code
        // does not trigger the name lookup or validation below.
        countryCodeInput.setText(savedCode);
        // Puts the cursor after the pre-filled digits.
        countryCodeInput.setSelection(savedCode.length());
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindListeners() {
        decorView = getWindow().getDecorView();
        // Listens to global layout changes on the whole window. onDestroy removes it from the same
        // decor view.
        keyboardListener = new KeyboardLayoutListener(this, formLayout, decorView);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        countrySelectorLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Submit starts disabled because no watcher has validated the pre-filled fields yet.
        submitButton.setEnabled(false);
        phoneNumberInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Each edit to the number is re-checked against whatever code the code field holds
                // at that moment.
                String phone = s.toString().trim();
                String countryCode = countryCodeInput.getText().toString().trim();
                boolean isPhoneNumberValidate = PhoneNumberValidator.isValid(phone,
                        countryCode);
                if (isPhoneNumberValidate) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        countryCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String countryCode = s.toString().trim();
                // An empty field becomes -1 so that parseInt does not throw on "". A code with no
                // region gives libphonenumber's unknown region "ZZ".
                String code = TextUtils.isEmpty(countryCode) ? "-1" : countryCode;
                String countryCodeIso = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(code));
                String countryName = PhoneNumberFormatter.getRegionDisplayName(countryCodeIso);
                // This relies on getRegionDisplayName returning exactly "Unknown country" for a
                // code with no region. In that case the name view shows the input prompt in the
                // color_15 color and submit is disabled.
                if ("Unknown country".equals(countryName)) {
                    countryNameView.setText(getString(R.string.sign_in_input_code));
                    submitButton.setEnabled(false);
                    countryNameView.setTextColor(ThemeColors.getInstance().getColor(R.color.color_15));
                } else {
                    countryNameView.setText(countryName);
                    countryNameView.setTextColor(ThemeColors.getInstance().getColor(R.color.color_1));

                    // With a known code, the number is re-validated here too, so changing only the
                    // code can enable or disable submit.
                    String phoneNumber = phoneNumberInput.getText().toString().trim();
                    String typedCountryCode = s.toString().trim();
                    boolean isPhoneNumberValidate = PhoneNumberValidator.isValid(
                            phoneNumber,
                            typedCountryCode);
                    if (isPhoneNumberValidate) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
                LogUtil.info(TAG, "countryName--->" + countryName);

            }
        });
        // Touching the form area hides the soft keyboard.
        scrollView.setOnTouchListener(this::hideKeyboardOnTouch);
    }

    private boolean hideKeyboardOnTouch(View view, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only on the first touch-down of a gesture. HIDE_NOT_ALWAYS leaves a keyboard that
        // was shown with SHOW_FORCED open.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = DestroyAccountPhoneActivity.this.getCurrentFocus();
            if (v != null) {
                IBinder iBinder = v.getWindowToken();
                if (iBinder != null) {
                    imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the scroll view still scrolls.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed in onClick when the country picker is opened.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // Falls back to 1 if the picker sent no code.
            int code = data.getIntExtra("country_code", 1);
            String countryCodeIso = data.getStringExtra("country_name");
            String codeText = String.valueOf(code);
            // This setText fires the code watcher, which sets a name from libphonenumber and
            // re-validates. The next line then replaces that name with the one the picker
            // returned.
            countryCodeInput.setText(String.valueOf(code));
            countryCodeInput.setSelection(codeText.length());
            countryNameView.setText(countryCodeIso);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the country-selection branch uses this intent.
        Intent intent = new Intent();
        if (id == R.id.activity_destroy_account_phone_submit) {
            // Built as "+" + code + number, e.g. "44" and "1234567" give "+441234567". It must
            // equal the account's stored phone number exactly to go on.
            String example = "+" + countryCodeInput.getText().toString() + phoneNumberInput.getText().toString().trim();
            // The format check comes first, so a malformed number gets the format error rather
            // than the mismatch message.
            if (!PhoneNumberValidator.isValidFormat(example)) {
                ToastUtil.showToast(this, getResources().getString(R.string.sign_in_format_error));
                return;
            }
            // Only the phone number of the signed-in account reaches the final confirmation.
            if (!example.equals(PreferenceUtil.getPhoneNumber(this))) {
                ToastUtil.showToast(this, R.string.account_destroy_enter_phone);
                return;
            }
            SecondDestroyAccountActivity.launch(this);
        } else if (id == R.id.activity_destroy_account_phone_country_select) {
            //Selection country
            intent.setClass(this, CountrySelectionActivity.class);
            // The result comes back in onActivityResult with this request code.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeOnGlobalLayoutListener exists from API 16. Older releases only have the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        } else {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
    }
}
