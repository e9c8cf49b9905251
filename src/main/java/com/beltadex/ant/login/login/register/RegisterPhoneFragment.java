/*
 * Collects a calling code and a phone number and asks the server whether that number is already
 * taken. onCreateView binds the views and fills the fields from the arguments or the device's
 * region. After that, every edit to either field reports validity to the listener inherited from
 * BaseSwitchFragment, and edits to the code field also refresh the shown country name. The host
 * calls refreshContent to submit, which builds "+<code><number>" and runs checkPhoneRegistered on
 * a background pool; a progress dialog stays up until onPostExecute turns the result into a toast.
 * A country picked in CountrySelectionActivity comes back through onActivityResult.
 */
package com.beltadex.ant.login.login.register;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.beltadex.ant.R;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.login.login.BaseSwitchFragment;
import com.beltadex.ant.login.selectCountry.CountrySelectionActivity;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.DebouncedClickListener;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;
import java.util.Locale;

import base.app.core.util.PhoneNumberValidator;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PhoneIsRegistedException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.util.PhoneNumberFormatter;

/**
 * Phone page of the registration chooser: country code and number, checked with the server.
 * A number that is already registered is told to log in. The server registers new accounts by
 * email only (no call in this app registers a phone number), so a free number is told to
 * register with an email address.
 */
public class RegisterPhoneFragment extends BaseSwitchFragment {

    /**
     * Matched in onActivityResult to tell the country pick apart from other results.
     */
    private static final int REQUEST_COUNTRY = 1;

    private EditText phoneEdit;
    private TextView countryNameText;
    private EditText countryCodeEdit;
    /**
     * Captured once in onCreateView; the background task and its toasts use it later.
     */
    private Context  hostContext;

    /**
     * Created in initData each time the view is created; checkPhoneRegistered calls it on the
     * worker thread.
     */
    private SignalServiceAccountManager accountManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);
        // Taken before bindViews and initData, because initData needs it for the account manager
        // and the telephony service.
        hostContext = getContext();
        bindViews(view);
        initData();
        return view;
    }

    private void bindViews(View view) {
        phoneEdit       = view.findViewById(R.id.editRegisterPhoneNum);
        countryNameText = view.findViewById(R.id.tvCountryName);
        countryCodeEdit = view.findViewById(R.id.edCountryCode);

        // The request code ties the pick back to onActivityResult; passing true makes each row
        // show its calling code after the name.
        view.findViewById(R.id.layoutCountry).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                CountrySelectionActivity.startForResult(RegisterPhoneFragment.this, REQUEST_COUNTRY, true);
            }
        });
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                reportInput();
            }
        });
        // Fires on every change, including the setText calls in initData and onActivityResult, so
        // the shown name follows the code whether it was typed or set; trimming lets a stray space
        // still match.
        countryCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                showCountryName(s.toString().trim());
                reportInput();
            }
        });
    }

    /**
     * Country and number from the arguments when the host passed them; else the country the
     * network reports, else the one of the locale the host passed.
     */
    private void initData() {
        accountManager = AccountManagerFactory.createAccountManager(hostContext, "", PreferenceUtil.getCountryCode(hostContext));

        Bundle arguments   = getArguments();
        // Each value is null when there are no arguments or the key is absent; the keys must match
        // what the host puts, spelling included.
        String countryName = arguments == null ? null : arguments.getString("contry_name");
        String countryCode = arguments == null ? null : arguments.getString("contry_code");
        String phoneNumber = arguments == null ? null : arguments.getString("phone_number");

        // A code is guessed only when the host passed none: first the network's country ISO, then
        // the passed locale, then the device default.
        if (TextUtils.isEmpty(countryCode)) {
            TelephonyManager telephonyManager = (TelephonyManager) hostContext.getSystemService(Context.TELEPHONY_SERVICE);
            String region = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
            if (TextUtils.isEmpty(region) && arguments != null && arguments.getSerializable("locale_extra") != null) {
                region = ((Locale) arguments.getSerializable("locale_extra")).getCountry();
            }
            if (TextUtils.isEmpty(region)) {
                region = Locale.getDefault().getCountry();
            }
            // Upper-cased because the library expects region codes such as "DE", e.g. network ISO
            // "de" gives 49; an unknown or empty region gives 0, which leaves the field empty.
            int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region.toUpperCase(Locale.ROOT));
            countryCode = code > 0 ? String.valueOf(code) : "";
        }
        // Setting the text fires the code watcher, so the library's name is shown and validity is
        // reported before a host-passed name, if any, overwrites the name below.
        countryCodeEdit.setText(countryCode);
        countryCodeEdit.setSelection(countryCode.length());
        if (!TextUtils.isEmpty(countryName)) {
            countryNameText.setText(countryName);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
            phoneEdit.setSelection(phoneNumber.length());
        }
    }

    private void showCountryName(String countryCode) {
        String name = null;
        // The guards keep parseInt from throwing: only one to four digits are looked up, so
        // letters, "+" or a long paste fall to the no-country text. Example: "44" looks up region
        // "GB" and shows its display name.
        if (!TextUtils.isEmpty(countryCode) && countryCode.length() <= 4 && TextUtils.isDigitsOnly(countryCode)) {
            String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(countryCode));
            name = PhoneNumberFormatter.getRegionDisplayName(region);
        }
        countryNameText.setText(TextUtils.isEmpty(name) || "Unknown country".equals(name) ? getString(R.string.no_country) : name);
    }

    /** Tells the host whether the number is valid for the country code, so submit follows it. */
    private void reportInput() {
        // The listener may be null; then nothing is reported.
        if (listener != null) {
            listener.onSwitchResult(PhoneNumberValidator.isValid(phoneEdit.getText().toString().trim(),
                                                                 countryCodeEdit.getText().toString().trim()));
        }
    }

    @Override
    public void refreshContent() {
        // Joins the trimmed fields after a "+" with no separator, e.g. code "1" and number
        // "5551234" give "+15551234". Nothing is validated here, so submit depends on what
        // reportInput last told the host.
        checkPhoneRegistered("+" + countryCodeEdit.getText().toString().trim() + phoneEdit.getText().toString().trim());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves the fields as they were.
        if (requestCode == REQUEST_COUNTRY && resultCode == Activity.RESULT_OK && data != null) {
            // Setting the code makes the watcher show the library's name; the picked name then
            // replaces it.
            countryCodeEdit.setText(String.valueOf(data.getIntExtra("country_code", 1)));
            countryCodeEdit.setSelection(countryCodeEdit.length());
            countryNameText.setText(data.getStringExtra("country_name"));
        }
    }

    /**
     * Results: 1 free, 2 registered, 3 other I/O failure, 4 timeout, 6 server error with a text.
     * The server answers a registered number with PhoneIsRegistedException.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkPhoneRegistered(String phone) {
        // The dialog stays up until onPostExecute dismisses it, which happens before any toast.
        ProgressDialogUtil.show(hostContext, false);
        new AsyncTask<Void, Void, Integer>() {
            // Written on the worker thread only for a service error, and read in onPostExecute,
            // which AsyncTask runs after doInBackground returns.
            private String errorMessage = "";

            @Override
            protected Integer doInBackground(Void... params) {
                // A normal return means the number is free (1); each failure type maps to its own
                // result code.
                try {
                    accountManager.vertifyPhoneRegisted(phone);
                    return 1;
                } catch (ServiceErrorException e) {
                    // The server's message is put into the localized template.
                    errorMessage = String.format(hostContext.getString(R.string.reg_service_error), e.getMessage());
                    return 6;
                } catch (TimeOutException e) {
                    return 4;
                } catch (PhoneIsRegistedException e) {
                    return 2;
                } catch (IOException e) {
                    // Any other I/O failure is shown as an unsupported number.
                    return 3;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                ProgressDialogUtil.dismiss();
                // Each status doInBackground can return has a case; every case only shows a toast,
                // and the page stays open.
                switch (status) {
                    case 1:
                        ToastUtil.showToast(hostContext, R.string.register_phone_by_email_only);
                        break;
                    case 2:
                        ToastUtil.showToast(hostContext, R.string.register_phone_already_registered);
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
