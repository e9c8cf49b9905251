/*
 * Handles the SMS counterpart of the email flow. The phone number and country code arrive as
 * intent extras; the number is shown with its country code split off, and a code is sent at once.
 * The send view's button triggers further sends. The code view's completion callback fills
 * verifyCode and enables the next button, which submits the code together with the number. Both
 * network calls run in thread-pool AsyncTasks that turn exceptions into integer statuses, and
 * onPostExecute maps those statuses to toasts or, after a successful check, to the set-password
 * screen.
 */
package com.beltadex.ant.ui.setting.myinformation.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.SendVertifyCodeView;
import com.beltadex.ant.widget.VerificationCodeView;

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.SendCodeLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;

public class AuthPhoneCodeActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    public String phoneNumber;

    public String countryCode;

    public SignalServiceAccountManager accountManager;

    public TextView nextButton;

    public VerificationCodeView codeView;

    public String verifyCode;

    public Context context;

    public SendVertifyCodeView sendCodeView;

    public boolean codeSent;

    public TextView phoneTextView;

    /**
     * Extras are stored under "phone_number" and "country_code", and initData reads the same keys,
     * so the two places must stay in step.
     */
    public static void start(Context context, String phoneNumber, String countryCode) {
        Intent intent = new Intent(context, AuthPhoneCodeActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("country_code", countryCode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        // Set before initViews and initData because the progress dialog, the toasts and the
        // password-screen launch all take this field.
        context = this;
        setContentView(R.layout.phone_code_layout);
        initViews();
        initData();
    }

    public final void initData() {
        // Built before sendCode runs, because the send task uses it off the main thread.
        accountManager = AccountManagerFactory.create(this);
        phoneNumber = getIntent().getStringExtra("phone_number");
        countryCode = getIntent().getStringExtra("country_code");
        //显示格式：国家码 + 空格 + 号码
        if (!TextUtils.isEmpty(phoneNumber)){
            String showText = phoneNumber;
            // replace strips every occurrence of the country code, not only a leading one. For
            // example, phoneNumber "+15550100" with countryCode "+1" gives number "5550100" and
            // showText "+1 5550100". Without a match, the raw number is shown.
            if (phoneNumber.contains(countryCode)){
                String countryName = countryCode;
                String number = phoneNumber.replace(countryCode, "");
                showText = countryName + " " + number;
            }
            phoneTextView.setText(showText);
        }
        // The first code goes out only after phoneNumber and countryCode are filled, since the
        // send task reads both.
        sendCode();
    }

    public final void initViews() {
        sendCodeView = findViewById(R.id.send_code_view);
        codeView = findViewById(R.id.code_view);
        phoneTextView = findViewById(R.id.phone_textview);
        nextButton = findViewById(R.id.confirm_button);
        nextButton.setOnClickListener(this);
        // Kept disabled until the code view reports a full code.
        nextButton.setEnabled(false);
        sendCodeView.reset();
        sendCodeView.setOnSendClickListener(() -> onSendClick());
        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeIncomplete() {
                nextButton.setEnabled(false);
            }

            @Override
            public void onCodeComplete(String content) {
                verifyCode = content;
                nextButton.setEnabled(true);
            }
        });
    }

    private void onSendClick() {
        // Resend taps are filtered for fast double clicks before a new send task starts.
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }
        sendCode();
    }

    @SuppressLint("StaticFieldLeak")
    public final void sendCode() {
        ProgressDialogUtil.show(context);
        new AsyncTask<Void, Void, Integer>() {

            // Set only in the ServiceErrorException branch and shown as-is by onPostExecute for
            // status 6.
            public String errorMessage = "";

            @Override
            public Integer doInBackground(Void... voids) {
                // Status codes: 1 sent, 2 any other failure, 3 rate limited, 4 send limit reached,
                // 5 timeout, 6 service error, 7 a non-success response whose message is exactly
                // "890".
                try {
                    accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("sms", phoneNumber, countryCode, 6));
                    return 1;
                } catch (TimeOutException e) {
                    return 5;
                } catch (SendCodeLimitException e) {
                    return 4;
                } catch (RateLimitException e) {
                    return 3;
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.InitEmailVerifyCodeFragment__unkown_error), e.getMessage());
                    return 6;
                } catch (NonSuccessfulResponseCodeException e1) {
                    // Only the message "890" gets its own status. Any other message leaves the
                    // catch and reaches the final return 2.
                    if (!TextUtils.isEmpty(e1.getMessage()) && e1.getMessage().equals("890")) {
                        return 7;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
                // Reached only from the NonSuccessfulResponseCodeException branch when the message
                // is not "890".
                return 2;
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                // Failure statuses show a toast and leave the countdown idle. Status 2 shows the
                // invalid_email string.
                if (integer == 2) {
                    ToastUtil.showToast(context, R.string.invalid_email);
                } else if (integer == 3) {
                    ToastUtil.showToast(context, R.string.frequently);
                } else if (integer == 4) {
                    ToastUtil.showToast(context, R.string.send_code_limit_exception);
                } else if (integer == 5) {
                    ToastUtil.showToast(context, R.string.timeout);
                } else if (integer == 6) {
                    ToastUtil.showToast(context, errorMessage);
                } else if (integer == 7) {
                    ToastUtil.showToast(context, R.string.resend_exceedTimeLimit_failed);
                } else {
                    // Status 1, or any value not matched above, starts the countdown and marks the
                    // code as sent.
                    codeSent = true;
                    sendCodeView.startCountDown();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @SuppressLint("StaticFieldLeak")
    public final void verifyCode() {
        ProgressDialogUtil.show(context);
        new AsyncTask<Void, Void, Integer>() {

            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // Checks the code against the phone number. Statuses: 1 accepted, 2
                    // authorization failed, 3 any other IOException, 4 rate limited.
                    accountManager.verifyPhoneCode(phoneNumber, verifyCode);
                    return 1;
                } catch (RateLimitException e) {
                    return 4;
                } catch (AuthorizationFailedException e) {
                    return 2;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 3;
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                switch (integer) {
                    // The entered code is passed on to the next screen; nothing here calls
                    // finish() on this activity.
                    case 1:
                        //去设置登录密码

                        AuthSetPasswordActivity.start(context, verifyCode);
                        break;

                    case 2:

                        ToastUtil.showToast(context, R.string.verification_code_invalid);
                        break;

                    case 3:
                        // Status 3 covers any other I/O failure and is reported with the
                        // otherEquipment_invalid text.
                        ToastUtil.showToast(context, R.string.otherEquipment_invalid);
                        break;

                    case 4:
                        ToastUtil.showToast(context, R.string.frequently);
                        break;
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_button) {
            if (DensityUtil2.isFastDoubleClick()) {
                return;
            }
            // The button is only enabled after completion, but this check still keeps a null or
            // empty code from starting a verification.
            if (!TextUtils.isEmpty(verifyCode)) {
                verifyCode();
            }
        }
    }
}
