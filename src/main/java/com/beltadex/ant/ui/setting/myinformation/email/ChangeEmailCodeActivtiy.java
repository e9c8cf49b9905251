/*
 * Screen in the change-email flow that has the server send a verification code for the current
 * address, collects the code the user types, then submits the new address together with that code.
 * On creation it reads both addresses from the launching intent and requests a code at once. The
 * send button can request another code, but a fast-double-click check filters repeated taps. The
 * submit button is enabled only while the code view reports a complete code, which is kept in a
 * field for the submit task. Both server calls run as AsyncTasks on the thread pool, turn each
 * exception into an integer result and map that result to a toast in onPostExecute. On success the
 * stored email is updated, the success screen opens, and this screen and the two earlier ones are
 * finished.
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

public class ChangeEmailCodeActivtiy extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    private SendVertifyCodeView sendCodeView;
    private VerificationCodeView codeView;
    private TextView newEmailView;
    private TextView submitView;
    /**
     * Current address, read from the "bundle_email" extra; the send-code request targets this
     * address, not the new one.
     */
    private String oldEmail;
    /**
     * Address sent to changeEmail; read from the "bundle_new_email" extra and may be null if the
     * extra is absent.
     */
    private String newEmail;
    /**
     * Set only by onCodeComplete. It keeps its last value after onCodeIncomplete, but the submit
     * button is disabled then, so it is never submitted in that state.
     */
    private String code;
    /**
     * Created in loadIntentData before the first sendVerifyCode call, so both background tasks
     * rely on initViews and loadIntentData running first.
     */
    private SignalServiceAccountManager accountManager;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        // Kept so the anonymous AsyncTasks and listeners can reach the activity for dialogs,
        // toasts and navigation.
        this.context = this;
        setContentView(R.layout.activity_change_email_code);
        // initViews must come first because loadIntentData writes newEmailView and starts a
        // request whose result calls sendCodeView.reset().
        initViews();
        loadIntentData();
    }

    private void initViews() {
        sendCodeView = (SendVertifyCodeView) findViewById(R.id.userProfile_change_sendcode);
        codeView = (VerificationCodeView) findViewById(R.id.userPofile_change_code_view);
        newEmailView = (TextView) findViewById(R.id.user_change_email_tips);
        submitView = (TextView) findViewById(R.id.conform_change_email);
        submitView.setOnClickListener(this);
        // Stays disabled until the code view reports a complete code.
        submitView.setEnabled(false);
        sendCodeView.reset();
        sendCodeView.reset();
        sendCodeView.setOnSendClickListener(() -> onSendCodeClicked());

        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeIncomplete() {
                // Re-disables submit whenever the code is edited back to an incomplete state.
                submitView.setEnabled(false);
            }

            @Override
            public void onCodeComplete(String res) {
                code = res;
                submitView.setEnabled(true);
            }
        });
    }


    private void loadIntentData() {
        accountManager = AccountManagerFactory.create(this);
        oldEmail = getIntent().getStringExtra("bundle_email");
        newEmail = getIntent().getStringExtra("bundle_new_email");
        // A null or empty new address leaves the layout's default text in place.
        if (!TextUtils.isEmpty(newEmail)) {
            newEmailView.setText(newEmail);
        }
        // A code is requested automatically as soon as the screen opens, with no tap from the
        // user.
        sendVerifyCode();
    }
    @SuppressLint("StaticFieldLeak")
    private void sendVerifyCode() {
        // Dismissed in onPostExecute on every outcome, success or failure.
        ProgressDialogUtil.show(context);
        new AsyncTask<Void, Void, Integer>() {
            // Written on the background thread only for a ServiceErrorException and read in
            // onPostExecute for result 6.
            String errorMessage = "";

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // Only the "email" type and oldEmail vary here; the other two arguments are
                    // fixed.
                    accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("email", oldEmail, "", 0));
                } catch (ServiceErrorException e) {
                    // The server's message is put into the get_userInfo_fail format string and
                    // shown as is.
                    errorMessage = String.format(getString(R.string.get_userInfo_fail), e.getMessage());
                    return 6;
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return 5;
                } catch (EmailExistException e) {
                    e.printStackTrace();
                    return 4;
                } catch (RateLimitException e) {
                    return 3;
                } catch (NonSuccessfulResponseCodeException e) {
                    // A response exception whose message is exactly "890" gets its own result, 7.
                    // Any other message, including null, falls through to the generic result 2.
                    if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().equals("890")) {
                        return 7;
                    }
                    e.printStackTrace();
                    return 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure is treated like a network error, sharing result 2 with the
                    // branch above.
                    return 2;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                // Results 2 to 7 each show a toast and leave the send view untouched. Only a
                // successful send (1) reaches the else branch and resets sendCodeView.
                if (integer == 2) {
                    ToastUtil.showToast(context, R.string.network_error_retry_later);
                } else if (integer == 3) {
                    ToastUtil.showToast(context, R.string.operate_frequency);
                } else if (integer == 4) {
                    // EmailExistException on the send step is mapped to the
                    // the_current_email_not_exist string.
                    ToastUtil.showToast(context, R.string.the_current_email_not_exist);
                } else if (integer == 5) {
                    ToastUtil.showToast(context, R.string.time_out);
                } else if (integer == 6) {
                    ToastUtil.showToast(context, errorMessage);
                } else if (integer == 7) {
                    ToastUtil.showToast(context, R.string.not_victory);
                } else {
                    sendCodeView.reset();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 发送验证码
     */
    private void onSendCodeClicked() {
        // Taps that come inside the fast-double-click window are dropped, so one tap sends at most
        // one request.
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }
        sendVerifyCode();
    }

    @SuppressLint("StaticFieldLeak")
    private void submitNewEmail() {
        ProgressDialogUtil.show(context);
        new AsyncTask<Void, Void, Pair<Integer, User>>() {

            String errorMessage = "";

            @Override
            protected Pair<Integer, User> doInBackground(Void... voids) {
                try {
                    // Uses the new address and the code captured by the code view. The returned
                    // User supplies the email saved on success.
                    User user = accountManager.changeEmail(newEmail, code);
                    return new Pair<>(1, user);
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.get_userInfo_fail), e.getMessage());
                    return new Pair<>(7, null);
                } catch (TimeOutException e) {
                    return new Pair<>(6, null);
                } catch (EmailExistException e) {
                    return new Pair<>(2, null);
                } catch (RateLimitException e) {
                    return new Pair<>(3, null);
                } catch (AuthorizationFailedException e) {
                    e.printStackTrace();
                    return new Pair<>(4, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Pair<>(5, null);
                }
            }

            @Override
            protected void onPostExecute(Pair<Integer, User> pair) {
                ProgressDialogUtil.dismiss();
                super.onPostExecute(pair);
                // These result numbers differ from sendVerifyCode's. For example, 2 here means the
                // email is already in use, while there it means a generic failure.
                switch (pair.first) {
                    case 1:
                        User user = pair.second;
                        // The saved preference comes from the server's User, not from the local
                        // newEmail field.
                        PreferenceUtil.setEmail(context, user.getEmail());
                        // The success screen is started before finishing, so it receives the old
                        // and new addresses through its own extras.
                        ChangeEmailSuccessActivity.start(context, oldEmail, newEmail);
                        ChangeEmailCodeActivtiy.this.finish();
                        // FinishActivityManager is asked to close the earlier screens of this flow
                        // by class.
                        FinishActivityManager.getInstance().finishActivity(ChangeEmailActivity.class);
                        FinishActivityManager.getInstance().finishActivity(ChangeEmailRemindActivity.class);
                        break;
                    case 2: //邮箱被使用
                        ToastUtil.showToast(context, R.string.email_used);
                        break;
                    case 3: //操作频繁
                        ToastUtil.showToast(context, R.string.operate_frequency);
                        break;
                    case 4://授权
                        ToastUtil.showToast(context, R.string.user_auth_failed);
                        break;
                    case 5:
                        ToastUtil.showToast(context, R.string.network_error_retry_later);
                        break;
                    case 6:
                        ToastUtil.showToast(context, R.string.time_out);
                        break;
                    case 7:
                        ToastUtil.showToast(context, errorMessage);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static void start(Context context, String oldEmail, String newEmail) {
        Intent intent = new Intent(context, ChangeEmailCodeActivtiy.class);
        // These extra keys must match the ones read in loadIntentData.
        intent.putExtra("bundle_email", oldEmail);
        intent.putExtra("bundle_new_email", newEmail);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the submit button uses this listener. With an empty code nothing is sent, even
        // though the click passed the debounce.
        if (view.getId() == R.id.conform_change_email) {
            if (DensityUtil2.isFastDoubleClick()) {
                return;
            }
            if (!TextUtils.isEmpty(code)) {
                submitNewEmail();
            }
        }
    }
}
