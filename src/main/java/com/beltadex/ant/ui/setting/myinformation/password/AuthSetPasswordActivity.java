/*
 * Lets the user set a first password or change an existing one, using a code passed in by the
 * caller. start puts that code in the Intent. onCreate binds the views, then initData reads the
 * code and the stored has-password flag and creates the account manager. Two text watchers keep
 * password and confirmPassword current and recheck the submit button. On submit, a first password
 * is sent at once, while a change first runs an account check that may ask whether to sign out
 * every other device; submitPassword then calls the server off the main thread and, on success,
 * records the flag and closes the earlier verification screens.
 */
package com.beltadex.ant.ui.setting.myinformation.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.util.FinishActivityManager;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.push.AccountManagerFactory;
import app.common.core.loading.LoadingDialog;
import app.common.core.ui.check.AccountCheckUtil;
import app.common.core.ui.widget.dialog.TipDialog;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import common.app.core.util.PasswordEncoder;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.PasswordSameException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

public class AuthSetPasswordActivity
        extends PassphraseRequiredActionBarActivity
        implements View.OnClickListener {

    /**
     * Intent extra key that start writes and initData reads; both must use the same key or the
     * code arrives as null.
     */
    private static final String BUNDLE_CODE = "bundle_code";

    /**
     * Set to this in onCreate and used for toasts, preferences and navigation, including from the
     * AsyncTask callbacks.
     */
    public Context context ;
    public ImmersiveTitleBar titleBar;
    public EditText passwordInput;
    public EditText confirmInput;
    public TextView tipText;
    public TextView submitButton;

    /**
     * Read from the Intent in initData and sent unchanged with the new password to setPassword.
     */
    public String code;
    /**
     * Latest text of each input, written by the text watchers; null until the user first types,
     * which updateSubmitState guards against with TextUtils.isEmpty.
     */
    public String password;
    public String confirmPassword;

    /**
     * Read once from preferences in initData. It chooses the title and tip wording, decides
     * whether onClick runs the account check, and is passed on to the success screen.
     */
    public boolean hasPassword;

    public SignalServiceAccountManager accountManager;

    public static void start(Context context, String code) {
        Intent intent = new Intent(context, AuthSetPasswordActivity.class);
        intent.putExtra(BUNDLE_CODE, code);
        context.startActivity(intent);
    }

    /**
     * initViews must run before initData, because initData writes into titleBar and tipText.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        context = this;
        setContentView(R.layout.authentication_set_pass_layout);

        initViews();
        initData();
    }

    public final void initViews() {
        titleBar = findViewById(R.id.title_bar);
        passwordInput = findViewById(R.id.password_input);
        confirmInput = findViewById(R.id.confirm_input);
        tipText = findViewById(R.id.tip_text);
        submitButton = findViewById(R.id.submit_button);

        submitButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                password = s.toString();
                updateSubmitState();
            }
        });

        confirmInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                confirmPassword = s.toString();
                updateSubmitState();
            }
        });
    }

    public final void initData() {
        accountManager = AccountManagerFactory.createManager(context);
        code = getIntent().getStringExtra(BUNDLE_CODE);
        hasPassword = PreferenceUtil.isSettingPwd(context);
        titleBar.setTitle(hasPassword ? R.string.activity_change_update_password_title : R.string.activity_change_set_password_title);
        tipText.setText(hasPassword ? R.string.activity_change_update_password_title : R.string.activity_change_set_password_title);
    }

    /**
     * Enabled only when both fields hold at least six characters and have equal lengths. For
     * example, "abc123" and "abc124" enable the button, but "abc1234" and "abc123" do not; equal
     * text is checked later in onClick.
     */
    public final void updateSubmitState() {
        submitButton.setEnabled(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword) &&
                password.length() >= 6 && confirmPassword.length() >= 6 && password.length() == confirmPassword.length());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.submit_button) {
            // Equal lengths do not mean equal text, so a mismatch is caught here with a toast and
            // nothing is sent.
            if (!password.equals(confirmPassword)) {
                ToastUtil.showToast(context, R.string.password_confirm_hint);
                return;
            }
            if (hasPassword) {
                // Changing an existing password goes through the account check. Setting a first
                // password skips it and always submits with kickAllDevices false.
                AccountCheckUtil.checkAccountLimit(this, checkResult -> onAccountCheckResult(checkResult));
            } else {
                submitPassword(false);
            }
        }
    }

    /**
     * Only a result of 1 shows the confirmation dialog. Confirming submits with kickAllDevices
     * true, and cancelling sends nothing. Any other result submits with false.
     */
    private void onAccountCheckResult(int checkResult) {
        if (checkResult == 1) {
            new TipDialog(AuthSetPasswordActivity.this)
                    .setTitle(getResources().getString(R.string.enter_information_of_change))
                    .setContent(getResources().getString(R.string.confirm_information_of_change))
                    .setConfirmText(getResources().getString(R.string.confirm))
                    .setCancelText(getResources().getString(R.string.cancel))
                    .setCancelTextColor(ThemeColors.getInstance().getColor(R.color.common_content_second_color))
                    .show(new TipDialog.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            submitPassword(true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            submitPassword(false);
        }
    }

    /**
     * Shows the loading dialog and runs the server calls on the thread pool. The outcome is mapped
     * to a local int that onPostExecute turns into navigation or a toast.
     */
    @SuppressLint("StaticFieldLeak")
    public final void submitPassword(final boolean kickAllDevices){
        LoadingDialog.show(this);
        new AsyncTask<Void, Void, Integer>() {

            private static final int SUCCESS = 1;
            private static final int NETWORK_ERROR = 2;
            private static final int OTHER_ERROR = 3;
            private static final int TIME_OUT = 4;
            private static final int SAME_PASS = 5;
            private static final int SERVER_ERROR = 6;

            // Filled only for ServiceErrorException and read by onPostExecute for SERVER_ERROR.
            public String errorMessage = "";

            @Override
            public Integer doInBackground(Void... params) {
                try {
                    // Runs before setPassword. If it throws PasswordSameException, setPassword is
                    // never reached and SAME_PASS is returned.
                    accountManager.checkAccountSame(null, null, PasswordEncoder.encode(password), PreferenceUtil.getLocalNumber(AuthSetPasswordActivity.this));

                    // The password is encoded again here and sent together with the caller's code
                    // and the device sign-out choice.
                    accountManager.setPassword(PasswordEncoder.encode(password),code,kickAllDevices);
                    return SUCCESS;
                } catch(PasswordSameException e) {
                    e.printStackTrace();
                    return SAME_PASS;
                }catch(TimeOutException e){
                    e.printStackTrace();
                    return TIME_OUT;
                }catch(AuthorizationFailedException e){
                    e.printStackTrace();
                    return NETWORK_ERROR;
                }catch (ServiceErrorException e){
                    // The server message is inserted into the localized server_error template for
                    // the toast.
                    errorMessage = String.format(AuthSetPasswordActivity.this.getString(R.string.server_error), e.getMessage());
                    return SERVER_ERROR;
                }catch (Exception e) {
                    e.printStackTrace();
                    return OTHER_ERROR;
                }
            }

            @Override
            public void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Dismissed before the switch, so the loading dialog closes on every outcome.
                LoadingDialog.dismiss();

                switch (result) {
                    case SUCCESS:
                        // On success the success screen gets both flags, and the has-password flag
                        // is stored so the next visit shows change wording. The three verification
                        // screens and this activity are then finished.
                        AuthSetPasswordSuccessActivity.start(context, hasPassword, kickAllDevices);
                        PreferenceUtil.setSettingPwd(context, true);
                        FinishActivityManager.getInstance().finishActivity(AuthPhoneCodeActivity.class);
                        FinishActivityManager.getInstance().finishActivity(AuthEmailCodeActivity.class);
                        FinishActivityManager.getInstance().finishActivity(AuthenticationActivity.class);
                        AuthSetPasswordActivity.this.finish();
                        break;
                    case NETWORK_ERROR:
                        ToastUtil.showToast(context, R.string.network_error);
                        break;
                    case OTHER_ERROR:
                        ToastUtil.showToast(context, R.string.please_check_your_network);
                        break;
                    case TIME_OUT:
                        ToastUtil.showToast(context, R.string.netword_time_out);
                        break;
                    case SAME_PASS:
                        ToastUtil.showToast(context, R.string.setting_update_pass_same);
                        break;
                    case SERVER_ERROR:
                        ToastUtil.showToast(context, errorMessage);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
