/*
 * Lets the user enter a calling code and a phone number, checks on a background thread that the
 * number can be bound to the current account, and on success opens the code-entry screen. onCreate
 * inflates the layout, then initViews attaches listeners, then initData fills in a default
 * country. Each edit in either field re-runs validation to enable or disable the next button.
 * Editing the code field also refreshes the country label. Tapping the label opens a country
 * picker whose result returns through onActivityResult.
 */
package com.beltadex.ant.ui.setting.myinformation.phone;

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
import org.whispersystems.signalservice.api.push.exceptions.MobileSameException;
import org.whispersystems.signalservice.api.push.exceptions.PhoneIsRegistedException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.util.PhoneNumberFormatter;

public class BindPhoneNumActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {
    private TextView       countryText;
    private EditText       phoneEdit;
    private EditText       countryCodeEdit;
    /**
     * Enabled and disabled by updateNextButton, and disabled by the code watcher when the code has
     * no known region.
     */
    private View           nextButton;
    private Locale         locale;
    private PhoneNumberUtil phoneNumberUtil;
    private TelephonyManager      telephonyManager;
    private Context          context;
    /**
     * Created in initData and used only from the background thread in verifyPhoneNumber.
     */
    private SignalServiceAccountManager accountManager;



    public static void launch(Context context){
        Intent intent = new Intent(context, BindPhoneNumActivity.class);
        context.startActivity(intent);
    }

    /**
     * Expects the full "+<code><number>" string built in onClick. Runs two server checks in order,
     * and the first exception maps to an integer result. 1 means both checks passed. onPostExecute
     * runs on the main thread, hides the progress dialog and turns the result into navigation or a
     * toast.
     */
    @SuppressLint("StaticFieldLeak")
    private void verifyPhoneNumber(String phoneNumber) {
        ProgressDialogUtil.show(context);
        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {

            // Set only when a ServiceErrorException is caught, and read only by case 6.
            private String errorMessage = "";

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    accountManager.vertifyPhoneRegisted(phoneNumber);
                    // Compares the new number with the locally stored one. A match raises
                    // MobileSameException, which gives result 5.
                    accountManager.checkAccountSame(phoneNumber,null,null, PreferenceUtil.getLocalNumber(BindPhoneNumActivity.this));
                } catch (ServiceErrorException e) {//网络数据错误
                    errorMessage = String.format(getString(R.string.ScServiceErrorException),e.getMessage());
                    return 6;
                } catch (MobileSameException e) {//绑定的手机号与当前账号相同的错误
                    return 5;
                } catch (PhoneIsRegistedException e) {//绑定的手机号已经有账号注册的错误
                    return 2;
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return 4;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 3;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                switch (integer) {
                    case 1:
                        // The code field holds digits only, so the "+" is added here. The label
                        // text is passed as the country name.
                        BindPhoneCodeActivity.start(context, phoneNumber,
                                "+" + countryCodeEdit.getText().toString(), countryText.getText().toString());
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.tip_phone_already_registered);
                        break;
                    case 3:
                        ToastUtil.showToast(context, R.string.tip_phone_network_error);
                        break;
                    case 4:
                        ToastUtil.showToast(context, R.string.tip_phone_network_slow);
                        break;
                    case 5:
                        ToastUtil.showToast(context, R.string.open_pushnotifycation_verifyMyphone);
                        break;
                    case 6:
                        ToastUtil.showToast(context,errorMessage);
                }
            }
        };
        // Uses the thread pool so the check does not queue behind other tasks on the default
        // serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Picks the default country in this order: the network country ISO, then the stored country
     * code preference, then the locale's country. Setting countryCodeEdit at the end fires the
     * code watcher, which rewrites countryText from the code. initViews must therefore have run
     * first.
     */
    private void initData() {
        locale          = dynamicLanguage.getCurrentLocale();
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        accountManager = AccountManagerFactory.createManager(this);

        String countryName = null;
        String countryCode = null;
        String simCountryIso = telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(simCountryIso)) {

            String countryCodeStr = PreferenceUtil.getCountryCode(context);
            String countryIso = locale.getCountry();
            int countryCodeInt;
            if (TextUtils.isEmpty(countryCodeStr)) {

                countryCodeInt = phoneNumberUtil.getCountryCodeForRegion(countryIso);
                countryName = locale.getDisplayCountry();
            }else{
                // Drops a leading "+" before parsing. For example, a stored "+86" parses to 86,
                // and that is mapped back to a region and its display name.
                if (countryCodeStr.contains("+")) {
                    countryCodeInt = Integer.parseInt(countryCodeStr.substring(1));
                } else {
                    countryCodeInt = Integer.parseInt(countryCodeStr);
                }
                String countryIso2 = phoneNumberUtil.getRegionCodeForCountryCode(countryCodeInt);
                countryName = PhoneNumberFormatter.getRegionDisplayName(countryIso2);
            }
            countryCode = String.valueOf(countryCodeInt);
        } else {
            // A locale built from the ISO code alone, used to get the country name in the device's
            // default language.
            Locale simLocale    = new Locale("", simCountryIso);
            countryName = simLocale.getDisplayCountry(Locale.getDefault());
            String countryIso = simLocale.getCountry();
            int i = phoneNumberUtil.getCountryCodeForRegion(countryIso);
            countryCode = String.valueOf(i);
        }
        // The watcher fired by the next line replaces this label with the name derived from the
        // code.
        countryText.setText(countryName);
        countryCodeEdit.setText(countryCode);

    }

    private void initViews() {
        countryText   = findViewById(R.id.textCountryName);
        phoneEdit = findViewById(R.id.editPhoneNumber);
        countryCodeEdit  = findViewById(R.id.editCountryCode);
        nextButton    = findViewById(R.id.button_next);

        countryText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateNextButton();
            }
        })    ;
        phoneEdit.setHint(TextFormatUtil.formatHint(getString(R.string.PhoneNumber)));


        countryCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateNextButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String code = s.toString().trim();
                if (TextUtils.isEmpty(code)){
                    code = "-1";
                }
                String regionCode = PhoneNumberFormatter.getRegionDisplayName(
                        phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(code)));
                if ("Unknown country".equals(regionCode)){
                    countryText.setText(getString(R.string.unknown_region_code));
                    nextButton.setEnabled(false);
                    countryText.setTextColor(ThemeColors.getInstance().getColor(R.color.red_text_color));
                }else{
                    countryText.setText(regionCode);
                    countryText.setTextColor(ThemeColors.getInstance().getColor(R.color.main_color_blue));
                }
            }
        });

    }

    /**
     * Enabled exactly when PhoneNumberValidator accepts the trimmed number and code.
     */
    private void updateNextButton(){
        if (PhoneNumberValidator.isValid(phoneEdit.getText().toString().trim(),countryCodeEdit.getText().toString().trim())){
            nextButton.setEnabled(true);
        }else{
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Activity.RESULT_FIRST_USER && resultCode == Activity.RESULT_OK && data != null) {
            int countryCode = data.getIntExtra("country_code", 1);
            String region = data.getStringExtra("country_name");
            String phoneWithoutCode = String.valueOf(countryCode);
            countryCodeEdit.setText(String.valueOf(countryCode));
            // Puts the cursor after the inserted digits.
            countryCodeEdit.setSelection(phoneWithoutCode.length());
            countryText.setText(region);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textCountryName:
                CountrySelectionActivity.startForResult(this, Activity.RESULT_FIRST_USER,true);
                break;
            case R.id.button_next:
                // Taps inside the double-click window are ignored, so at most one check starts per
                // tap burst.
                if (DensityUtil2.isFastDoubleClick()){
                    return;
                }
                String countryCode = countryCodeEdit.getText().toString().trim();
                String phoneNumber = phoneEdit.getText().toString().trim();
                // Validated again at click time. Code "44" and number "12345" become "+4412345".
                if (PhoneNumberValidator.isValid(phoneNumber,countryCode)){
                    verifyPhoneNumber("+" + countryCode + phoneNumber);
                }else{
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_validate_phonenum));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        // Set before initViews and initData, which use it for preferences, toasts and dialogs.
        context = this;
        setContentView(R.layout.bind_phone_num_layout);
        initViews();
        initData();

    }
}
