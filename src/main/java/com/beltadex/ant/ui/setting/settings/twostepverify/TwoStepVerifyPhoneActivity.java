/*
 * Texts a verification code to a phone number and checks the code the user types. The mode depends
 * on whether the intent carries EXTRA_SET_TYPE. Opened through start, a verified code returns
 * RESULT_OK with the number and code. Opened through startVerification, a verified code leads to
 * setRecoveryPhone, which sends the encoded two-step password with the code, stores the phone
 * locally and closes the flow. onCreate sends the first code at once, and each network step runs
 * on the thread pool behind a progress dialog, reporting a small result number that onPostExecute
 * turns into a toast or the next step.
 */
package com.beltadex.ant.ui.setting.settings.twostepverify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.ui.view.SendVertifyCodeView;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.widget.VerificationCodeView;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.SendCodeLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;

/**
 * The phone twin of TwoStepVerifyEmailCodeActivity: sends a code to the two-step phone number on
 * opening and checks the code typed (at login: recovering a forgotten two-step password). A
 * verified code closes the screen with RESULT_OK and the number and code as extras. (The email
 * twin goes on to SetTwoStepVerifyPasswordActivity.startWithContact; that screen is not in the
 * build yet, and naming it here would pull its unbuilt package into the compile.)
 * Started through startVerification it is the code step of setting the two-step recovery phone
 * (types 110 turn on, 122 set, 123 change): a verified code sets the phone with the two-step
 * password, and the flow closes.
 */
public class TwoStepVerifyPhoneActivity extends BaseActionBarActivity {

    /**
     * Extra keys shared by start, startVerification and the result intent; EXTRA_CODE is only
     * written, into the result.
     */
    private static final String EXTRA_PHONE        = "two_step_verify_phone";
    private static final String EXTRA_COUNTRY_CODE = "two_step_verify_country_code";
    private static final String EXTRA_CODE         = "two_step_verify_code";

    /** The purpose of a code that proves the phone number is the user's (authenticating by phone). */
    private static final int PURPOSE_PHONE_AUTH = 6;

    /**
     * phone and countryCode come from the intent and are used unchanged for sending, verifying and
     * setting.
     */
    private String               phone;
    private String               countryCode;
    /**
     * The last full code from the code view.
     */
    private String               code;
    private VerificationCodeView codeView;
    private SendVertifyCodeView  sendCodeView;
    private TextView             nextButton;
    /**
     * This activity, kept for the toasts shown from the tasks.
     */
    private Context              context;

    private SignalServiceAccountManager accountManager;

    /**
     * phone is the whole number with its "+" and country code (e.g. "+8613800000000");
     * countryCode the code it starts with. An Activity gets the result under requestCode.
     */
    public static void start(Context context, String phone, String countryCode, int requestCode) {
        Intent intent = new Intent(context, TwoStepVerifyPhoneActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_COUNTRY_CODE, countryCode);
        // Only an Activity can receive the result. From any other context the screen starts in a
        // new task, and requestCode is ignored.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_two_step_verify_phone);

        phone          = getIntent().getStringExtra(EXTRA_PHONE);
        countryCode    = getIntent().getStringExtra(EXTRA_COUNTRY_CODE);
        // Set mode uses the signed-in account's manager; the result mode builds one with empty
        // credentials.
        accountManager = getIntent().hasExtra(EXTRA_SET_TYPE) ? AccountManagerFactory.createManager(this) : AccountManagerFactory.createAccountManager(this, "", "");

        codeView     = findViewById(R.id.code_view);
        sendCodeView = findViewById(R.id.send_code_view);
        nextButton   = findViewById(R.id.next);
        ((TextView) findViewById(R.id.phone_text)).setText(getString(R.string.screens_code_sent_to, displayNumber()));

        findViewById(R.id.back).setOnClickListener(v -> finish());
        sendCodeView.setOnSendClickListener(this::onSendCodeClick);
        nextButton.setOnClickListener(v -> {
            if (DensityUtil2.isFastDoubleClick()) return;
            // Nothing happens until a full code has been entered at least once.
            if (!TextUtils.isEmpty(code)) verifyCode();
        });
        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeIncomplete() {
                nextButton.setEnabled(false);
            }

            @Override
            public void onCodeComplete(String inputCode) {
                code = inputCode;
                nextButton.setEnabled(true);
            }
        });

        // The first code goes out as soon as the screen opens, without a tap; the send button only
        // resends.
        sendVerifyCode();
    }

    /** "+86 13800000000" for "+8613800000000" and "+86"; the number as it is otherwise. */
    private String displayNumber() {
        // A missing phone shows as an empty string in the sent-to line.
        if (TextUtils.isEmpty(phone)) return "";
        // The country code is made to start with "+", so "86" and "+86" give the same prefix.
        String prefix = TextUtils.isEmpty(countryCode) ? "" : (countryCode.startsWith("+") ? countryCode : "+" + countryCode);
        // The number is split only when it starts with that prefix. For example, countryCode "1"
        // and phone "+1555" give "+1 555", while a phone without the prefix is shown as it is.
        return !prefix.isEmpty() && phone.startsWith(prefix) ? prefix + " " + phone.substring(prefix.length()) : phone;
    }

    private void onSendCodeClick() {
        // Drops a second tap in quick succession, so one press sends one code.
        if (DensityUtil2.isFastDoubleClick()) return;
        sendVerifyCode();
    }

    /**
     * Results: 1 sent, 2 other failure, 3 rate limited, 4 send-code limit, 5 timeout, 6 server
     * error with a text, 7 daily limit ("890").
     */
    @SuppressLint("StaticFieldLeak")
    private void sendVerifyCode() {
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Integer>() {
            private String errorMessage = "";

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // Channel "sms" with the country code and purpose PURPOSE_PHONE_AUTH.
                    accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("sms", phone, countryCode, PURPOSE_PHONE_AUTH));
                    return 1;
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.reg_service_error), e.getMessage());
                    return 6;
                } catch (TimeOutException e) {
                    return 5;
                } catch (SendCodeLimitException e) {
                    return 4;
                } catch (RateLimitException e) {
                    return 3;
                } catch (NonSuccessfulResponseCodeException e) {
                    // Only the exact message "890" gives 7; any other non-success response gives
                    // 2.
                    return "890".equals(e.getMessage()) ? 7 : 2;
                } catch (IOException e) {
                    return 2;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                ProgressDialogUtil.dismiss();
                switch (status) {
                    case 1:
                        // Only a successful send starts the countdown; each failure shows its own
                        // toast instead.
                        sendCodeView.startCountDown();
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.num_no_support);
                        break;
                    case 3:
                        ToastUtil.showToast(context, R.string.over_today_verify_count);
                        break;
                    case 4:
                        ToastUtil.showToast(context, R.string.over_verify_count_limit);
                        break;
                    case 5:
                        ToastUtil.showToast(context, R.string.send_code_timeout);
                        break;
                    case 6:
                        ToastUtil.showToast(context, errorMessage);
                        break;
                    case 7:
                        ToastUtil.showToast(context, R.string.phone_lack_balance);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Results: 1 verified, 2 wrong code, 3 other I/O failure, 4 rate limited. */
    @SuppressLint("StaticFieldLeak")
    private void verifyCode() {
        ProgressDialogUtil.show(this, false);
        // Captured before the task, so later edits to code cannot change what gets verified.
        final String verifyCode = code;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // Only the phone and code go to the server here; the country code is not sent.
                    accountManager.verifyPhoneCode(phone, verifyCode);
                    return 1;
                } catch (RateLimitException e) {
                    return 4;
                } catch (AuthorizationFailedException e) {
                    return 2;
                } catch (IOException e) {
                    return 3;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                ProgressDialogUtil.dismiss();
                switch (status) {
                    case 1:
                        // In set mode, verification leads straight into setRecoveryPhone with the
                        // same code, and the screen stays open.
                        if (getIntent().hasExtra(EXTRA_SET_TYPE)) {
                            setRecoveryPhone(verifyCode);
                            break;
                        }
                        // Result mode hands back the number and code and closes; the country code
                        // is not part of the result.
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHONE, phone).putExtra(EXTRA_CODE, verifyCode));
                        finish();
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.code_wrong);
                        break;
                    case 3:
                        ToastUtil.showToast(context, R.string.err_code);
                        break;
                    case 4:
                        ToastUtil.showToast(context, R.string.over_today_verify_count);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any resend countdown still running.
        sendCodeView.stopCountDown();
    }

    /**
     * Set mode depends only on this extra being present; its value is never read in this class.
     */
    private static final String EXTRA_SET_TYPE = "two_step_verify_type";
    private static final String EXTRA_PASSWORD = "two_step_verify_password";

    /** The code step of setting the recovery phone; phone is the whole number, countryCode "+86" style. */
    public static void startVerification(Context context, String phone, String countryCode, int type, String password) {
        Intent intent = new Intent(context, TwoStepVerifyPhoneActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_COUNTRY_CODE, countryCode);
        intent.putExtra(EXTRA_SET_TYPE, type);
        intent.putExtra(EXTRA_PASSWORD, password);
        // Unlike start, this never asks for a result; set mode reports through its own toasts and
        // by closing the flow.
        context.startActivity(intent);
    }

    /** Results: 1 set, 2 wrong code, 3 wrong two-step password, 4 rate limited, 5 other failure. */
    @SuppressLint("StaticFieldLeak")
    private void setRecoveryPhone(String verifyCode) {
        ProgressDialogUtil.show(this, false);
        // The plain two-step password from the intent is encoded inside the task, off the main
        // thread.
        final String password = getIntent().getStringExtra(EXTRA_PASSWORD);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // The email argument is null, so only the phone is set, together with the
                    // verified code and the encoded password.
                    accountManager.setTwoStepVerifyPassword(phone, countryCode, null, verifyCode, common.app.core.util.PasswordEncoder.encode(password));
                    return 1;
                } catch (org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordWrongException e) {
                    return 3;
                } catch (RateLimitException e) {
                    return 4;
                } catch (AuthorizationFailedException e) {
                    return 2;
                } catch (IOException e) {
                    return 5;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                ProgressDialogUtil.dismiss();
                switch (status) {
                    case 1:
                        // The local flags are set only after the server accepted: two-step on, and
                        // the phone and country code stored.
                        com.beltadex.ant.util.PreferenceUtil.setStepVerification(context, true);
                        com.beltadex.ant.util.PreferenceUtil.setStepVerificationMobile(context, phone);
                        com.beltadex.ant.util.PreferenceUtil.setStepVerificationMobileCountryCode(context, countryCode);
                        ToastUtil.showToast(context, R.string.setting_succeed);
                        // Ends the flow through FinishActivityManager, passing 1, instead of
                        // calling finish() on this screen.
                        com.beltadex.ant.util.FinishActivityManager.getInstance().finishActivities(1);
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.code_wrong);
                        break;
                    case 3:
                        ToastUtil.showToast(context, R.string.text_two_step_verify_password_error);
                        break;
                    case 4:
                        ToastUtil.showToast(context, R.string.over_today_verify_count);
                        break;
                    case 5:
                        ToastUtil.showToast(context, R.string.err_code);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
