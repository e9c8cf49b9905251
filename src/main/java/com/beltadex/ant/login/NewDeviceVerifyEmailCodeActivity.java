/*
 * Signs a user in on a device by confirming a code mailed to their email address. When the screen
 * opens it reads the email, phone number, password and user name passed in, builds an account
 * manager from the stored device key, and asks the server to send a code. Once the code view
 * reports all digits entered, Next runs performEmailLogin on a worker thread. That call registers
 * fresh keys and a new auth token and stores the returned profile in preferences. The numeric
 * result then picks the next screen or an error toast. The user field is written on the worker
 * thread and read back on the main thread in onPostExecute.
 */
package com.beltadex.ant.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.crypto.IdentityKeyUtil;
import com.beltadex.ant.crypto.PreKeyUtil;
import com.beltadex.ant.crypto.ProfileKeyUtil;
import com.beltadex.ant.crypto.SessionUtil;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.IdentityDatabase;
import com.beltadex.ant.jobs.GetNoticesJob;
import com.beltadex.ant.jobs.RetrieveProfileJob;
import com.beltadex.ant.login.login.EditProfileActivity;
import com.beltadex.ant.login.login.password.TwoStepVerifyActivity;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.view.SendVertifyCodeView;
import com.beltadex.ant.widget.VerificationCodeView;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import base.app.core.config.AppConfig;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DebugLog;
import lib.ant.core.util.DeviceInfoUtil;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyHelper;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.CannotLoginException;
import org.whispersystems.signalservice.api.push.exceptions.NeedTwoStepVerifyException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.push.exceptions.UserBannedException;
import org.whispersystems.signalservice.internal.push.AccountAttributes;
import org.whispersystems.signalservice.internal.push.LockedException;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;
import org.whispersystems.signalservice.internal.util.StaticCredentialsProvider;

/**
 * Fields are public and non-final so the anonymous AsyncTasks and listeners below can read and
 * write them without copies.
 */
public class NewDeviceVerifyEmailCodeActivity extends BaseActionBarActivity {
    public ImageView backButton;
    public TextView nextButton;
    public VerificationCodeView codeInputView;
    public TextView tipTextView;
    public Context context;
    /**
     * Created in onCreate with an empty first argument; performEmailLogin later gives its
     * credentials provider the user number and device id the server returns.
     */
    public SignalServiceAccountManager accountManager;
    public String password;
    public String email;
    public String phoneNumber;
    public SendVertifyCodeView sendCodeView;

    public String deviceKey;
    /**
     * Stays null until performEmailLogin generates a token; it is stored in preferences only if
     * every step of that call succeeds.
     */
    public String authToken = null;
    /**
     * Set by performEmailLogin, or by login from a NeedTwoStepVerifyException, on a background
     * thread. onPostExecute reads it only for result codes 1 and 7, which are exactly the paths
     * that assign it.
     */
    public User user;
    public String userName;
    /**
     * Receives only onCreate and onResume here.
     */
    public final ActivityLifecycleHelper lifecycleHelper                   = new ActivityLifecycleHelper();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleHelper.onCreate(this);
        context = this;
        setContentView(R.layout.login_input_email_code_activity);
        // Registering lets closeAllSetPasswordPages receive posted events; onDestroy unregisters
        // so the finished activity stops getting them.
        EventBus.getDefault().register(this);
        email = getIntent().getStringExtra("email");
        phoneNumber = getIntent().getStringExtra("phone_number");
        password = getIntent().getStringExtra("password");
        userName = getIntent().getStringExtra("user_name");
        // Registered with the application so finishAllActivities after a successful login also
        // closes this screen.
        ApplicationContext.getInstance().registerActivity(this);
        deviceKey = PreferenceUtil.getDeviceKey(this);
        // The device key read here is written back unchanged by performEmailLogin once login
        // succeeds.
        accountManager = AccountManagerFactory.createManager(context, "", deviceKey);
        // Views must be looked up before bindListeners attaches handlers to them, and before
        // sendVerifyCode, whose success path starts sendCodeView's countdown.
        bindViews();
        bindListeners();
        showEmail();
        // A code is requested as soon as the screen opens; the resend control calls the same
        // method again.
        sendVerifyCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the resend countdown that a successful send started.
        sendCodeView.stopCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume(this);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onResendClick() {
        sendVerifyCode();
    }

    private void onNextClick(View view) {
        // Guards against an empty code, for example a click that reaches this handler while the
        // button is enabled but no text has been entered.
        if (TextUtils.isEmpty(codeInputView.getInputTxt())) {
            ToastUtil.showToast(context,getResources().getString(R.string.please_input_verify_code));
            return;
        }
        login(email,password);
    }


    public final void bindViews() {
        backButton = findViewById(R.id.back_btn);
        sendCodeView = findViewById(R.id.send_verify_code_tv);
        // Resets the send view to its start state before any countdown has begun.
        sendCodeView.reset();
        tipTextView = findViewById(R.id.nickname_tip);
        codeInputView = findViewById(R.id.verifyCodeEdittext);
        nextButton = findViewById(R.id.nextBtn);
        // Next stays disabled until the code view fires onCodeComplete, and goes back to disabled
        // on onCodeIncomplete.
        nextButton.setEnabled(false);
    }

    public final void bindListeners() {
        backButton.setOnClickListener(view -> onBackClick(view));
        sendCodeView.setOnSendClickListener(() -> onResendClick());
        codeInputView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override public void onCodeIncomplete() {
                nextButton.setEnabled(false);
            }
            @Override public void onCodeComplete(String verifyCode) {
                nextButton.setEnabled(true);
            }
        });
        nextButton.setOnClickListener(view -> onNextClick(view));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeAllSetPasswordPages(String action) {
        if (TextUtils.equals("close_all_set_pasword_pages",action)){
            finish();
        }
    }

    /**
     * Runs on the login worker thread. Any server error surfaces as an exception that login turns
     * into a result code, so preferences written before the failing step stay written.
     */
    public final void performEmailLogin(@Nullable String email, String password) throws IOException {
        // A new registration id is generated and saved on every attempt, before the server
        // request, so a failed attempt still replaces the stored one.
        int registrationId = KeyHelper.generateRegistrationId(false);
        PreferenceUtil.setLocalRegistrationId(context, registrationId);

        // Existing sessions are archived before a new identity and prekeys are registered for this
        // account.
        SessionUtil.archiveAllSessions(context);

        // A 52-character random token is sent with the login attributes and, after success, saved
        // as the auth token.
        authToken = RandomStringUtil.randomString(52);
        // The cast requires the factory to have built the manager with a
        // StaticCredentialsProvider.
        StaticCredentialsProvider credentialsProvider = (StaticCredentialsProvider) accountManager.getProvider();
        // The entered code is trimmed, so surrounding spaces typed into the code view do not reach
        // the server.
        AccountAttributes accountAttributes =
                new AccountAttributes(authToken, registrationId, true, null, DeviceInfoUtil.getDeviceName(context), codeInputView.getInputTxt().trim(), password, userName);
        // Throws NeedTwoStepVerifyException, LockedException and the other exceptions that login
        // maps to result codes; none of the key or profile steps below run in that case.
        user = accountManager.requestUserEmailLogin(accountAttributes);
        // The provider gets a user only when a number came back, so the setPreKeys upload below
        // authenticates as the returned user and device.
        if (!TextUtils.isEmpty(user.getNumber())) {
            credentialsProvider.setUser(user.getNumber());
            credentialsProvider.setDeviceId(user.getDeviceId());
            accountManager.setProvider(credentialsProvider);
        }

        PreferenceUtil.setDeviceId(this, user.getDeviceId());
        ProfileKeyUtil.setProfileKey(this, user.getProfileKey());
        PreferenceUtil.setProfileName(this, user.getName());
        PreferenceUtil.setLocalNumber(this, user.getNumber());

        // The identity key pair is fetched locally; the prekeys and the signed prekey are
        // generated from it and uploaded together in one setPreKeys call.
        IdentityKeyPair identityKey = IdentityKeyUtil.getIdentityKeyPair(context);
        List<PreKeyRecord> preKeys = PreKeyUtil.generatePreKeys(context);
        SignedPreKeyRecord signedPreKey = PreKeyUtil.generateSignedPreKey(context, identityKey, true);

        accountManager.setPreKeys(identityKey.getPublicKey(), signedPreKey, preKeys);
        PreferenceUtil.setConfigDisabled(context, !AppConfig.getInstance().isPushSupported());

        // Reached only after the prekey upload succeeded, so a failure in that upload leaves
        // registration marked incomplete.
        PreferenceUtil.setRegistrationComplete(context, true);

        // Stores the account's own identity key as verified, keyed by the returned number.
        DatabaseFactory.getIdentityDatabase(context).saveIdentity(Address.fromSerialized(user.getNumber()), identityKey.getPublicKey(),
                IdentityDatabase.VerifiedStatus.VERIFIED, true, System.currentTimeMillis(), true);

        PreferenceUtil.setUnregistered(context, false);
        PreferenceUtil.setLocalNumber(context, user.getNumber());
        PreferenceUtil.setMobile(context, user.getMobile());
        PreferenceUtil.setCountryCode(context, user.getCountryCode());
        PreferenceUtil.setDeviceKey(context, deviceKey);
        PreferenceUtil.setAuthToken(context, authToken);
        // Online status is enabled only when the server setting equals 1; any other value disables
        // it.
        PreferenceUtil.setOnlineStatusEnabled(context, user.getOnlineStatusSetting() == 1);
        PreferenceUtil.setSignedPreKeyRegistered(context, true);
        PreferenceUtil.setNotificationsEnabled(context, true);
        PreferenceUtil.setNewDevice(context, false);
        PreferenceUtil.setSettingUsername(context, user.getSettingUsername());
        PreferenceUtil.setUserName(context, user.getUserName());
        PreferenceUtil.setEmail(context, user.getEmail());
        PreferenceUtil.setSettingPwd(context, user.isSettingPwd());
        PreferenceUtil.setQrcodeValidTime(context, user.getQrcodeValidTime());
        PreferenceUtil.setAutoDestructTime(context, user.getAutoDestructTime());
        PreferenceUtil.setDeviceIconSwitch(context, user.isDeviceIconSwitch());
        PreferenceUtil.setDeviceIconDisplay(context, user.isDeviceIconDisplay());
        // Expiry is saved as a string only when positive; for 0 or a negative value the earlier
        // stored value is kept.
        if (user.getAttachmentExpire()>0){
            PreferenceUtil.setAttachmentExpire(context, user.getAttachmentExpire() + "");
        }


        // Marks the profile for refresh and queues a RetrieveProfileJob for the user's own
        // recipient, so profile details are fetched after login.
        Recipient self = Recipient.from(NewDeviceVerifyEmailCodeActivity.this, Address.fromSerialized(user.getNumber()), true);
        PreferenceUtil.setNeedRefreshProfile(NewDeviceVerifyEmailCodeActivity.this,true);
        ApplicationContext.from(NewDeviceVerifyEmailCodeActivity.this).getJobManager().add(new RetrieveProfileJob(NewDeviceVerifyEmailCodeActivity.this, self));
    }

    public final void showEmail(){
        tipTextView.setText(email);
    }

    @SuppressLint("StaticFieldLeak")
    public final void login(String email, String password) {

        // The progress dialog is dismissed first thing in onPostExecute, whatever the result.
        ProgressDialogUtil.show(this,false);

        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside a code-sending
        // task instead of queuing behind it on the serial default executor.
        new AsyncTask<Void, Void, Pair<Integer, Long>>() {
            @Override
            public Pair<Integer, Long> doInBackground(Void... params) {
                // Catches are ordered so that specific server errors match before the general
                // response-code and IOException cases; codes 6 cover both not-found and
                // authorization failures.
                try {
                    performEmailLogin(email, password);
                    return new Pair<>(1, -1L);
                }  catch (NeedTwoStepVerifyException e) {
                    // Keeps the user carried by the exception so the two-step screen can be given
                    // that user's verification email, mobile and country code.
                    PreferenceUtil.setLocalNumber(context,e.getUser().getNumber());
                    user = e.getUser();
                    LogUtil.warn("NewDeviceVerifyEmailCodeActivity", e.getMessage());
                    return new Pair<>(7, -1L);
                } catch (NotFoundException e) {
                    return new Pair<>(6, -1L);
                } catch (AuthorizationFailedException e) {
                    return new Pair<>(6, -1L);
                } catch (UserBannedException e) {
                    return new Pair<>(4, -1L);
                } catch (CannotLoginException e) {
                    return new Pair<>(5, -1L);
                } catch (LockedException e) {
                    LogUtil.error("NewDeviceVerifyEmailCodeActivity", e);
                    // The remaining lock time is returned, but onPostExecute for code 2 shows only
                    // a generic failure toast.
                    return new Pair<>(2, e.getTimeRemaining());
                } catch (NonSuccessfulResponseCodeException e) {
                    LogUtil.error("NewDeviceVerifyEmailCodeActivity", e);
                    return new Pair<>(8, -1L);
                } catch (IOException e) {
                    LogUtil.error("NewDeviceVerifyEmailCodeActivity", e);
                    // Code 3 has no branch of its own in onPostExecute, so a plain network
                    // IOException ends in the final else and its unable-to-connect toast.
                    return new Pair<>(3, -1L);
                }
            }

            @Override
            public void onPostExecute(Pair<Integer, Long> loginResult) {
                ProgressDialogUtil.dismiss();
                DebugLog.debug("NewDeviceVerifyEmailCodeActivity", "onLoginbtnClick onPostExecute result:"+ loginResult.first);
                // Code 1 branches on whether the server returned a name: an empty name sends the
                // user to edit a profile, otherwise the home screen opens.
                if (loginResult.first==1){
                    // 登录成功
                    if (TextUtils.isEmpty(user.getName())){
                        // Opens profile editing without finishing this activity or setting login
                        // complete.
                        EditProfileActivity.start(context,false);

                    }else{
                        // Queues a notices fetch, opens home with INIT_EXTRA set, and marks login
                        // complete. It then finishes every registered activity, this one included.
                        ApplicationContext.from(ApplicationContext.getInstance()).getJobManager().add(new GetNoticesJob(ApplicationContext.getInstance()));
                        Intent intent = new Intent(context, AntHomeActivity.class);
                        intent.putExtra("INIT_EXTRA", true);
                        PreferenceUtil.setLoginComplete(context, true);
                        startActivity(intent);
                        ApplicationContext.getInstance().finishAllActivities();
                    }

                }else  if (loginResult.first==2){
                    // 登录被锁
                    ToastUtil.showToast(context,R.string.login_failed);
                }else  if (loginResult.first == 4) {
                    // user_ban错误
                    ToastUtil.showToast(context,R.string.login_reject);
                } else if (loginResult.first == 5) {
                    // can_not_login错误
                    ToastUtil.showToast(context,R.string.activity_login_error_cannot_log_in);
                }else if (loginResult.first == 6) {
                    // 用户名或密码错误
                    ToastUtil.showToast(context,R.string.email_login_error_cannot_log_in);
                }else if(loginResult.first == 7){
                    // 2步验证
                    TwoStepVerifyActivity.launch(NewDeviceVerifyEmailCodeActivity.this, userName, password, null,codeInputView.getInputTxt().trim(),
                            user.getStepVerificationEmail(),user.getStepVerificationMobile(), user.getStepVerificationMobileCountryCode());
                }else if (loginResult.first==8){
                    // 请求被服务器拒绝
                    ToastUtil.showToast(context,R.string.IllegalRequest);
                } else {
                    // 其它登录错误
                    ToastUtil.showToast(context,R.string.RegistrationActivity_unable_to_connect_to_service);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void sendVerifyCode() {

        ProgressDialogUtil.show(context,false);

        new AsyncTask<Void, Void, Integer>() {
            // Filled on the worker thread only for a service error and read in onPostExecute for
            // code 6; it stays empty otherwise.
            public String errorMessage = "";

            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // The code goes to the email stored in preferences, not to the email extra
                    // shown on screen.
                    String verifyEmail = PreferenceUtil.getEmail(context);

                    VerificationCodeAttributes verificationCodeArrtibutes =
                            new VerificationCodeAttributes("email",verifyEmail,"",10);
                    accountManager.sendNumberOrEmailCode(verificationCodeArrtibutes);
                    return 1;
                } catch (ServiceErrorException e) {
                    // Puts the server's error message into the localized send-error template,
                    // shown as the code 6 toast.
                    errorMessage = String.format(getString(R.string.send_verify_error), e.getMessage());
                    return 6;
                } catch (RateLimitException e) {
                    return 3;
                } catch (TimeOutException e) {
                    return 4;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception not caught above, runtime ones included, is printed and
                    // reported as a generic email send failure.
                    return 2;
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                // Code 3 is a rate limit and code 4 a timeout, each with its own toast. A failed
                // send leaves the countdown stopped so the user can resend at once.
                if (integer==2){
                    ToastUtil.showToast(context,R.string.email_send_verify_code_error);
                }else if (integer==3){
                    ToastUtil.showToast(context,R.string.phone_send_verify_code_error1);
                }else if (integer==4){
                    ToastUtil.showToast(context,R.string.new_password_error);
                }else if(integer==6){
                    ToastUtil.showToast(context,errorMessage);
                }else {
                    sendCodeView.startCountDown();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
