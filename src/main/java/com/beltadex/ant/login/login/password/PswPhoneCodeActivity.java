/*
 * Runs the SMS step of a password reset. The phone number and country code arrive in the launch
 * intent. The screen shows the number, requests a code at once, and lets the user resend it with a
 * countdown. The code view's callbacks store the finished code and switch the next button on or
 * off. Tapping next verifies the code, and on success the code and number are passed to the
 * password screen. Both network calls run as AsyncTasks on the thread pool, behind a progress
 * dialog. Each call returns an integer status, and onPostExecute turns that status into a toast or
 * the next step. initView must run before initData, because initData writes to phoneText and
 * triggers a send that later touches sendCodeView.
 */
package com.beltadex.ant.login.login.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.SendVertifyCodeView;
import com.beltadex.ant.widget.VerificationCodeView;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.DensityUtil2;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.SendCodeLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;

public class PswPhoneCodeActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Full number from the intent; when started from PswPhoneFragment it already carries the "+"
     * and calling code in front.
     */
    public String phoneNumber;
    public String countryCode;
    /**
     * Set only in onCodeComplete and never cleared by onCodeIncomplete, so it can hold an older
     * code while the next button is disabled.
     */
    public String verifyCode;

    public VerificationCodeView codeView;
    public TextView phoneText;
    public TextView nextButton;
    public Context activityContext;
    public SendVertifyCodeView sendCodeView;

    public SignalServiceAccountManager accountManager;

    /**
     * The extra keys here must match the keys initData reads back.
     */
    public static void start(Context context, String phoneNumber, String cc) {
        Intent starter = new Intent(context, PswPhoneCodeActivity.class);
        starter.putExtra("phone_number", phoneNumber);
        starter.putExtra("country_code", cc);
        context.startActivity(starter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext.getInstance().registerActivity(this);
        activityContext = this;
        setContentView(R.layout.activity_reset_pwd);
        initView();
        initData();
    }

    public final void initData() {
        // Must be assigned before sendVerifyCode runs at the end of this method, since that call
        // uses it on a background thread.
        accountManager = AccountManagerFactory.getAccountManager(this);

        phoneNumber = getIntent().getStringExtra("phone_number");
        countryCode = getIntent().getStringExtra("country_code");
        // Display only, for example number "+8613800000000" with code "+86" shows "+86
        // 13800000000"; replace removes every occurrence of the code string, not just the leading
        // one.
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Shown as "<country code> <number>"; the stored number stays unchanged
            String displayNumber = phoneNumber.contains(countryCode)
                    ? countryCode + " " + phoneNumber.replace(countryCode, "")
                    : phoneNumber;
            phoneText.setText(displayNumber);
        }

        // The first code is requested as soon as the screen opens, without waiting for a tap on
        // the send view.
        sendVerifyCode();
    }

    public final void initView() {
        sendCodeView = findViewById(R.id.v_send_code);
        codeView = findViewById(R.id.vc_verify_code);
        phoneText = findViewById(R.id.phone_text);

        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // Stays disabled until the code view reports a complete code.
        nextButton.setEnabled(false);

        sendCodeView.reset();
        ((ImmersiveTitleBar) findViewById(R.id.title_bar)).setBackClickListener(this::onBackClick);
        sendCodeView.setOnSendClickListener(this::onSendCodeClick);


        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeIncomplete() {
                nextButton.setEnabled(false);
            }

            @Override
            public void onCodeComplete(String code) {
                verifyCode = code;
                nextButton.setEnabled(true);
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSendCodeClick()  {
        // A second tap inside the helper's double-click window is dropped, so one tap sends one
        // request.
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }
        sendVerifyCode();
    }

    @SuppressLint("StaticFieldLeak")
    public final void sendVerifyCode() {
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Integer>() {
            // Written on the worker thread and read in onPostExecute, which AsyncTask runs only
            // after doInBackground has returned.
            public String errorMessage = "";
            @Override
            public Integer doInBackground(Void... params) {
                try {
                    // Returns 1 on success and 6 on a service error with a formatted message. It
                    // returns 5 on timeout, 4 on send limit, 3 on rate limit, 7 for the "890"
                    // response, and 2 for any other failure; the specific catches sit before the
                    // broad Exception catch so each keeps its own status.
                    accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("sms", phoneNumber, countryCode, 5));
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.reg_service_error), e.getMessage());
                    return 6;

                } catch (TimeOutException e) {
                    return 5;
                } catch (SendCodeLimitException e) {
                    return 4;
                } catch (RateLimitException e) {
                    return 3;
                }catch (NonSuccessfulResponseCodeException e){
                    // Only a message exactly equal to "890" gives 7; an empty or different message
                    // falls through to 2.
                    if(!TextUtils.isEmpty(e.getMessage())){
                        if(e.getMessage().equals("890")) {
                            return 7;
                        }
                    }
                    return 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
                return 1;
            }

            @Override
            public void onPostExecute(Integer status) {
                super.onPostExecute(status);
                ProgressDialogUtil.dismiss();
                // Only status 1 reaches the final else, so the resend countdown starts only after
                // a successful send and a failed send leaves it unstarted.
                if (status == 2) {
                    ToastUtil.showToast(activityContext, R.string.num_no_support);
                } else if (status == 3) {
                    ToastUtil.showToast(activityContext, R.string.over_today_verify_count);
                } else if (status == 4) {
                    ToastUtil.showToast(activityContext, R.string.over_verify_count_limit);
                } else if (status == 5) {
                    ToastUtil.showToast(activityContext, R.string.send_code_timeout);
                } else if (status == 6) {
                    ToastUtil.showToast(activityContext, errorMessage);
                } else if(status == 7){
                    ToastUtil.showToast(activityContext, R.string.phone_lack_balance);
                } else {
                    sendCodeView.startCountDown();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void verifyCode() {
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            public Integer doInBackground(Void... params) {
                try {
                    // Wrong code, rate limit and other I/O failures surface as exceptions;
                    // reaching the return below means the code was accepted.
                    accountManager.verifyPhoneCode(phoneNumber, verifyCode);
                } catch (RateLimitException e) {
                    return 4;
                } catch (AuthorizationFailedException e) {
                    return 2;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 3;
                }
                return 1;
            }

            @Override
            public void onPostExecute(Integer status) {
                super.onPostExecute(status);
                ProgressDialogUtil.dismiss();
                // Status 1 opens the password screen with the number and the code that was just
                // verified; this activity is not finished, so back returns here.
                switch (status) {
                    case 2:
                        ToastUtil.showToast(activityContext, R.string.code_wrong);
                        break;
                    case 3:
                        ToastUtil.showToast(activityContext, R.string.err_code);
                        break;
                    case 4:
                        ToastUtil.showToast(activityContext, R.string.over_today_verify_count);
                        break;
                    case 1:
                        PswSetPasswordActivity.startWithMobile(activityContext, phoneNumber, verifyCode);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {

            if (DensityUtil2.isFastDoubleClick()) {
                return;
            }

            // The button is only enabled after a complete code, but this check also guards a null
            // code.
            if (!TextUtils.isEmpty(verifyCode)) {

                verifyCode();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the resend countdown started in onPostExecute when the activity is destroyed.
        sendCodeView.stopCountDown();
    }
}
