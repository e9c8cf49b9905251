/*
 * Reads the launch extras back in onCreate. The captcha travels as JSON, and a missing or
 * unparsable one closes the screen at once. Submit stays disabled until the trimmed answer is
 * non-empty, and it ignores fast double clicks. For a login, submit hands email, password, verKey
 * and answer to LoginUserEmailActivity and closes. For a code request, sendVerifyCode calls the
 * server off the main thread and reduces the outcome to a result number. onPostExecute then acts
 * on that number on the main thread, swapping in a fresh captcha when the server sends one.
 */
package com.beltadex.ant.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.login.login.login.LoginUserEmailActivity;
import com.beltadex.ant.login.login.register.RegisterEmailVerifyCodeActivity;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.FinishActivityManager;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;

import org.whispersystems.signalservice.api.push.exceptions.CaptchaException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.CheckAccountResponse;
import org.whispersystems.signalservice.internal.push.VerKeyResponse;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;
import org.whispersystems.signalservice.internal.util.JsonUtil;

/**
 * The security check the server can ask for before it goes on: shows the captcha's question and
 * repeats the request with the captcha's key and the answer. Type 2 repeats the request for the
 * register-or-login email code and opens RegisterEmailVerifyCodeActivity; type 3 repeats the
 * password login in LoginUserEmailActivity (which closed itself to open this screen).
 */
public class CaptchaActivity extends BaseActionBarActivity {

    /**
     * Intent keys shared by launch and onCreate.
     */
    private static final String EXTRA_EMAIL       = "email";
    private static final String EXTRA_PASSWORD    = "password";
    private static final String EXTRA_INVITE_CODE = "invite_code";
    private static final String EXTRA_CAPTCHA     = "captcha";
    private static final String EXTRA_TYPE        = "type";

    /**
     * Values of type. Any other value, including the default 0 for a missing extra, makes submit
     * do nothing.
     */
    private static final int TYPE_EMAIL_CODE = 2;
    private static final int TYPE_LOGIN      = 3;

    private String         email;
    private String         password;
    private String         inviteCode;
    private int            type;
    /**
     * Replaced whenever the server answers with a newer captcha, so each retry sends the current
     * verKey.
     */
    private VerKeyResponse captcha;

    private TextView questionText;
    private EditText answerEdit;
    private TextView submitButton;

    /**
     * For a code request (type 2). countryCode and isPhone describe an account named by phone
     * number; the request names the account as given in email.
     */
    public static void launch(Context context, String countryCode, String email, boolean isPhone, String inviteCode,
                              VerKeyResponse captcha, int type)
    {
        // Delegates with a null password; only submit's login branch reads the password.
        launch(context, countryCode, email, null, isPhone, inviteCode, captcha, type);
    }

    /** For a password login (type 3), which is repeated with the password. */
    public static void launch(Context context, String countryCode, String email, String password, boolean isPhone,
                              String inviteCode, VerKeyResponse captcha, int type)
    {
        Intent intent = new Intent(context, CaptchaActivity.class);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_INVITE_CODE, inviteCode);
        // Serialized to JSON so the response object fits into the intent as a string; onCreate
        // parses it back.
        intent.putExtra(EXTRA_CAPTCHA, JsonUtil.toJson(captcha));
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);

        email      = getIntent().getStringExtra(EXTRA_EMAIL);
        password   = getIntent().getStringExtra(EXTRA_PASSWORD);
        inviteCode = getIntent().getStringExtra(EXTRA_INVITE_CODE);
        type       = getIntent().getIntExtra(EXTRA_TYPE, 0);
        try {
            // A parse error is treated the same as a missing captcha.
            captcha = JsonUtil.fromJson(getIntent().getStringExtra(EXTRA_CAPTCHA), VerKeyResponse.class);
        } catch (IOException e) {
            captcha = null;
        }
        if (captcha == null) {
            // Without a captcha there is no question to show and no verKey to send, so the screen
            // closes before any view is bound.
            finish();
            return;
        }

        questionText = findViewById(R.id.captcha_question);
        answerEdit   = findViewById(R.id.captcha_answer);
        submitButton = findViewById(R.id.captcha_submit);
        ((TextView) findViewById(R.id.captcha_tip)).setText(getString(R.string.captcha_tip, email));
        questionText.setText(captcha.getQuestion());

        findViewById(R.id.back).setOnClickListener(v -> finish());
        answerEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Whitespace alone does not count as an answer.
                submitButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        submitButton.setOnClickListener(v -> {
            // Keeps a double tap from sending the request twice.
            if (DensityUtil2.isFastDoubleClick()) return;
            submit(answerEdit.getText().toString().trim());
        });
    }

    private void submit(String answer) {
        if (type == TYPE_LOGIN) {
            // The login screen receives the credentials together with verKey and answer and
            // repeats the login. This screen closes so that Back does not return to it.
            Intent intent = new Intent(this, LoginUserEmailActivity.class);
            intent.putExtra("user_email", email);
            intent.putExtra("user_pw", password);
            intent.putExtra("verKey", captcha.getVerKey());
            intent.putExtra("captcha", answer);
            startActivity(intent);
            finish();
        } else if (type == TYPE_EMAIL_CODE) {
            sendVerifyCode(answer);
        }
    }

    /**
     * Repeats the code request with the answer. Results: 1 sent, 2 other failure, 3 rate
     * limited, 4 timeout, 6 server error with a text, 7 daily limit ("890"), 8 a new captcha.
     */
    @SuppressLint("StaticFieldLeak")
    private void sendVerifyCode(String answer) {
        // The dialog stays up until onPostExecute dismisses it, whatever the result.
        ProgressDialogUtil.show(this, false);
        final Context context = this;
        new AsyncTask<Void, Void, Integer>() {
            // Filled only on the paths that return 6. onPostExecute reads it on the main thread
            // after doInBackground has finished.
            private String               errorMessage = "";
            private CheckAccountResponse response;
            private VerKeyResponse       nextCaptcha;

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // Sends the code request for the email with the current verKey and the user's
                    // answer. The other literal arguments are passed as they stand.
                    response = AccountManagerFactory.createManager(context, "", PreferenceUtil.getLanguage(context))
                                                    .sendNumberOrEmailCode(new VerificationCodeAttributes("email", email, "", 9, "android",
                                                                                                          captcha.getVerKey(), answer));
                    // A null response still counts as sent (1); only a non-null one updates the
                    // two-step flag.
                    if (response != null) {
                        PreferenceUtil.setStepVerification(context, response.isStepVerification());
                    }
                    return 1;
                } catch (CaptchaException e) {
                    try {
                        // The exception's message carries the next captcha as JSON. If it parses,
                        // result 8 shows the new question.
                        nextCaptcha = JsonUtil.fromJson(e.getMessage(), VerKeyResponse.class);
                        return 8;
                    } catch (IOException ioException) {
                        // An unreadable new captcha is reported as a service error with a fixed
                        // code in the text.
                        errorMessage = String.format(getString(R.string.not_traceable_error), "899");
                        return 6;
                    }
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.not_traceable_error), e.getMessage());
                    return 6;
                } catch (RateLimitException e) {
                    return 3;
                } catch (TimeOutException e) {
                    return 4;
                } catch (NonSuccessfulResponseCodeException e) {
                    // Only a message of exactly "890" maps to 7; every other non-success response
                    // gives 2.
                    return "890".equals(e.getMessage()) ? 7 : 2;
                } catch (IOException e) {
                    // Any other IOException gives the generic failure 2.
                    return 2;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                switch (result) {
                    case 1:
                        // The code screen that asked for this check (if any) gives way to one
                        // that knows the code just sent.
                        FinishActivityManager.getInstance().finishActivity(RegisterEmailVerifyCodeActivity.class);
                        // Passes the server's response on to the code screen; it may be null here.
                        RegisterEmailVerifyCodeActivity.launch(context, email, inviteCode, response);
                        // Closing after the launch leaves the new code screen on top.
                        finish();
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.register_failed);
                        break;
                    case 3:
                        ToastUtil.showToast(context, R.string.warning_send_rate_limit_toast);
                        break;
                    case 4:
                        ToastUtil.showToast(context, R.string.warning_send_timeout_toast);
                        break;
                    case 6:
                        ToastUtil.showToast(context, errorMessage);
                        break;
                    case 7:
                        ToastUtil.showToast(context, R.string.toast2);
                        break;
                    case 8:
                        // The old answer belonged to the old question, so it is cleared. Emptying
                        // the field also disables submit through the watcher.
                        captcha = nextCaptcha;
                        questionText.setText(captcha.getQuestion());
                        answerEdit.setText("");
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
