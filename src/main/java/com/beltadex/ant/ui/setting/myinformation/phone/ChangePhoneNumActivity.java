/*
 * Screen where the user enters their current phone number and a new one, each with its own country
 * calling code, and starts verification of the change. onCreate sets up the views, then fills both
 * code fields from stored preferences, the network country or the locale. Text watchers on all
 * four inputs call updateSubmitState, so submit is enabled only when both numbers pass
 * PhoneNumberValidator. Tapping a country name opens CountrySelectionActivity with request code 1
 * (old) or 2 (new), and onActivityResult writes the choice back. Submit checks the old number
 * against the stored one, then checkPhoneRegistered queries the server off the main thread and, on
 * success, opens ChangePhoneCodeActivity.
 */
package com.beltadex.ant.ui.setting.myinformation.phone;

import android.annotation.SuppressLint;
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
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.log.LogUtil;
import base.app.core.util.PhoneNumberValidator;
import com.beltadex.ant.util.PreferenceUtil;
import app.core.base.util.TextFormatUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.DensityUtil2;

import java.io.IOException;
import java.util.Locale;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.MobileSameException;
import org.whispersystems.signalservice.api.push.exceptions.PhoneIsRegistedException;
import org.whispersystems.signalservice.api.util.PhoneNumberFormatter;

public class ChangePhoneNumActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener{

    public EditText phoneNumberEdit;//手机号
    public EditText countryCodeEdit;//国家或地区码view

    /**
     * Despite the confirm prefix, this field and confirmCountryCodeEdit hold the new number
     * throughout the class.
     */
    public EditText confirmPhoneNumberEdit;//新手机号

    public EditText confirmCountryCodeEdit;//新手机号的国家或地区码view

    /**
     * Paired with countryCodeEdit, while newCountryNameView is paired with confirmCountryCodeEdit;
     * clicking either one opens the country picker.
     */
    public TextView countryNameView;
    public TextView newCountryNameView;
    public View submitView;

    /**
     * Set to the activity itself in onCreate, so it can start activities and show dialogs and
     * toasts.
     */
    public Context appContext;
    public SignalServiceAccountManager accountManager;
    public PhoneNumberUtil phoneNumberUtil;
    public TelephonyManager telephonyManager;
    public Locale currentLocale;
    public String logTag = "ChangePhoneNumActivity";

    /**
     * Driven from onPreCreate and onResume; onCreate reads the current locale from it for the
     * fallback country.
     */
    public final ActivityLifecycleHelper localeManager = new ActivityLifecycleHelper();

    /**
     * Passes no extras; all starting values come from preferences, the device and user input.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, ChangePhoneNumActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        setContentView(R.layout.activity_phone_modify);

        phoneNumberUtil = PhoneNumberUtil.getInstance();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        currentLocale = localeManager.getCurrentLocale();
        appContext = this;

        // initDefaultCountry writes into the views and uses phoneNumberUtil, telephonyManager and
        // currentLocale, so it must run after they are set and after initViews.
        initViews();
        initDefaultCountry();
    }

    /**
     * Also creates accountManager, which checkPhoneRegistered later uses. A stored name and code
     * are used as they are; otherwise the network country is tried, then the app locale. Example:
     * network ISO "de" gives Locale("", "de"), whose country is "DE", mapping to code 49 via
     * libphonenumber; an unknown region gives 0.
     */
    public final void initDefaultCountry(){
        accountManager = AccountManagerFactory.create(this);
        String countryCode = PreferenceUtil.getCountryCode(appContext);//获取对应国家或地区码
        String countryName = PreferenceUtil.getCountryName(appContext);//获取对应国家或地区名
        String regionCode = telephonyManager.getNetworkCountryIso();

        // The fallback runs when either stored value is empty, replacing both so name and code
        // stay consistent.
        if(TextUtils.isEmpty(countryName) || TextUtils.isEmpty(countryCode)){
            if(TextUtils.isEmpty(regionCode)){
                countryName = currentLocale.getDisplayCountry();//这个显示的名字会跟着系统或者app语言显示
                // 获取国家或地区码
                String isoCountry = currentLocale.getCountry();
                int currentCountryCode = phoneNumberUtil.getCountryCodeForRegion(isoCountry);
                LogUtil.debug(logTag, "country---->" + countryName);
                LogUtil.debug(logTag, "regionCode---->" + currentCountryCode);
                countryCode = String.valueOf(currentCountryCode);

            }else {
                // 根据网络的国家码获取
                Locale defaultLocale = new Locale("", regionCode);
                countryName = defaultLocale.getDisplayCountry(Locale.getDefault());//这个显示的名字会跟着系统语言显示
                // 获取国家或地区码
                String isoCountry = defaultLocale.getCountry();
                int currentCountryCode = phoneNumberUtil.getCountryCodeForRegion(isoCountry);
                LogUtil.debug(logTag, "displayName---->" + countryName);
                LogUtil.debug(logTag, "regionCode---->" + currentCountryCode);
                countryCode = String.valueOf(currentCountryCode);
            }
        }
        // Drops the first character, so a stored "+86" becomes "86", because the edit fields hold
        // digits only and '+' is added back at submit.
        if(countryCode.contains("+")){
            countryCode = countryCode.substring(1);//去掉+号
        }
        // Setting the code fires the code watchers from initViews, which overwrite the name views
        // from a code lookup; the name assignments below run afterwards, so the stored or derived
        // name is what ends up shown.
        countryCodeEdit.setText(countryCode);
        confirmCountryCodeEdit.setText(countryCode);
        // Places the cursor after the code so typing appends.
        countryCodeEdit.setSelection(countryCode.length());
        confirmCountryCodeEdit.setSelection(countryCode.length());
        countryNameView.setText(countryName);
        newCountryNameView.setText(countryName);
    }

    /**
     * Submit starts disabled and is switched on only by updateSubmitState once both numbers
     * validate.
     */
    public final void initViews(){
        countryNameView = findViewById(R.id.tv_country_name);
        phoneNumberEdit = findViewById(R.id.et_phone_number);
        newCountryNameView = findViewById(R.id.tv_new_country_name);
        confirmPhoneNumberEdit = findViewById(R.id.et_confirm_phone_number);
        submitView = findViewById(R.id.tv_submit);
        countryCodeEdit = findViewById(R.id.et_country_code);
        confirmCountryCodeEdit = findViewById(R.id.et_new_country_code);

        submitView.setOnClickListener(this);
        countryNameView.setOnClickListener(this);
        newCountryNameView.setOnClickListener(this);

        submitView.setEnabled(false);

        // Each edit of either number re-evaluates whether submit may be enabled.
        phoneNumberEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitState();
            }
        });

        confirmPhoneNumberEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitState();
            }
        });

        phoneNumberEdit.setHint(TextFormatUtil.formatHint( this.getString(R.string.str_phone_number)));
        confirmPhoneNumberEdit.setHint(TextFormatUtil.formatHint( this.getString(R.string.str_phone_number)));

        countryCodeEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitState();
            }

            // On every keystroke the typed code is turned into a region and a display name. An
            // empty field becomes -1, which no region uses, so libphonenumber returns its unknown
            // region and the name lookup takes the unknown branch.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String enterCode = s.toString().trim();
                if(TextUtils.isEmpty(enterCode)){
                    enterCode = "-1";//这个值不合法
                }
                String region = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(enterCode));
                String countryName = PhoneNumberFormatter.getRegionDisplayName(region);

                // An unknown code shows a warning-coloured label and disables submit;
                // afterTextChanged runs after this and calls updateSubmitState, so the validator
                // sets the final state.
                if("Unknown country".equals(countryName)){
                    countryNameView.setText(getString(R.string.ActivityContactCircle_unknown_country));
                    submitView.setEnabled(false);
                    countryNameView.setTextColor(ThemeColors.getInstance().getColor(R.color.warning));

                }else {
                    countryNameView.setText(countryName);
                    countryNameView.setTextColor(ThemeColors.getInstance().getColor(R.color.common_text_color));
                }
                LogUtil.debug(logTag, "countryName--->" + countryName);
            }
        });

        // Same lookup as the old code's watcher, but it updates newCountryNameView.
        confirmCountryCodeEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitState();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String enterCode = s.toString().trim();
                if(TextUtils.isEmpty(enterCode)){
                    enterCode = "-1";//这个值不合法
                }
                String region = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(enterCode));
                String countryName = PhoneNumberFormatter.getRegionDisplayName(region);

                if("Unknown country".equals(countryName)){
                    newCountryNameView.setText(getString(R.string.ActivityContactCircle_unknown_country));
                    submitView.setEnabled(false);
                    newCountryNameView.setTextColor(ThemeColors.getInstance().getColor(R.color.warning));

                }else {
                    newCountryNameView.setText(countryName);
                    newCountryNameView.setTextColor(ThemeColors.getInstance().getColor(R.color.common_text_color));
                }
                LogUtil.debug(logTag, "countryName--->" + countryName);
            }
        });
    }

    /**
     * Enables submit only when PhoneNumberValidator.isMatch accepts both the old number with its
     * code and the new number with its code, each trimmed and without '+'.
     */
    public final void updateSubmitState() {
        String phoneNumber = phoneNumberEdit.getText().toString().trim();
        String countryCode = countryCodeEdit.getText().toString().trim();

        String newPhoneNumber = confirmPhoneNumberEdit.getText().toString().trim();
        String newConfirmCountryCode = confirmCountryCodeEdit.getText().toString().trim();

        if(PhoneNumberValidator.isMatch(phoneNumber, countryCode) && PhoneNumberValidator.isMatch(newPhoneNumber, newConfirmCountryCode)){
            submitView.setEnabled(true);
        }else {
            submitView.setEnabled(false);
        }

    }

    /**
     * Shows a progress dialog and runs two account-manager calls on the thread pool, mapping the
     * outcome to a status: 1 free, 2 already registered, 4 same account, 3 I/O failure.
     */
    @SuppressLint("StaticFieldLeak")
    public final void checkPhoneRegistered(String oldPhoneNumber, final String newPhoneNumber) {
        ProgressDialogUtil.show(appContext);
        new AsyncTask<Void, Void, Integer>(){
            @Override
            public Integer doInBackground(Void... objects) {
                try {
                    int status  = 1;
                    // The registration check runs first; if it throws PhoneIsRegistedException,
                    // checkAccountSame is never reached and the result is 2.
                    accountManager.vertifyPhoneRegisted(newPhoneNumber);
                    accountManager.checkAccountSame(newPhoneNumber,null,null, PreferenceUtil.getDeviceId(ChangePhoneNumActivity.this));
                    return status;
                } catch (MobileSameException e) {
                    return 4;
                } catch (PhoneIsRegistedException e2) {
                    return  2;
                }catch (IOException e3) {
                    e3.printStackTrace();
                    return  3;// 未知错误
                }
            }

            @Override
            public void onPostExecute(Integer action) {
                super.onPostExecute(action);
                ProgressDialogUtil.dismiss();
                switch (action){
                    case 1://手机号不被注册
                        // Passes both full numbers, both codes re-read from the fields with '+'
                        // prepended, and the new country name shown at completion time.
                        ChangePhoneCodeActivity.launchWithData(appContext, oldPhoneNumber,  newPhoneNumber,
                                ("+" + countryCodeEdit.getText().toString()),("+" + confirmCountryCodeEdit.getText().toString()) ,newCountryNameView.getText().toString());
                        break;
                    case 2://手机号已注册
                        ToastUtil.showToast(appContext,R.string.str_phone_number_already_exist);
                    break;
                    case 4://新手机号和旧手机号一样
                        ToastUtil.showToast(appContext,R.string.str_new_phone_same_as_old);
                        break;
                    default:
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode != RESULT_OK){
            return;
        }
        if(data == null){
            return;
        }
        try {
            // Falls back to 1 when the picker returns no country_code extra.
            int countryId = data.getIntExtra("country_code", 1);
            String countryName = data.getStringExtra("country_name");
            String countryCode = String.valueOf(countryId);
            switch (requestCode){
                case 1:
                    countryCodeEdit.setText(countryCode);
                    countryCodeEdit.setSelection(countryCode.length());
                    countryNameView.setText(countryName);
                    break;
                case 2:
                    confirmCountryCodeEdit.setText(String.valueOf(countryId));
                    confirmCountryCodeEdit.setSelection(countryCode.length());
                    newCountryNameView.setText(countryName);
                    break;
            }

        }catch (Exception exception){
            exception.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_country_name:
            {
                Intent intent = new Intent(appContext, CountrySelectionActivity.class);
                startActivityForResult(intent,1);
                break;
            }
            case R.id.tv_new_country_name:
            {
                Intent intent = new Intent(appContext, CountrySelectionActivity.class);
                startActivityForResult(intent,2);
                break;
            }
            case R.id.tv_submit:
            {
                // Repeated taps that DensityUtil2.isFastDoubleClick reports as too fast are
                // ignored.
                if(DensityUtil2.isFastDoubleClick()){
                    return;
                }
                String phoneNumber = phoneNumberEdit.getText().toString().trim();
                if(TextUtils.isEmpty(phoneNumber)){
                    return;
                }
                // Builds the full number as '+', code, then digits; code "44" and number
                // "7700900123" give "+447700900123".
                phoneNumber = "+" + countryCodeEdit.getText().toString().trim() + phoneNumber;
                if(!PhoneNumberValidator.isMatch(phoneNumberEdit.getText().toString().trim(),countryCodeEdit.getText().toString().trim())){
                    ToastUtil.showToast(appContext,R.string.str_input_phone_number);
                    return;
                }
                // The old number must equal the stored number exactly, including '+' and code, or
                // a toast asks for the old number.
                if(!phoneNumber.equals(PreferenceUtil.getPhoneNumber(this))){
                    ToastUtil.showToast(appContext,R.string.str_input_old_number);
                    return;
                }
                String newPhoneNumber = confirmPhoneNumberEdit.getText().toString().trim();
                if(TextUtils.isEmpty(newPhoneNumber)){
                    return;
                }
                newPhoneNumber = "+" + confirmCountryCodeEdit.getText().toString().trim() + newPhoneNumber;
                if(!PhoneNumberValidator.isMatch(confirmPhoneNumberEdit.getText().toString().trim(),confirmCountryCodeEdit.getText().toString().trim())){
                    ToastUtil.showToast(appContext,R.string.str_input_phone_number);
                    return;
                }
                // Compares full strings, so the same digits under different codes count as a
                // different number.
                if(phoneNumber.equals(newPhoneNumber)){
                    ToastUtil.showToast(appContext,R.string.str_change_phone_number_tip_2);
                    return;
                }
                checkPhoneRegistered(phoneNumber, newPhoneNumber);
                break;
            }

            default:
                break;
        }

    }

    @Override
    public void onPreCreate() {
        super.onPreCreate();
        // Registers this activity with localeManager; onResume hands it the activity again.
        localeManager.onCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        localeManager.onResume(this);
    }
}
