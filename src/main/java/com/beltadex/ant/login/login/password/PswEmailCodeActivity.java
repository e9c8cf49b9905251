/*
 * Runs the code step of an email password reset. start puts the address in an extra, and onCreate
 * reads it back, wires the views and sends the first code. Sending and checking each run on an
 * AsyncTask that turns the server's answer, or the exception it throws, into a small integer.
 * onPostExecute then maps that integer to the resend countdown, a toast or the set-password
 * screen. The code view's complete code is held in verifyCode, and the next button is enabled only
 * while that code is complete.
 */
package com.beltadex.ant.login.login.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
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
 * Second step of a password reset by email, the email twin of PswPhoneCodeActivity: sends a
 * code to the address on opening and, once the code is verified, passes the address and the code
 * on to the set-password screen.
 */
public class PswEmailCodeActivity extends BaseActionBarActivity {

    /**
     * Key shared by start, which writes the extra, and onCreate, which reads it back, so both must
     * use the same value.
     */
    private static final String EXTRA_EMAIL = "email";

    /** The purpose of a code that resets a forgotten password. */
    private static final int PURPOSE_RESET_PASSWORD = 5;

    /**
     * Address every code request and check goes to; set once in onCreate from the extra.
     */
    private String               email;
    /**
     * Last complete code from the code view. It stays set when the view reports the code
     * incomplete again, but the next button is disabled then.
     */
    private String               verifyCode;
    private VerificationCodeView codeView;
    private SendVertifyCodeView  sendCodeView;
    private TextView             nextButton;
    /**
     * The activity itself, kept so the AsyncTask callbacks, where this means the task, can toast
     * and start screens.
     */
    private Context              context;

    private SignalServiceAccountManager accountManager;

    public static void start(Context context, String email) {
        Intent starter = new Intent(context, PswEmailCodeActivity.class);
        starter.putExtra(EXTRA_EMAIL, email);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext.getInstance().registerActivity(this);
        context = this;
        setContentView(R.layout.activity_psw_email_code);

        email          = getIntent().getStringExtra(EXTRA_EMAIL);
        // One manager serves both the sends and the check, built with empty strings for its two
        // string arguments.
        accountManager = AccountManagerFactory.createAccountManager(this, "", "");

        codeView     = findViewById(R.id.code_view);
        sendCodeView = findViewById(R.id.send_code_view);
        nextButton   = findViewById(R.id.next);
        ((TextView) findViewById(R.id.email_text)).setText(getString(R.string.screens_code_sent_to, email));

        findViewById(R.id.back).setOnClickListener(v -> finish());
        sendCodeView.setOnSendClickListener(this::onSendCodeClick);
        nextButton.setOnClickListener(v -> {
            // A tap is skipped when DensityUtil2.isFastDoubleClick reports true, and also when no
            // complete code has arrived yet.
            if (DensityUtil2.isFastDoubleClick()) return;
            if (!TextUtils.isEmpty(verifyCode)) verifyCode();
        });
        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeIncomplete() {
                // The button follows the code view: disabled whenever the view reports the code
                // incomplete, enabled once a full code arrives.
                nextButton.setEnabled(false);
            }

            @Override
            public void onCodeComplete(String code) {
                verifyCode = code;
                nextButton.setEnabled(true);
            }
        });

        // The first code goes out as the screen opens; later ones on the send control's tap.
        sendVerifyCode();
    }

    private void onSendCodeClick() {
        if (DensityUtil2.isFastDoubleClick()) return;
        sendVerifyCode();
    }

    /**
     * Results: 1 sent, 2 other failure, 3 rate limited, 4 send-code limit, 5 timeout, 6 server
     * error with a text, 7 daily limit ("890").
     */
    @SuppressLint("StaticFieldLeak")
    private void sendVerifyCode() {
        // The dialog stays up until onPostExecute dismisses it, and every result dismisses it
        // first.
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Integer>() {
            // Set only on a ServiceErrorException; AsyncTask makes a value set in doInBackground
            // visible to onPostExecute on the main thread.
            private String errorMessage = "";

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("email", email, "", PURPOSE_RESET_PASSWORD));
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
                    // Only this exact message counts as the daily limit; any other unsuccessful
                    // response becomes result 2, a general failure.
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
                        // Only a successful send starts the resend countdown; a failure leaves the
                        // send control as it was.
                        sendCodeView.startCountDown();
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.screens_network_error);
                        break;
                    case 3:
                    // A rate limit and the daily-limit answer share one toast.
                    case 7:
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
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Results: 1 verified, 2 wrong code, 3 other I/O failure, 4 rate limited. This screen stays
     * open; the set-password screen closes it once the new password is set.
     */
    @SuppressLint("StaticFieldLeak")
    private void verifyCode() {
        ProgressDialogUtil.show(this, false);
        // Copied before the task starts, so an edit that changes verifyCode meanwhile can't change
        // the code passed on to the set-password screen.
        final String code = verifyCode;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    accountManager.verifyCodeByEmail(email, code);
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
                        // The verified code goes on together with the address, so the next screen
                        // receives both.
                        PswSetPasswordActivity.startWithEmail(context, email, code);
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
        // Stops the countdown that a successful send started, once the screen is destroyed.
        sendCodeView.stopCountDown();
    }
}
