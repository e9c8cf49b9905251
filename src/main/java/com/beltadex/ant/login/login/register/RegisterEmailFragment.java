/*
 * Takes an email address for sign-up and asks the server to send a code to it. An address passed
 * in the arguments is filled in first. The text is checked on every change and on resume, and the
 * result goes to the host listener. refreshContent sends the code for a valid address on an
 * AsyncTask, whose integer result opens the code screen, opens the captcha screen or shows a
 * toast. A successful send also stores the step-verification flag from the server's answer.
 */
package com.beltadex.ant.login.login.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.login.CaptchaActivity;
import com.beltadex.ant.login.login.BaseSwitchFragment;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;
import java.util.Locale;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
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
 * Email page of the registration chooser: takes an email address, has the server send a code to
 * it and opens RegisterEmailVerifyCodeActivity with the server's answer, which registers a new
 * account or logs in to the existing one with the code.
 */
public class RegisterEmailFragment extends BaseSwitchFragment {

    private EditText emailEdit;
    private Context  hostContext;

    private SignalServiceAccountManager accountManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_email, container, false);
        hostContext = getContext();
        // Built with the stored language as its third argument and an empty second one.
        accountManager = AccountManagerFactory.createManager(hostContext, "", PreferenceUtil.getLanguage(hostContext));

        emailEdit = view.findViewById(R.id.register_email_edit);
        emailEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                reportInput();
            }
        });
        // Arguments are optional; a missing bundle or a missing key leaves the field empty.
        String email = getArguments() == null ? null : getArguments().getString("email");
        if (!TextUtils.isEmpty(email)) {
            emailEdit.setText(email);
            // Puts the cursor after the filled-in text. setText has already fired the watcher,
            // which reports only if listener is set, and onResume reports again in any case.
            emailEdit.setSelection(email.length());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a switch the host's submit state belongs to the other page; report this one's.
        reportInput();
    }

    /** The typed address in lower case, as the server keeps it; null while it is not valid. */
    private String email() {
        String email = emailEdit.getText().toString().trim();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() ? email.toLowerCase(Locale.ROOT) : null;
    }

    private void reportInput() {
        if (listener != null) {
            listener.onSwitchResult(email() != null);
        }
    }

    @Override
    public void refreshContent() {
        String email = email();
        if (email == null) {
            // Unlike the reset page, an invalid address here is pointed out to the user instead of
            // being ignored.
            ToastUtil.showToast(hostContext, R.string.screens_email_invalid);
            return;
        }
        sendVerifyCode(email);
    }

    /**
     * Asks for the register-or-login code (purpose 9), as RegisterEmailVerifyCodeActivity's
     * resend does. Results: 1 sent, 2 other failure, 3 rate limited, 4 timeout, 6 server error
     * with a text, 7 daily limit ("890"), 8 captcha required.
     */
    @SuppressLint("StaticFieldLeak")
    private void sendVerifyCode(String email) {
        ProgressDialogUtil.show(hostContext, false);
        new AsyncTask<Void, Void, Integer>() {
            private String               errorMessage = "";
            // Kept for onPostExecute, which passes it to the code screen; it may be null, and the
            // null check below then skips only the flag.
            private CheckAccountResponse response;
            // Filled only on the captcha path and passed on to CaptchaActivity.
            private VerKeyResponse       captchaResponse;

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    response = accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("email", email, "", 9, "android", "", ""));
                    // A null answer still counts as sent; only the step-verification flag is then
                    // left as it was.
                    if (response != null) {
                        PreferenceUtil.setStepVerification(hostContext, response.isStepVerification());
                    }
                    return 1;
                } catch (CaptchaException e) {
                    // The exception's message carries the captcha data as JSON, which is parsed
                    // here so onPostExecute can open the captcha screen.
                    try {
                        captchaResponse = JsonUtil.fromJson(e.getMessage(), VerKeyResponse.class);
                        return 8;
                    } catch (IOException ioException) {
                        // If that JSON can't be read, the send is reported as a server error,
                        // using a fixed code in the not_traceable_error text.
                        errorMessage = String.format(hostContext.getString(R.string.not_traceable_error), "899");
                        return 6;
                    }
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(hostContext.getString(R.string.not_traceable_error), e.getMessage());
                    return 6;
                } catch (RateLimitException e) {
                    return 3;
                } catch (TimeOutException e) {
                    return 4;
                } catch (NonSuccessfulResponseCodeException e) {
                    // Only this exact message means the daily limit; any other unsuccessful
                    // response becomes result 2, a general failure.
                    return "890".equals(e.getMessage()) ? 7 : 2;
                } catch (IOException e) {
                    return 2;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                switch (result) {
                    case 1:
                        // The address and the server's answer to the send, which may be null, go
                        // on to the code screen.
                        RegisterEmailVerifyCodeActivity.launchWithoutInvite(hostContext, email, response);
                        break;
                    case 2:
                        ToastUtil.showToast(hostContext, R.string.register_failed);
                        break;
                    case 3:
                        ToastUtil.showToast(hostContext, R.string.warning_send_rate_limit_toast);
                        break;
                    case 4:
                        ToastUtil.showToast(hostContext, R.string.warning_send_timeout_toast);
                        break;
                    case 6:
                        ToastUtil.showToast(hostContext, errorMessage);
                        break;
                    case 7:
                        // On this page the daily limit has a toast of its own, separate from the
                        // rate-limit toast.
                        ToastUtil.showToast(hostContext, R.string.toast2);
                        break;
                    case 8:
                        // The captcha screen receives the address and the parsed captcha data; the
                        // other arguments are fixed for this email flow.
                        CaptchaActivity.launch(hostContext, "", email, false, "", captchaResponse, 2);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
