/*
 * Collects a calling code and phone number for a password reset and asks the server whether that
 * number is registered. initData picks a default country from one of three sources. It uses the
 * network country ISO from TelephonyManager first. If that is empty, it uses the saved
 * country-code preference, and if that is also empty, the Locale passed in the arguments. Text
 * watchers on both fields recompute validity and report it through the listener inherited from
 * BaseSwitchFragment, and the code watcher also refreshes the country name. refreshContent starts
 * the registration check. A registered number, signalled by PhoneIsRegistedException, opens
 * PswPhoneCodeActivity with "+code" prepended, while a successful call means not registered and
 * only shows a toast.
 */
package com.beltadex.ant.login.login.password;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.beltadex.ant.R;
import com.beltadex.ant.login.login.BaseSwitchFragment;
import com.beltadex.ant.login.selectCountry.CountrySelectionActivity;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import app.core.base.util.TextFormatUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.DebouncedClickListener;
import base.app.core.util.PhoneNumberValidator;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.push.AccountManagerFactory;

import java.io.IOException;
import java.util.Locale;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PhoneIsRegistedException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.util.PhoneNumberFormatter;

public class PswPhoneFragment extends BaseSwitchFragment {

    public String TAG = "RegisterPhoneFragment";

    public RelativeLayout countryLayout;
    public EditText phoneEdit;
    public TextView countryNameText;
    public EditText countryCodeEdit;
    public TelephonyManager telephonyManager;
    public Locale locale;
    public PhoneNumberUtil phoneNumberUtil;
    public Context hostContext;
    /**
     * Filled by initData only when either country field is empty, so values from an earlier view
     * of the same fragment instance are kept when the view is recreated.
     */
    public String countryName;
    public String countryCode;
    /**
     * Put back into phoneEdit by initData; when it is empty the cursor is left where it is.
     */
    public String savedPhoneNumber;
    public SignalServiceAccountManager accountManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);
        // Captured before initView and initData, which both rely on it for system services,
        // preferences and resources.
        hostContext = getContext();
        initView(view);
        initData();

        return view;
    }

    public final void initData() {
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        telephonyManager = (TelephonyManager) hostContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryPrefix = PreferenceUtil.getCountryCode(hostContext);
        accountManager = AccountManagerFactory.createAccountManager(hostContext, "", countryPrefix);


        if (getArguments() != null) {
            // The argument locale is used only in the fallback below, when the network gives no
            // country ISO and no country code is saved.
            locale = (Locale) getArguments().getSerializable("locale_extra");

        }
        // Network path example: ISO "us" gives Locale("", "us"), getCountry() "US", and
        // getCountryCodeForRegion returns 1, so countryCode becomes "1" with the name shown in the
        // default locale.
        String currentCountryIso = telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(countryName) || TextUtils.isEmpty(countryCode)) {
            if (TextUtils.isEmpty(currentCountryIso)) {
                String countryPrefixLocal = PreferenceUtil.getCountryCode(hostContext);
                String currentCountryLocal = locale.getCountry();
                int currentCountryCodeLocal;
                String localCountryName;

                if (TextUtils.isEmpty(countryPrefixLocal)) {
                    currentCountryCodeLocal = phoneNumberUtil.getCountryCodeForRegion(currentCountryLocal);
                    localCountryName = locale.getDisplayCountry();
                } else {
                    // Saved prefix example: "+44" becomes substring "44" and then 44, while "44"
                    // parses directly; the region code for 44 then supplies the display name.
                    if(countryPrefixLocal.contains("+")) {
                        currentCountryCodeLocal = Integer.parseInt(countryPrefixLocal.substring(1));
                    }else{
                        currentCountryCodeLocal = Integer.parseInt(countryPrefixLocal);
                    }

                    localCountryName = PhoneNumberFormatter.getRegionDisplayName(phoneNumberUtil.getRegionCodeForCountryCode(currentCountryCodeLocal));

                }

                countryName = localCountryName;
                countryCode = String.valueOf(currentCountryCodeLocal);
            } else {
                Locale curLocale = new Locale("", currentCountryIso);
                String currentCountry = curLocale.getDisplayCountry(Locale.getDefault());
                String currentCountryIsoCode = curLocale.getCountry();
                int currentCountryCode = phoneNumberUtil.getCountryCodeForRegion(currentCountryIsoCode);
                countryName = currentCountry;
                countryCode = String.valueOf(currentCountryCode);
            }
        }
        countryNameText.setText(countryName);
        countryCodeEdit.setText(countryCode);

        // Puts the cursor after the prefilled code so typing appends to it.
        countryCodeEdit.setSelection(countryCode.length());

        phoneEdit.setText(savedPhoneNumber);
        if(!TextUtils.isEmpty(savedPhoneNumber)) {
            phoneEdit.setSelection(savedPhoneNumber.length());
        }

    }

    public final void initView(View view) {
        countryLayout = (RelativeLayout) view.findViewById(R.id.layoutCountry);
        phoneEdit = (EditText) view.findViewById(R.id.editRegisterPhoneNum);
        countryNameText = (TextView) view.findViewById(R.id.tvCountryName);
        countryCodeEdit = (EditText) view.findViewById(R.id.edCountryCode);
        phoneEdit.setHint(TextFormatUtil.formatHint(getString(R.string.t_input_phone)));
        countryLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Request code 1 here must match the check in onActivityResult.
                CountrySelectionActivity.startForResult(PswPhoneFragment.this, 1, true);
            }
        });
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                reportInput();
            }
        });

        countryCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // An empty field is turned into "-1" so parseInt has a number, and a calling code
                // with no region then takes the no-country branch below.
                String countryCode = s.toString().trim();
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = "-1";
                }
                int countryCodeValue = Integer.parseInt(countryCode);
                String regionCode = phoneNumberUtil.getRegionCodeForCountryCode(countryCodeValue);
                String regionDisplayName = PhoneNumberFormatter.getRegionDisplayName(regionCode);

                // The match is against literal English text returned by getRegionDisplayName. Both
                // branches call reportInput, so editing the code re-evaluates validity just as
                // editing the number does.
                if ("Unknown country".equals(regionDisplayName)) {
                    countryNameText.setText(getString(R.string.no_country));
                    countryNameText.setTextColor(getResources().getColor(R.color.gray_999999));
                    reportInput();
                } else {
                    countryNameText.setText(regionDisplayName);
                    countryNameText.setTextColor(getResources().getColor(R.color.color_666666));
                    reportInput();
                }
            }
        });

    }

    @Override
    public void refreshContent() {
        verifyPhoneRegistered();
    }

    /**
     * The code is passed without a "+", trimmed, to PhoneNumberValidator; nothing is reported when
     * no listener is attached.
     */
    public final void reportInput() {
        String phoneNumber = phoneEdit.getText().toString().trim();
        String cc = countryCodeEdit.getText().toString().trim();
        if (listener != null) {
            listener.onSwitchResult(PhoneNumberValidator.isValid(phoneNumber, cc));

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            int countryCode = data.getIntExtra("country_code", 1);
            String countryName = data.getStringExtra("country_name");
            String countryShowCode = String.valueOf(countryCode);
            countryCodeEdit.setText(String.valueOf(countryCode));
            countryCodeEdit.setSelection(countryShowCode.length());
            countryNameText.setText(countryName);

        }
    }


    @SuppressLint("StaticFieldLeak")
    public final void verifyPhoneRegistered() {
        ProgressDialogUtil.show(hostContext, false);
        new AsyncTask<Void, Void, Integer>() {

            public String errorMessage = "";

            @Override
            public Integer doInBackground(Void... params) {
                try {
                    // The number is sent in the form "+" + code + digits; for example code "86"
                    // and "13800000000" give "+8613800000000".
                    String phoneNumber = phoneEdit.getText().toString().trim();
                    String cc = "+" + countryCodeEdit.getText().toString().trim();
                    // Here a normal return means the number is not registered (status 1), while
                    // PhoneIsRegistedException means it is (status 2). The specific catches come
                    // before IOException so each gets its own status.
                    accountManager.vertifyPhoneRegisted(cc + phoneNumber);
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.reg_service_error), e.getMessage());
                    return 6;
                }catch (TimeOutException e) {
                    return 4;
                }catch (PhoneIsRegistedException e) {
                    return 2;
                }catch (IOException e) {
                    e.printStackTrace();
                    return 3;
                }
                return 1;
            }

            @Override
            public void onPostExecute(Integer status) {
                super.onPostExecute(status);
                ProgressDialogUtil.dismiss();
                // Status 2 is the only path that leaves this screen; every other handled status
                // shows a toast and the user stays here.
                switch (status) {
                    case 1:
                        ToastUtil.showToast(hostContext, R.string.t_is_not_registered);
                        break;
                    case 2:
                        // The number is registered, so the password can be reset via SMS code
                        String phoneNumber = phoneEdit.getText().toString().trim();
                        String cc = "+" + countryCodeEdit.getText().toString().trim();
                        // Passes the full "+code" number and "+code" as the country code, the form
                        // PswPhoneCodeActivity splits for display.
                        PswPhoneCodeActivity.start(hostContext, cc + phoneNumber, cc);
                        break;
                    case 3:
                        ToastUtil.showToast(hostContext, R.string.num_no_support);
                        break;
                    case 4:
                        ToastUtil.showToast(hostContext, R.string.send_code_timeout);
                        break;
                    case 6:
                        ToastUtil.showToast(hostContext, errorMessage);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
