/*
 * Drives a screen that emails a verification code to the address stored in preferences, then
 * checks the code the user types before moving on to setting a password. On creation it builds the
 * account manager, shows the address and sends a first code at once; the send view's resend action
 * repeats that send. Each network call runs in an AsyncTask on the thread pool. doInBackground
 * maps the outcome to a small integer status, and onPostExecute turns that status into a toast or
 * the next step, with a progress dialog shown for the duration. The code view's listener stores
 * the typed code in verifyCode, which the confirm button then submits.
 */
package com.beltadex.ant.ui.setting.myinformation.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.SendVertifyCodeView;
import com.beltadex.ant.widget.VerificationCodeView;

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.EmailExistException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;

public class AuthEmailCodeActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    public VerificationCodeView codeView;

    public TextView confirmButton;

    public Context context;

    public SendVertifyCodeView sendCodeView;

    public TextView accountText;

    public SignalServiceAccountManager accountManager;

    /**
     * Last complete code reported by the code view. verifyCode() reads it and passes it to
     * AuthSetPasswordActivity on success. It stays null until the code view first reports
     * completion.
     */
    public String verifyCode;

    /**
     * Set to true only in sendCode's success branch; a later failed send does not reset it.
     */
    public boolean codeSent;

    /**
     * Launches the screen with no extras; the address comes from PreferenceUtil in initData, not
     * from the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AuthEmailCodeActivity.class);
        context.startActivity(intent);


    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        // Assigned before initViews and initData because the account manager, the progress dialog
        // and the toasts all take this field.
        context = this;
        setContentView(R.layout.emailcode_activity_layout);
        // Views are bound first because initData writes into accountText and the first send's
        // result touches sendCodeView.
        initViews();
        initData();

    }

    public final void initData() {
        // Created before sendCode, since both background tasks call into this manager.
        accountManager = AccountManagerFactory.create(context);
        String account = PreferenceUtil.getEmail(context);
        accountText.setText(account);
        // A code is requested as soon as the screen opens, with no user action.
        sendCode();
    }

    public final void initViews() {
        sendCodeView = findViewById(R.id.send_code_view);

        sendCodeView.reset();
        accountText = findViewById(R.id.account_textview);
        codeView = findViewById(R.id.code_view);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        sendCodeView.setOnSendClickListener(() -> onResendClick());
        // Completion stores the code and enables confirm, and any edit that makes the code
        // incomplete disables it again. So confirm is only live while a full code is present.
        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeIncomplete() {
                confirmButton.setEnabled(false);
            }

            @Override
            public void onCodeComplete(String content) {
                verifyCode = content;
                confirmButton.setEnabled(true);

            }
        });
    }

    /**
     * Resend reuses the same send path; no fast-click filter is applied here.
     */
    private void onResendClick() {
        sendCode();
    }

    @SuppressLint("StaticFieldLeak")
    public final void sendCode() {
        // onPostExecute dismisses this dialog on every outcome, because every branch of
        // doInBackground returns a status.
        ProgressDialogUtil.show(context);
        new AsyncTask<Void, Void, Integer>() {

            // Filled only for ServiceErrorException. AsyncTask makes the value written in
            // doInBackground visible to onPostExecute on the main thread.
            public String errorMessage = "";

            @Override
            public Integer doInBackground(Void... voids) {
                // Status codes: 1 sent, 2 any other exception, 3 rate limited, 4 email already
                // exists, 5 timeout, 6 service error with the server message formatted into
                // errorMessage.
                try {
                    // The address is reread from preferences on every send, so a resend uses
                    // whatever email is currently stored.
                    String securityEmail = PreferenceUtil.getEmail(context);
                    accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("email", securityEmail, "", 10));
                    return 1;

                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return 5;
                } catch (EmailExistException e) {
                    e.printStackTrace();
                    return 4;
                } catch (RateLimitException e) {
                    return 3;
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.InitEmailVerifyCodeFragment__unkown_error), e.getMessage());
                    return 6;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                // Failure statuses only show a toast and leave the countdown unstarted.
                if (integer == 2) {
                    ToastUtil.showToast(context, R.string.invalid_email);
                } else if (integer == 3) {
                    ToastUtil.showToast(context, R.string.frequently);

                } else if (integer == 4) {
                    ToastUtil.showToast(context, R.string.email_exists);

                } else if (integer == 5) {
                    ToastUtil.showToast(context, R.string.timeout);

                } else if (integer == 6) {
                    ToastUtil.showToast(context, errorMessage);
                } else {
                    // Any status not matched above, which in practice is only 1, counts as
                    // success: the flag is set and the send view's countdown begins.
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

            public String errorMessage = "";

            @Override
            public Integer doInBackground(Void... voids) {
                // Status codes: 1 accepted, 2 rate limited, 3 authorization failed (shown as an
                // invalid code), 4 any other exception, 5 timeout, 6 service error with its
                // message.
                try {
                    accountManager.verifyCodeBySecureEmail(verifyCode);
                    return 1;
                } catch (TimeOutException e) {
                    return 5;
                } catch (RateLimitException e) {
                    return 2;
                } catch (AuthorizationFailedException e) {
                    e.printStackTrace();
                    return 3;
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.InitEmailVerifyCodeFragment__unkown_error), e.getMessage());
                    return 6;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 4;
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                switch (integer) {
                    case 1:
                        // On success the typed code itself is handed to the password screen;
                        // nothing here calls finish() on this activity.
                        AuthSetPasswordActivity.start(context, verifyCode);
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.frequently);
                        break;
                    case 3:
                        ToastUtil.showToast(context, R.string.verification_code_invalid);
                        break;
                    case 4:
                        ToastUtil.showToast(context, R.string.invalid_email);
                        break;

                    case 5:

                        ToastUtil.showToast(context, R.string.timeout);
                        break;

                    case 6:
                        ToastUtil.showToast(context, errorMessage);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_button) {
            // Taps in quick succession are dropped when DensityUtil2.isFastDoubleClick() reports
            // true, so a burst of taps does not launch several verification tasks.
            if (DensityUtil2.isFastDoubleClick())
                return;
            verifyCode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown that a successful send started, after the base class has run its own
        // teardown.
        sendCodeView.stopCountDown();
    }
}
