/*
 * Collects a new two-step verification password typed twice and submits it according to the type
 * extra chosen by one of the three start methods. onCreate reads the extras into fields and builds
 * the views; the two text watchers keep newPassword and confirmPassword current and gate the
 * confirm button; onClickConfirm runs the server calls on a background task. Every submission
 * first checks the new password with checkPasswordSame, then modify changes it using the old
 * password, forget resets it with the email or mobile plus code, and enable makes no further call.
 * The background task returns an integer code that onPostExecute turns into toasts or navigation.
 */
package com.beltadex.ant.ui.setting.settings.twostepverify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.events.TwoStepVerifyPasswordEvent;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.util.FinishActivityManager;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.DensityUtil2;
import common.app.core.util.PasswordEncoder;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.PasswordSameException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordWrongException;

/**
 * 输入新密码界面，前面是用户设置，修改，忘记密码时需要经过的旧密码
 * */
public class SetTwoStepVerifyPasswordActivity extends BaseActionBarActivity {

    public static final String TAG = SetTwoStepVerifyPasswordActivity.class.getSimpleName();

    /**
     * INTENT_EXTRA_TYPE：用来表示具体是哪一个操作，打开该界面
     * 1.从设置两步验证界面点击设置两步验证，进来的
     * 2.从修改两步验证界面，点击修改密码，进来的
     * 3.从两步验证输入密码界面，点击忘记密码，进来的
     * */
    private static final String INTENT_EXTRA_TYPE= "two_step_verify_password_type";
    /**
     * Read in onCreate as oldPassword; only the TYPE_MODIFY branch of the confirm task sends it,
     * encoded, to changePassword.
     */
    private static final String INTENT_EXTRA_PASSWORD = "old_password";
    /**
     * These three extras are filled by startWithContact and used only in the TYPE_FORGET branch,
     * where a non-empty email is chosen over mobile and code is sent with either.
     */
    private static final String INTENT_EXTRA_MOBILE = "mobile";
    private static final String INTENT_EXTRA_EMAIL = "email";
    private static final String INTENT_EXTRA_CODE = "code";

    /**
     * Compared against the type extra in initViews and the confirm task; a missing extra reads as
     * 0, which matches none of them, so no title is set and a successful check leads to no action.
     */
    private static final int TYPE_ENABLE = 110;
    private static final int TYPE_FORGET = 112;
    private static final int TYPE_MODIFY = 119;

    /**
     * Local result codes passed from doInBackground to onPostExecute; they never leave this class,
     * so only their being distinct matters.
     */
    private static final int SUCCEED = 1;
    private static final int NETWORK_ERROR = 2;
    private static final int RATE_LIMIT = 3;
    private static final int RESPONSE_TIME_OUT = 4;
    private static final int AUTHORIZATION_FAILED = 5;
    private static final int PASSWORD_WRONG = 6;
    private static final int SERVICE_ERROR = 7;
    private static final int TWO_STEP_VERIFY_WRONG = 8;

    public EditText secondPasswordInput;
    public EditText firstPasswordInput;
    public TextView hintText;
    public TextView confirmButton;

    public ImmersiveTitleBar titleBar;

    /**
     * Copied from the intent once in onCreate and read later from the background task, so every
     * request uses the values the screen was started with.
     */
    public int type;
    /**
     * Trimmed text of the two inputs, kept by the watchers; null until the first edit, which
     * TextUtils.isEmpty treats as empty.
     */
    public String newPassword;
    public String confirmPassword;
    public String code;
    public String oldPassword;
    public String mobile;
    public String email;

    /**
     * Created once in onCreate and shared by every confirm task.
     */
    public SignalServiceAccountManager accountManager;

    /**
     * @param type
     *        表示具体是哪一个操作，打开该界面
     * */
    public static void startWithType(Context context, int type) {
        // Carries only the type, so oldPassword, mobile, email and code are null in the opened
        // screen; the TYPE_ENABLE path sends none of them.
        Intent intent = new Intent(context, SetTwoStepVerifyPasswordActivity.class);
        intent.putExtra(INTENT_EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * 修改两步验证密码跳转
     * */
    public static void startWithOldPassword(Context context, int type, String oldPassword) {
        // Used for TYPE_MODIFY, whose confirm task passes oldPassword through
        // PasswordEncoder.encode before changePassword.
        Intent intent = new Intent(context, SetTwoStepVerifyPasswordActivity.class);
        intent.putExtra(INTENT_EXTRA_TYPE, type);
        intent.putExtra(INTENT_EXTRA_PASSWORD, oldPassword);
        context.startActivity(intent);
    }
    public static void startWithContact(Context context, int type, String email, String mobile, String code) {
        // Used for TYPE_FORGET; whichever of email and mobile is non-empty is sent with code,
        // email first when both are.
        Intent intent = new Intent(context, SetTwoStepVerifyPasswordActivity.class);
        intent.putExtra(INTENT_EXTRA_TYPE, type);
        intent.putExtra(INTENT_EXTRA_MOBILE, mobile);
        intent.putExtra(INTENT_EXTRA_EMAIL, email);
        intent.putExtra(INTENT_EXTRA_CODE, code);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with FinishActivityManager, which the wrong-password and success
        // branches use to close screens.
        FinishActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.set_two_step_verify_password_activity);
        accountManager = AccountManagerFactory.createManager(this);
        type = getIntent().getIntExtra(INTENT_EXTRA_TYPE, 0);
        code = getIntent().getStringExtra(INTENT_EXTRA_CODE);
        oldPassword = getIntent().getStringExtra(INTENT_EXTRA_PASSWORD);
        mobile = getIntent().getStringExtra(INTENT_EXTRA_MOBILE);
        email = getIntent().getStringExtra(INTENT_EXTRA_EMAIL);
        // Runs after type is read, because initViews picks the title from it, and before
        // addPasswordWatchers, which attaches to the inputs initViews looks up.
        initViews();
        addPasswordWatchers();
    }

    public final void addPasswordWatchers() {
        firstPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Trimmed, so leading and trailing spaces neither count toward the length rule nor
                // reach the server.
                newPassword = s.toString().trim();
                updateConfirmButtonState();
            }
        });
        secondPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                confirmPassword = s.toString().trim();
                updateConfirmButtonState();
            }
        });
    }

    public final void updateConfirmButtonState() {
        // Enables only when both fields hold at least 6 characters and have the same length;
        // content is not compared here. Example: "abc123" and "abc124" enable the button and are
        // rejected later by the equals check in onClickConfirm, while "abc12" twice keeps it
        // disabled.
        boolean enable = !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword) && newPassword.length() >= 6 && confirmPassword.length() >= 6 && newPassword.length() == confirmPassword.length();
        confirmButton.setEnabled(enable);
    }

    public final void initViews() {
        secondPasswordInput = findViewById(R.id.second_password_input);
        firstPasswordInput = findViewById(R.id.first_password_input);
        hintText = findViewById(R.id.hint_text);
        confirmButton = findViewById(R.id.confirm_button);
        titleBar = findViewById(R.id.view_title_action);

        switch (type) {
            case TYPE_ENABLE: //输入新密码(首次设置)
                titleBar.setTitle(R.string.two_step_verification);
                break;
            case TYPE_MODIFY: //输入新密码(修改)
                titleBar.setTitle(R.string.two_step_change_password);
                break;
            case TYPE_FORGET: //输入新密码
                titleBar.setTitle(R.string.two_step_new_password);
                break;
        }

    }

    @SuppressLint("StaticFieldLeak")
    public void onClickConfirm(View view) {
        // Returns early when DensityUtil2.isFastDoubleClick reports a repeated tap, so one intent
        // does not start two background tasks.
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }
        // Relies on newPassword being non-null, which holds once updateConfirmButtonState has
        // enabled the button; a length match alone does not mean equal content, so this is the
        // actual comparison.
        if (! newPassword.equals(confirmPassword)) {
            ToastUtil.showToast(this, R.string.two_step_passwords_differ);
            return;
        }
        new AsyncTask<Void, Void, Integer>() {

            // Written on the background thread only in the ServiceErrorException branch and read
            // in onPostExecute for SERVICE_ERROR.
            public String errorMessage = "";

            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // Runs for every type and before any change, so a rejection here stops the
                    // task before changePassword or the reset is sent; every password in this task
                    // goes through PasswordEncoder.encode and the local number accompanies the
                    // check.
                    accountManager.checkPasswordSame(PasswordEncoder.encode(newPassword), PreferenceUtil.getLocalNumber(SetTwoStepVerifyPasswordActivity.this));   //检测新密码是否与旧密码一致
                    if (type == TYPE_MODIFY) {   //如果是修改两步验证
                        accountManager.changePassword(PasswordEncoder.encode(oldPassword), PasswordEncoder.encode(newPassword)); //走修改两步验证的接口
                    } else if (type == TYPE_FORGET) {
                        // If both email and mobile are empty, no reset call is made and the task
                        // still returns SUCCEED.
                        if (!TextUtils.isEmpty(email)) {
                            accountManager.resetTwoStepVerifyPassword(null, email, code,PasswordEncoder.encode(newPassword),PreferenceUtil.getLocalNumber(SetTwoStepVerifyPasswordActivity.this));
                        } else if (!TextUtils.isEmpty(mobile)) {
                            accountManager.resetTwoStepVerifyPassword(mobile, null, code,PasswordEncoder.encode(newPassword),PreferenceUtil.getLocalNumber(SetTwoStepVerifyPasswordActivity.this));
                        }
                    }
                } catch (TwoStepVerifyPasswordWrongException e) {
                    //两步验证密码错误
                    return TWO_STEP_VERIFY_WRONG;
                } catch (ServiceErrorException e) {
                    // The server's message is formatted into the server_error_s string here, on
                    // the background thread, for onPostExecute to show.
                    errorMessage = String.format(getString(R.string.server_error_s),e.getMessage());
                    return SERVICE_ERROR;
                } catch (PasswordSameException e) {
                    // PasswordSameException maps to PASSWORD_WRONG, which shows the same-password
                    // toast.
                    return PASSWORD_WRONG;
                } catch (AuthorizationFailedException e) {
                    return AUTHORIZATION_FAILED;
                } catch (TimeOutException e) {
                    return RESPONSE_TIME_OUT;
                } catch (RateLimitException e) {
                    return RATE_LIMIT;
                } catch (IOException e) {
                    // Checked last, so it only receives IOExceptions that none of the clauses
                    // above matched.
                    return NETWORK_ERROR;
                }
                return SUCCEED;
            }

            @Override
            public void onPostExecute(Integer result) {
                // Only TWO_STEP_VERIFY_WRONG and the forget and modify successes close screens;
                // every other failure leaves this one open so the user can edit and retry.
                switch (result) {
                    case TWO_STEP_VERIFY_WRONG:
                        // Closes the OpenTwoStepVerifyActivity instance registered with
                        // FinishActivityManager and then this screen.
                        ToastUtil.showToast(SetTwoStepVerifyPasswordActivity.this, R.string.two_step_old_password_wrong);
                        //两步验证密码错误，跳转到输入密码界面
                        FinishActivityManager.getInstance().finishActivity(OpenTwoStepVerifyActivity.class);
                        finish();
                        break;
                    case NETWORK_ERROR:
                        ToastUtil.showToast(SetTwoStepVerifyPasswordActivity.this, R.string.request_failed);
                        break;
                    case PASSWORD_WRONG:
                        ToastUtil.showToast(SetTwoStepVerifyPasswordActivity.this, R.string.two_step_password_same);
                        break;
                    case AUTHORIZATION_FAILED:
                        // For forget, an authorization failure gets its own reset-not-allowed
                        // message; the other types fall back to the generic failure text.
                        if (type == TYPE_FORGET) {
                            ToastUtil.showToast(SetTwoStepVerifyPasswordActivity.this, R.string.two_step_reset_not_allowed);
                        } else {
                            ToastUtil.showToast(SetTwoStepVerifyPasswordActivity.this, R.string.request_failed);
                        }
                        break;
                    case SUCCEED:
                        switch (type) {
                            case TYPE_ENABLE:    //设置两步验证成功
                                // Passes the plain new password on to the next step; in this task
                                // no call besides checkPasswordSame has been made for the enable
                                // type.
                                TwoStepVerifyEmailAndPhoneActivity.start(SetTwoStepVerifyPasswordActivity.this, newPassword);
                                EventBusUtils.post(new TwoStepVerifyPasswordEvent(confirmPassword));  //通知更新到设置界面，TYPE_ENABLE
                                break;
                            case TYPE_FORGET:
                                ToastUtil.showToast(SetTwoStepVerifyPasswordActivity.this, R.string.two_step_password_reset);
                                FinishActivityManager.getInstance().finishActivities(1);
                                break;
                            case TYPE_MODIFY:     //修改两步验证成功
                                // The event carries confirmPassword, equal to newPassword here
                                // because onClickConfirm only starts the task when the two match.
                                EventBusUtils.post(new TwoStepVerifyPasswordEvent(confirmPassword));     //通知更新到设置界面，TYPE_MODIFY
                                ToastUtil.showToast(SetTwoStepVerifyPasswordActivity.this, R.string.two_step_password_changed);
                                FinishActivityManager.getInstance().finishActivities(1);
                                break;
                        }
                        break;
                    case RATE_LIMIT:
                        ToastUtil.showToast(SetTwoStepVerifyPasswordActivity.this, R.string.operation_too_frequent);
                        break;
                    case RESPONSE_TIME_OUT:
                        ToastUtil.showToast(SetTwoStepVerifyPasswordActivity.this, R.string.request_timeout);
                        break;
                    case SERVICE_ERROR:
                        ToastUtil.showToast(SetTwoStepVerifyPasswordActivity.this,errorMessage);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
