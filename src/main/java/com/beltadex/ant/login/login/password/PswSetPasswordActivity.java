/*
 * Runs the last step of password recovery: the user types a new password twice, and the app sends
 * it with the mobile number or email and the verification code carried in the launching Intent.
 * Text watchers keep the password fields current and enable the submit button. On submit, an
 * account-limit check runs first. A limit result shows a dialog whose confirm path sends the
 * password with kickAllDevice set to true; any other result sends it with false. An AsyncTask
 * makes the account-manager call off the main thread, turns each exception into a numeric result
 * code, and acts on that code back on the main thread.
 */
package com.beltadex.ant.login.login.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.util.FinishActivityManager;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import app.common.core.ui.check.AccountCheckUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import common.app.core.util.PasswordEncoder;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.PasswordSameException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

public class PswSetPasswordActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Intent extra keys, written only by the two static start helpers below and read back in
     * initData.
     */
    private static String EXTRA_MOBILE = "bundle_mobile";
    private static String EXTRA_EMAIL = "bundle_email";
    private static String EXTRA_CODE  = "bundle_code";

    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView submitView;

    /**
     * Trimmed copies of the two inputs, updated on every keystroke; both stay null until the user
     * types, which is why enableSubmitView checks isEmpty before calling length().
     */
    private String     password;
    private String     confirmPassword;
    private String     mobile;
    private String     email;
    private String     code;
    private Context    context;

    /**
     * Created once in initData and used only from the background task in setPassword.
     */
    private SignalServiceAccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext.getInstance().registerActivity(this);
        this.context = this;
        setContentView(R.layout.account_set_password_activity);

        bindViews();
        initData();
    }

    private void bindViews() {
        passwordEdit        = findViewById(R.id.psw_set_password_edit);
        confirmPasswordEdit = findViewById(R.id.psw_confirm_password_edit);
        submitView          = findViewById(R.id.psw_set_password_submit);

        submitView.setOnClickListener(this);

	    passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    super.onTextChanged(s, start, before, count);
			    // Trimming means leading and trailing spaces are not counted toward the
			    // six-character minimum or the equality check.
			    password = s.toString().trim();
			    enableSubmitView();
            }
	    }) ;

	    confirmPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    super.onTextChanged(s, start, before, count);
			    confirmPassword = s.toString().trim();
			    enableSubmitView();
		    }
	    }) ;
    }

    private void initData() {
        accountManager = AccountManagerFactory.createManager(context);
        // Each start helper puts only one of mobile or email, so the other extra comes back null
        // here.
        code           = getIntent().getStringExtra(EXTRA_CODE);
        email          = getIntent().getStringExtra(EXTRA_EMAIL);
        mobile         = getIntent().getStringExtra(EXTRA_MOBILE);
    }

    public static void startWithMobile(Context context, String mobile, String code) {
        Intent intent = new Intent(context, PswSetPasswordActivity.class);
        intent.putExtra(EXTRA_MOBILE, mobile);
        intent.putExtra(EXTRA_CODE, code);
        context.startActivity(intent);
    }
    public static void startWithEmail(Context context, String email, String code) {
        Intent intent = new Intent(context, PswSetPasswordActivity.class);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_CODE, code);
        context.startActivity(intent);
    }

	/**
	 * Enables submit only when both trimmed values are at least six characters and equal. For
	 * example, "abc123" and "abc123 " both trim to "abc123" (length 6) and enable it, while
	 * "abc12" (length 5) leaves it disabled.
	 */
	private void enableSubmitView() {
        submitView.setEnabled(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword) && password.length() >= 6 && confirmPassword.length() >= 6
                && password.equals(confirmPassword));
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.psw_set_password_submit) {
            // With neither mobile nor email present there is no account to target, so the click
            // does nothing.
            if(!TextUtils.isEmpty(mobile) || !TextUtils.isEmpty(email)) {
                // The callback's int is passed on as an error code; only the value 1 changes the
                // flow.
                AccountCheckUtil.checkAccountLimit(this, type -> {
                    onAccountChecked(type);
                });
            }
        }
    }

    /**
     * Code 1 puts the account-limit dialog in front of the request. Every other code sends the new
     * password straight away without kicking other devices.
     */
    private void onAccountChecked(int errorCode) {
	    if(errorCode == 1) {
            new ConfirmDialog(this)
                    .setTitleText(getResources().getString(R.string.AccountCheckUtil_the_number_of_account_that_can_be_registered_on_this_device_has_exceeded_three_and_cannot_create_a_new_account))
                    .setMessageText(getResources().getString(R.string.AccountCheckUtil_if_you_have_a_new_app_installed_or_a_locally_backed_up_package_please_log_in_to_the_app_you_are_currently_logged_in_to_and_remove_it_from_the_account_management_when_you_have_finished_removing_it_you_can_proceed_with_the_registration_again_))
                    .setConfirmText(getResources().getString(R.string.dialog_got_it))
                    .setCancelText(getResources().getString(R.string.app_love)).setCancelTextColor(ThemeColors.getInstance().getColor(R.color.c_dialog_negative_btn_color))
                    .show(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            // Only confirming the dialog continues, and it asks the server to kick
                            // all devices; cancelling sends nothing.
                            setPassword(true);
                        }
                    });
        } else {
	        setPassword(false);
        }
    }

    /**
     * kickAllDevice is passed to the server call and later to the success screen, which picks its
     * title from it.
     */
    @SuppressLint("StaticFieldLeak")
    private void setPassword(boolean kickAllDevice) {
        // The progress dialog is dismissed in onPostExecute whatever the result code.
        ProgressDialogUtil.show(this, false);
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task on the shared thread pool
        // instead of AsyncTask's default serial executor.
        new AsyncTask<Void, Void, Integer>() {
            // 6 表示 exception.getMessage()
            private String errorMessage = "";
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // The two checks are independent: if both mobile and email were set, both
                    // server calls would run in turn, and a failure in the first skips the second.
                    if (!TextUtils.isEmpty(mobile)) {
                        accountManager.setPasswordByMobile(mobile, PasswordEncoder.encode(password), code, kickAllDevice);
                    }
                    if(!TextUtils.isEmpty(email)) {
                        accountManager.setPasswordByEmail(email, PasswordEncoder.encode(password), code, kickAllDevice);
                    }
                    // Result codes: 1 means success, 2 an authorization failure, 3 any other
                    // exception, 4 a timeout, 5 a password equal to the old one, and 6 a service
                    // error.
                    return 1;

                } catch( ServiceErrorException exception) {
                    // The server's message is placed into a localized template so onPostExecute
                    // can show it as-is.
                    errorMessage = String.format(getString(R.string.VerifyPasswordFindPassword_server_busy_message_demo), exception.getMessage());
                    return 6;
                } catch (PasswordSameException exception) {
                    exception.printStackTrace();
                    return 5;
                }catch (AuthorizationFailedException e) {
                    // An authorization failure is reported to the user as a wrong verification
                    // code.
                    e.printStackTrace();
                    return 2;
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return 4;
                } catch (Exception e) {
                    // This catch-all must stay after the specific catches, or they would never be
                    // reached; everything else is shown as a network error.
                    e.printStackTrace();
                    return 3;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                ProgressDialogUtil.dismiss();
                // Each code from doInBackground has a branch here; only success leaves this
                // screen.
                switch (result) {
                    case 1:
                        // The success screen starts before this activity finishes, so the user
                        // lands on it rather than on whatever was below.
                        PswSetPasswordSuccessActivity.start(context, kickAllDevice);
	                    PreferenceUtil.setSettingPwd(context,  true);
                        finish();
                        // Closes the earlier recovery screens so Back from the success screen
                        // cannot return into the finished flow.
                        FinishActivityManager.getInstance().finishActivity(PswPhoneCodeActivity.class);
                        FinishActivityManager.getInstance().finishActivity(PswEmailCodeActivity.class);
                        FinishActivityManager.getInstance().finishActivity(PswSwitchActivity.class);
                        break;
                    case 3:
                        ToastUtil.showToast(context, R.string.PaymentsSignUpActivity_network_error);
                        break;
                    case 4:
                        ToastUtil.showToast(context, R.string.RegistrationActivity_were_not_able_to_detect_your_phone);
                        break;
                    case 5:
                        ToastUtil.showToast(context, R.string.modify_different_password);
                        break;
                    case 6:
                        ToastUtil.showToast(context, errorMessage);
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.RegistrationActivity_incorrect_verification_code);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
