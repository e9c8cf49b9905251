/*
 * Lets a newly registered user choose a login password, then starts the user session. onCreate
 * first checks the stored password flag; if it is set, the session starts and the screen finishes
 * at once. Otherwise one shared watcher enables submit once both fields hold at least six trimmed
 * characters. A click checks the format and that both entries match, then setPassword sends the
 * encoded password on a background pool. Success, or an AlreadySetPasswordException, stores the
 * flag and starts the session; any other outcome shows a toast and leaves the form open.
 */
package com.beltadex.ant.login.login.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.EmailFormatter;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;

import common.app.core.util.PasswordEncoder;
import org.whispersystems.signalservice.api.push.exceptions.AlreadySetPasswordException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

/**
 * Last step of a registration, after the profile (EditProfileActivity's next button): an account
 * registered with a code has no login password yet, and the user sets one here; then the user
 * session starts (ApplicationContext.initUserSession). An account that has a password already
 * goes straight on.
 */
public class RegisterPhoneSetPswActivity extends BaseActionBarActivity {

    private EditText passwordEdit;
    private EditText confirmEdit;
    /**
     * A TextView used as the button; the watcher drives its enabled state.
     */
    private TextView submitButton;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, RegisterPhoneSetPswActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that the home screen, which finishes all registered screens, closes it.
        ApplicationContext.getInstance().registerActivity(this);
        // This is the same flag onPostExecute sets, so an account that already has a password
        // skips the form.
        if (PreferenceUtil.isSettingPwd(this)) {
            ApplicationContext.initUserSession();
            finish();
            return;
        }
        setContentView(R.layout.activity_register_phone_set_psw);

        passwordEdit = findViewById(R.id.password_input);
        confirmEdit  = findViewById(R.id.confirm_input);
        submitButton = findViewById(R.id.submit);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        // One watcher serves both fields, so editing either one re-checks the pair; until the
        // first edit, the button's state comes from the layout.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Only length is checked here, e.g. "abc12" (5 characters) keeps submit off;
                // format and match are checked on click.
                submitButton.setEnabled(password().length() >= 6 && confirmation().length() >= 6);
            }
        };
        passwordEdit.addTextChangedListener(watcher);
        confirmEdit.addTextChangedListener(watcher);
        submitButton.setOnClickListener(v -> {
            // The tap is ignored when isFastDoubleClick returns true, so no second request is
            // started.
            if (DensityUtil2.isFastDoubleClick()) return;
            if (!EmailFormatter.isValidPassword(password())) {
                ToastUtil.showToast(this, R.string.password_limit_tip);
            } else if (!password().equals(confirmation())) {
                ToastUtil.showToast(this, R.string.password_not_same);
            } else {
                setPassword(password());
            }
        });
    }

    /**
     * Trimmed, so leading and trailing spaces never reach the encoded password.
     */
    private String password() {
        return passwordEdit.getText().toString().trim();
    }

    private String confirmation() {
        return confirmEdit.getText().toString().trim();
    }

    /**
     * Results: 1 set (or the account had one already), 2 other failure, 4 timeout, 6 server error
     * with a text.
     */
    @SuppressLint("StaticFieldLeak")
    private void setPassword(String password) {
        ProgressDialogUtil.show(this, false);
        // Captured so the anonymous task can use the activity as a Context for the account
        // manager, the preferences and the toasts.
        final Context context = this;
        new AsyncTask<Void, Void, Integer>() {
            private String errorMessage = "";

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // A first login password needs no code; the account proves itself by its credentials.
                    AccountManagerFactory.createAccountManager(context).setPassword(PasswordEncoder.encode(password), null, false);
                    return 1;
                } catch (AlreadySetPasswordException e) {
                    // The server already holding a password counts as success, so the flag is
                    // stored and the session starts as for a new password.
                    return 1;
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.reg_service_error), e.getMessage());
                    return 6;
                } catch (TimeOutException e) {
                    return 4;
                } catch (IOException e) {
                    // Any other I/O failure gives the generic failure toast.
                    return 2;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                switch (result) {
                    case 1:
                        // Written before the session starts, so a later onCreate of this screen
                        // takes the early exit.
                        PreferenceUtil.setSettingPwd(context, true);
                        ApplicationContext.initUserSession();
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.set_login_password_failed);
                        break;
                    case 4:
                        ToastUtil.showToast(context, R.string.network_timeout);
                        break;
                    case 6:
                        ToastUtil.showToast(context, errorMessage);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
