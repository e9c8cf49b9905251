/*
 * Runs the second step of binding an email address. On creation it reads the address passed in,
 * shows it, and at once asks the server to send a code to it. A code view enables the next button
 * once the code is complete, and a tap submits the address and code together. On success it stores
 * the returned email, closes both bind screens and opens BindEmailSuccessActivity. Sending and
 * submitting each run as an AsyncTask on the thread pool behind a progress dialog, map failures to
 * toasts by private result codes, and the countdown starts only after a send that did not throw.
 */
package com.beltadex.ant.ui.setting.myinformation.email;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.SendVertifyCodeView;
import com.beltadex.ant.util.FinishActivityManager;
import com.beltadex.ant.widget.VerificationCodeView;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.DensityUtil2;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.EmailExistException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;

/**
 * 绑定邮箱验证码
 */
public class BindEmailCodeActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate before any view or network set-up.
     */
    public Context         context;
    public SendVertifyCodeView sendCodeView;
    public TextView        emailText;
    public VerificationCodeView codeInput;
    public TextView        nextButton;
    /**
     * Read from the "bundle_email" extra in initData. It is both the target of the sent code and
     * the address submitted with it.
     */
    public String          email;
    /**
     * Set only when the code view reports a complete code. The next button is disabled otherwise,
     * so submitNewEmail runs with the last complete code.
     */
    public String          verificationCode;
    public SignalServiceAccountManager accountManager;

    /**
     * The extra key must match the one initData reads.
     */
    public static void start(Context context,String email) {
        Intent intent = new Intent(context, BindEmailCodeActivity.class);
        intent.putExtra("bundle_email",email);
        context.startActivity(intent);
    }

    /**
     * Hooked to the send view's click. A resend goes through the same progress dialog, error
     * toasts and countdown start as the first send.
     */
    private void resendCode() {
        sendVerifyCode();
    }

    /**
     * Sends the address and the entered code in one call. The returned User carries the email the
     * server now holds.
     */
    @SuppressLint("StaticFieldLeak")
    public final void submitNewEmail() {
        ProgressDialogUtil.show(context);
        new AsyncTask<Void,Void,Pair<Integer,User>>() {
            private final static int    EMAIL_BIND_SUCCESS     = 0x01;
            private final static int    EMAIL_BIND_ERROR       = 0x02;
            private final static int    EMAIL_BIND_NETWORK     = 0x03;
            private final static int    EMAIL_BIND_RATE_LIMIT  = 0x04;
            private final static int    EMAIL_BIND_TIME_OUT    = 0x05;
            private final static int    EMAIL_BIND_SERVICE     = 6;
            public String  errorMessage = "";

            @Override
            public Pair<Integer,User> doInBackground(Void... voids) {
                try {
                    User userData = accountManager.changeEmail(email,verificationCode);
                    return new Pair<>(EMAIL_BIND_SUCCESS,userData);
                } catch (ServiceErrorException e) {
                    // Builds the toast text on the worker thread and keeps it for onPostExecute.
                    errorMessage = String.format(getString(R.string.base_response_code_result),e.getMessage());
                    return new Pair<>(EMAIL_BIND_SERVICE,null);
                } catch (TimeOutException e) {
                    return new Pair<>(EMAIL_BIND_TIME_OUT,null);
                } catch (RateLimitException e) {
                    return new Pair<>(EMAIL_BIND_RATE_LIMIT,null);
                } catch (AuthorizationFailedException e) {
                    e.printStackTrace();
                    return new Pair<>(EMAIL_BIND_ERROR,null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Pair<>(EMAIL_BIND_NETWORK,null);
                }
            }

            @Override
            public void onPostExecute(Pair<Integer, User> integerBooleanPair) {
                ProgressDialogUtil.dismiss();
                super.onPostExecute(integerBooleanPair);
                // first is the result code; second is non-null only for EMAIL_BIND_SUCCESS, the
                // one case that reads it.
                switch (integerBooleanPair.first){
                    case EMAIL_BIND_SUCCESS:
                        // Stores the email taken from the server's User, while the success screen
                        // below is given the typed value.
                        PreferenceUtil.setEmail(context,integerBooleanPair.second.getEmail());
                        // Finishes this screen and asks FinishActivityManager to finish
                        // BindEmailActivity before the success screen opens, so the flow ends on
                        // that screen.
                        finish();
                        FinishActivityManager.getInstance().finishActivity(BindEmailActivity.class);
                        BindEmailSuccessActivity.start(context,email);
                        break;

                    case EMAIL_BIND_ERROR:
                        ToastUtil.showToast(context,R.string.bind_email_error);
                        break;

                    case EMAIL_BIND_NETWORK:
                        ToastUtil.showToast(context,R.string.network_error);
                        break;

                    case EMAIL_BIND_RATE_LIMIT:
                        ToastUtil.showToast(context,R.string.try_again_later);
                        break;

                    case EMAIL_BIND_TIME_OUT:
                        ToastUtil.showToast(context,R.string.network_request_time_out);
                        break;

                    case EMAIL_BIND_SERVICE:
                        ToastUtil.showToast(context,errorMessage);
                        break;
                        default:break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void initData() {
        // Built before sendVerifyCode, which uses it right away.
        accountManager = AccountManagerFactory.create(context);
        email = getIntent().getStringExtra("bundle_email");
        emailText.setText(email);
        // A code is requested as soon as the screen opens, without waiting for a tap.
        sendVerifyCode();
    }

    public final void initViews() {
        sendCodeView = findViewById(R.id.send_verify_code_view);
        sendCodeView.reset();
        emailText = findViewById(R.id.email_text);
        codeInput = findViewById(R.id.code_input);
        nextButton = findViewById(R.id.update_number_next_step);
        nextButton.setOnClickListener(this);
        // Each send tap goes through resendCode, which shows the dialog and starts a new send
        // task.
        sendCodeView.setOnSendClickListener(() -> resendCode());
        codeInput.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeIncomplete() {
                // Any edit that leaves the code incomplete disables submission again.
                nextButton.setEnabled(false);
            }

            @Override
            public void onCodeComplete(String content) {
                verificationCode = content;
                nextButton.setEnabled(true);
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public final void sendVerifyCode() {
        ProgressDialogUtil.show(context);
        new AsyncTask<Void,Void,Integer>() {
            private final static int    VERTIFY_CODE_SUCCESS    = 0x01;
            private final static int    VERTIFY_CODE_FAILED     = 0x02;
            private final static int    VERTIFY_CODE_RATE_LIMIT = 0x03;
            private final static int    VERTIFY_CODE_USED       = 0x04;
            private final static int    VERTIFY_CODE_TIME_OUT   = 0x05;
            private final static int    VERTIFY_CODE_MAX_FAIL   = 0x07;
            private final static int    VERTIFY_CODE_SERVER     = 0x06;
            public String              errorMessage            = "";

            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // Tags the request with the type string "email" and the target address; the
                    // two remaining arguments are passed as an empty string and zero.
                    VerificationCodeAttributes attributes = new VerificationCodeAttributes("email",email,"",0);
                    accountManager.sendNumberOrEmailCode(attributes);
                }
                catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.base_response_code_result),e.getMessage());
                    return VERTIFY_CODE_SERVER;
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return VERTIFY_CODE_TIME_OUT;
                } catch (EmailExistException e) {
                    e.printStackTrace();
                    return VERTIFY_CODE_USED;
                } catch (RateLimitException e) {
                    return VERTIFY_CODE_RATE_LIMIT;
                } catch (NonSuccessfulResponseCodeException nonSuccess){
                    // TextUtils.isEmpty guards the equals call against a null message. Only a
                    // message exactly equal to "890" gives VERTIFY_CODE_MAX_FAIL; a null, empty or
                    // any other message gives VERTIFY_CODE_FAILED.
                    if (!TextUtils.isEmpty(nonSuccess.getMessage()) && nonSuccess.getMessage().equals("890")){
                        return VERTIFY_CODE_MAX_FAIL;
                    }
                    return VERTIFY_CODE_FAILED;
                } catch (Exception e) {
                    e.printStackTrace();
                    return VERTIFY_CODE_FAILED;
                }
                // Reached only when the send call returned without throwing.
                return VERTIFY_CODE_SUCCESS;
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                // The boxed Integer is unboxed against the int constants, so each comparison is by
                // value.
                if (integer == VERTIFY_CODE_FAILED){
                    ToastUtil.showToast(context,R.string.network_error);
                }else if (integer == VERTIFY_CODE_RATE_LIMIT){
                    ToastUtil.showToast(context,R.string.try_again_later);
                } else if (integer == VERTIFY_CODE_USED) {
                    ToastUtil.showToast(context,R.string.bind_email_used);
                } else if (integer == VERTIFY_CODE_TIME_OUT) {
                    ToastUtil.showToast(context,R.string.network_request_time_out);
                } else if (integer == VERTIFY_CODE_SERVER) {
                    ToastUtil.showToast(context,errorMessage);
                } else if (integer == VERTIFY_CODE_MAX_FAIL) {
                    ToastUtil.showToast(context,R.string.str_liff_mobile_max_err_msg);
                } else {
                    sendCodeView.startCountDown();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // Unlike BindEmailActivity, this screen consults the fast-click guard only for taps on the
        // next button.
        if(v.getId() == R.id.update_number_next_step){
            if (DensityUtil2.isFastDoubleClick()) {
                return;
            }
            submitNewEmail();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        // Assigned first because initViews and initData both lead to code that uses context.
        context = this;
        setContentView(R.layout.activity_bind_email_code);
        // initViews must run before initData, since initData writes to emailText and the send
        // result touches sendCodeView, both of which are looked up here.
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any countdown that a successful send started.
        sendCodeView.stopCountDown();
    }
}
