/*
 * Handles the email verification-code step of both sign-in and sign-up. The activity reads an
 * email, an invite code and a CheckAccountResponse from its launch intent. When the user has
 * entered a complete code and taps verify, the response's isRegister flag picks a path.
 * loginWithCode logs in with the code and stores the returned user, keys and settings.
 * registerByEmail creates the account, and onUserRegistered then uploads keys and saves state.
 * Each accountManager request runs in an AsyncTask on the thread pool, and its integer result is
 * mapped in onPostExecute to a toast or the next screen; shared fields such as user, password,
 * verificationCode and checkAccountResponse carry state between these tasks and the UI callbacks.
 */
package com.beltadex.ant.login.login.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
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
import com.beltadex.ant.login.CaptchaActivity;
import com.beltadex.ant.login.login.EditProfileActivity;
import com.beltadex.ant.login.login.login.LoginUserEmailActivity;
import com.beltadex.ant.login.login.password.TwoStepVerifyActivity;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.service.RotateSignedPreKeyListener;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.view.SendVertifyCodeView;
import com.beltadex.ant.widget.VerificationCodeView;

import base.app.core.config.AppConfig;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import base.core.app.logging.ErrorLog;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.DensityUtil2;
import lib.ant.core.util.DeviceInfoUtil;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;
import java.util.List;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyHelper;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AccountNotActivated;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.CannotLoginException;
import org.whispersystems.signalservice.api.push.exceptions.CaptchaException;
import org.whispersystems.signalservice.api.push.exceptions.NeedTwoStepVerifyException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.push.exceptions.UserBannedException;
import org.whispersystems.signalservice.internal.push.AccountAttributes;
import org.whispersystems.signalservice.internal.push.CheckAccountResponse;
import org.whispersystems.signalservice.internal.push.LockedException;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.push.UserConfig;
import org.whispersystems.signalservice.internal.push.VerKeyResponse;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;
import org.whispersystems.signalservice.internal.util.JsonUtil;
import org.whispersystems.signalservice.internal.util.StaticCredentialsProvider;

/**
 * The fields below are filled in stages by onCreate, the view callbacks and the background tasks,
 * so a field's value depends on which of them have already run.
 */
public class RegisterEmailVerifyCodeActivity extends BaseActionBarActivity implements View.OnClickListener {
    public static String           LOG_TAG = RegisterEmailVerifyCodeActivity.class.getSimpleName();
    /**
     * Created in initFromIntent with an empty user. registerWithCode and onUserRegistered later
     * put the email, then the server-assigned number and device id, into its
     * StaticCredentialsProvider.
     */
    public SignalServiceAccountManager accountManager;
    /**
     * Set to this activity in onCreate. The AsyncTask callbacks use it for preferences, toasts and
     * intents.
     */
    public Context                     context;
    public String                      email;
    /**
     * Written only by the code view's onCodeComplete callback and not cleared by onCodeIncomplete,
     * so it holds the last complete code the user typed.
     */
    public String                      verificationCode;
    public SendVertifyCodeView sendCodeView;
    public TextView            emailTextView;
    public VerificationCodeView codeInputView;
    public TextView            verifyButton;
    public TextView            passwordView;
    /**
     * Can be an empty string when launched through launchWithoutInvite. registerByEmail attaches
     * it only when it is non-empty, and sendVerifyCode forwards it to CaptchaActivity.
     */
    public        String                     inviteCode;
    /**
     * Random account password generated in registerWithCode or registerByEmail and later persisted
     * with PreferenceUtil.setPassword. onUserRegistered saves whatever registerByEmail left here.
     */
    public        String                     password;
    public        String                     language;
    /**
     * Set by registerWithCode after a successful code login, or from the user carried by
     * NeedTwoStepVerifyException. loginWithCode's onPostExecute and routeAfterActivationCheck both
     * read it.
     */
    public        User                       user;
    /**
     * Starts as the value from the intent and is replaced on every sendVerifyCode call. While it
     * is null, tapping verify does nothing and no countdown is started at launch.
     */
    public        CheckAccountResponse       checkAccountResponse;
    /**
     * Starts true and is set to false once routeAfterActivationCheck has started the home screen.
     */
    public        boolean                    isActive = true;
    /**
     * Parsed from a CaptchaException message in sendVerifyCode and passed to CaptchaActivity when
     * that task returns result 8.
     */
    public VerKeyResponse captchaResponse;

    /**
     * Called from the send-code view's listener. It requests a fresh code through sendVerifyCode.
     */
    private void onSendCodeClick() {
        sendVerifyCode();
    }

    /**
     * Puts the email, invite code and CheckAccountResponse under the extra keys that
     * initFromIntent reads back. The response is read back with getSerializableExtra and cast, so
     * it must travel as a Serializable.
     */
    public static void launch(Context context, String email , String inviteCode,CheckAccountResponse checkAccountResponse) {
        Intent intent = new Intent(context, RegisterEmailVerifyCodeActivity.class);
        intent.putExtra("bundle_email", email);
        intent.putExtra("invite_code", inviteCode);
        intent.putExtra("check_account_response", checkAccountResponse);
        context.startActivity(intent);
    }

    /**
     * Passes an empty invite code. registerByEmail treats an empty code the same as a null one and
     * leaves it out.
     */
    public static void launchWithoutInvite(Context context, String email, CheckAccountResponse checkAccountResponse) {
        launch(context, email,"",checkAccountResponse);
    }

    /**
     * The order matters here. The layout must be set before initViews looks up views, and
     * initViews must run before initFromIntent, which writes into emailTextView, passwordView and
     * sendCodeView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext.getInstance().registerActivity(this);
        context = this;
        setContentView(R.layout.activity_register_email_verify_code);
        ApplicationContext.getInstance().registerActivity(this);
        initViews();
        initFromIntent();
    }

    /**
     * The account manager starts with an empty user and the saved language; its credentials are
     * filled in after the server replies. If the launch included a CheckAccountResponse, its
     * isPassword flag shows or hides the password-login link and the resend countdown starts at
     * once. Without a response, the send view stays as initViews reset it.
     */
    public final void initFromIntent() {
        language = PreferenceUtil.getLanguage(this.context);
        accountManager = AccountManagerFactory.createManager(this.context, "",language);
        email =getIntent().getStringExtra("bundle_email");
        inviteCode = getIntent().getStringExtra("invite_code");
        checkAccountResponse = (CheckAccountResponse) getIntent().getSerializableExtra("check_account_response");
        emailTextView.setText(email);
        if (checkAccountResponse != null){
            if (checkAccountResponse.isPassword()){
                passwordView.setVisibility(View.VISIBLE);
            }else {
                passwordView.setVisibility(View.GONE);
            }
            sendCodeView.startCountDown();
        }
    }

    public final void initViews() {
        sendCodeView = findViewById(R.id.send_vertify_code_view);
        // Reset before initFromIntent may start the countdown.
        sendCodeView.reset();
        emailTextView = findViewById(R.id.tv_user_email);
        codeInputView = findViewById(R.id.vcv_vertify_code);
        verifyButton = findViewById(R.id.tv_verify);

        findViewById(R.id.iv_back).setOnClickListener(this);
        verifyButton.setOnClickListener(this);

        // Tapping the send view's button requests a fresh code.
        sendCodeView.setOnSendClickListener(()->{
                onSendCodeClick();
        });

        // The code view drives the verify button's enabled state, so verify can only be tapped
        // once a full code has been captured into verificationCode.
        codeInputView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeIncomplete() {
                verifyButton.setEnabled(false);
            }

            @Override
            public void onCodeComplete(String content) {
                verificationCode = content;
                verifyButton.setEnabled(true);
            }
        });
        // initFromIntent and sendVerifyCode make this link visible only when the
        // CheckAccountResponse says isPassword is true.
        passwordView = findViewById(R.id.tv_password_verify_account);
        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current email to LoginUserEmailActivity, so the user can sign in there
                // instead of with a code.
                Intent intent = new Intent(context, LoginUserEmailActivity.class);
                intent.putExtra("user_email",email);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_verify:
                 // A tap that DensityUtil2.isFastDoubleClick reports as too quick is dropped, so a
                 // double tap does not start two login or register tasks.
                 if (DensityUtil2.isFastDoubleClick())
                     return;
                // This checks the code view's current text, but both branches below use
                // verificationCode, the last value passed to onCodeComplete.
                if (TextUtils.isEmpty(codeInputView.getInputTxt())) {
                    ToastUtil.showToast(context, getResources().getString(R.string.warning_invalid_password_toast));
                    return;
                }
                // With no CheckAccountResponse nothing happens. If isRegister is true, the code
                // goes to loginWithCode. If it is false, registerByEmail runs and sends
                // verificationCode inside the account attributes.
                if (checkAccountResponse != null){
                    if (checkAccountResponse.isRegister()){
                        loginWithCode(verificationCode);
                    }else {
                        registerByEmail();
                    }
                }
                break;
        }
    }

    /**
     * Runs on loginWithCode's background thread and lets every failure propagate, so loginWithCode
     * can turn each exception type into a result code. The steps, in order, are: a new
     * registration id and archived sessions; a login request with a fresh random password;
     * switching credentials to the returned number and device id; storing profile data; uploading
     * pre-keys; saving the local identity; and writing the account settings.
     */
    public final void registerWithCode(@Nullable String verificationCode) throws IOException {
        int     registrationId       = KeyHelper.generateRegistrationId(false);
        PreferenceUtil.setLocalRegistrationId(context, registrationId);
        SessionUtil.archiveAllSessions(context);
        this.password       = RandomStringUtil.randomString(52);
        StaticCredentialsProvider provider = (StaticCredentialsProvider) accountManager.getProvider();
        // The email is set as the provider's user before the login request. If email is empty, the
        // provider keeps its current user.
        if (!TextUtils.isEmpty(email)) {
            provider.setUser(this.email);
            accountManager.setProvider(provider);
        }
        // The same random password sent here is saved later with setPassword, so the stored value
        // matches what the server received.
        AccountAttributes accountAttributes =  new AccountAttributes(password, registrationId, true, null,null, null,
            DeviceInfoUtil.getDeviceName(this), email ,"");
        // If this call throws, the method ends before any key, identity or preference below is
        // written.
        this.user       = accountManager.userEmailCodeLogin(accountAttributes, verificationCode);

        // The credentials are switched to the server-assigned number and device id before
        // setPreKeys, so the key upload goes out under the new account. With an empty number, the
        // provider keeps the email.
        if (!TextUtils.isEmpty(user.getNumber())) {
            provider.setUser(this.user.getNumber());
            provider.setDeviceId(user.getDeviceId());
            accountManager.setProvider(provider);
        }

        ProfileKeyUtil.setProfileKey(this, user.getProfileKey());
        PreferenceUtil.setProfileName(this, user.getName());
        PreferenceUtil.setLocalNumber(this, user.getNumber());
        PreferenceUtil.setDeviceId(context, user.getDeviceId());
        PreferenceUtil.setDeviceIconSwitch(context, user.isDeviceIconSwitch());
        PreferenceUtil.setDeviceIconDisplay(context, user.isDeviceIconDisplay());

        // One-time pre-keys and a signed pre-key are generated from the local identity key pair
        // and uploaded together. Only after the upload returns is the signed pre-key marked as
        // registered.
        IdentityKeyPair     identityKey  = IdentityKeyUtil.getIdentityKeyPair(context);
        List<PreKeyRecord>  records      = PreKeyUtil.generatePreKeys(context);
        SignedPreKeyRecord  signedPreKey = PreKeyUtil.generateSignedPreKey(context, identityKey, true);

        accountManager.setPreKeys(identityKey.getPublicKey(), signedPreKey, records);

        PreferenceUtil.setConfigDisabled(context, !AppConfig.getInstance().isPushSupported());
        PreferenceUtil.setSignedPreKeyRegistered(context, true);

        // Records the device's own identity public key as VERIFIED under the user's number.
        DatabaseFactory.getIdentityDatabase(context)
                .saveIdentity(Address.fromSerialized(user.getNumber()),
                    identityKey.getPublicKey(),
                    IdentityDatabase.VerifiedStatus.VERIFIED,
                    true,
                    System.currentTimeMillis(),
                    true);

        PreferenceUtil.setVerifying(context, false);
        PreferenceUtil.setLocalNumber(context, user.getNumber());
        PreferenceUtil.setMobile(context, user.getMobile());
        PreferenceUtil.setCountryCode(context, user.getCountryCode());
        PreferenceUtil.setLanguage(context, language);
        PreferenceUtil.setPassword(context, password);
        // The server's integer setting becomes a boolean: 1 turns online status on, and any other
        // value, such as 0 or 2, turns it off.
        PreferenceUtil.setOnlineStatusEnabled(context, user.getOnlineStatusSetting() == 1 ? true : false);
        PreferenceUtil.setPushRegistered(context, true);
        PreferenceUtil.setDefaultSettingsEnabled(context, true);
        PreferenceUtil.setPasswordLockEnabled(context, false);
        PreferenceUtil.setSettingUsername(context,user.getSettingUsername());
        PreferenceUtil.setUserName(context, user.getUserName());
        PreferenceUtil.setEmail(context, user.getEmail());
        PreferenceUtil.setSettingPwd(context, user.isSettingPwd());
        PreferenceUtil.setBackgroundColor(context, user.getBkgColor());
        PreferenceUtil.setQrcodeValidTime(context, user.getQrcodeValidTime());
        PreferenceUtil.setAutoDestructTime(context, user.getAutoDestructTime());

        // A custom status is stored only when the user has one set. Otherwise null is written,
        // which clears any value already stored.
        if ( user.isCustomStatusSet()) {
            PreferenceUtil.setCustomStatus(context, user.getCustomStatus());
        } else {
            PreferenceUtil.setCustomStatus(context, null);
        }

        // Same mapping as above: only the value 1 counts as set.
        PreferenceUtil.setPersonalStatusSet(context, user.getPersonalStatusSet() == 1);
    }

    /**
     * Called on the main thread with the user returned by registerByEmail. The credentials switch
     * to the new number and device id synchronously, before the background task uploads pre-keys,
     * so the upload goes out as the new account. The background step saves the password field that
     * registerByEmail generated, and on success the flow moves on to profile editing.
     */
    @SuppressLint("StaticFieldLeak")
    public final void onUserRegistered(User user) {
        StaticCredentialsProvider provider = (StaticCredentialsProvider)accountManager.getProvider();
        if (!TextUtils.isEmpty(user.getNumber())) {
            provider.setUser(user.getNumber());
            provider.setDeviceId(user.getDeviceId());

            PreferenceUtil.setLocalNumber(context, user.getNumber());
            PreferenceUtil.setDeviceId(getBaseContext(), user.getDeviceId());
            accountManager.setProvider(provider);
        }
        // The dialog opened here is closed in onPostExecute, whatever the result.
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            public Integer doInBackground(Void... params) {
                IdentityKeyPair     identityKey  = IdentityKeyUtil.getIdentityKeyPair(context);
                List<PreKeyRecord> records      = PreKeyUtil.generatePreKeys(context);
                SignedPreKeyRecord signedPreKey = PreKeyUtil.generateSignedPreKey(context, identityKey, true);
                try {
                    accountManager.setPreKeys(identityKey.getPublicKey(), signedPreKey, records);
                    PreferenceUtil.setConfigDisabled(context, !AppConfig.getInstance().isPushSupported());
                    PreferenceUtil.setSignedPreKeyRegistered(context, true);
                    DatabaseFactory.getIdentityDatabase(context)
                            .saveIdentity(Address.fromSerialized(user.getNumber()),
                                    identityKey.getPublicKey(),
                                    IdentityDatabase.VerifiedStatus.VERIFIED,
                                    true,
                                    System.currentTimeMillis(),
                                    true);
                    PreferenceUtil.setVerifying(context, false);
                    PreferenceUtil.setLocalNumber(context, user.getNumber());
                    PreferenceUtil.setMobile(context, user.getMobile());
                    PreferenceUtil.setCountryCode(context, user.getCountryCode());
                    PreferenceUtil.setUserName(context, user.getUserName());
                    PreferenceUtil.setSettingUsername(context,user.getSettingUsername());
                    PreferenceUtil.setPassword(context, password);
                    PreferenceUtil.setPushRegistered(context, true);
                    PreferenceUtil.setDefaultSettingsEnabled(context, true);
                    PreferenceUtil.setPasswordLockEnabled(context, false);
                    PreferenceUtil.setProfileName(context, user.getName());
                    PreferenceUtil.setEmail(context, user.getEmail());
                    PreferenceUtil.setSettingPwd(context, user.isSettingPwd());
                    PreferenceUtil.setQrcodeValidTime(context, user.getQrcodeValidTime());
                    PreferenceUtil.setAutoDestructTime(context, user.getAutoDestructTime());
                    PreferenceUtil.setDeviceId(context, user.getDeviceId());

                    // Queues a profile fetch for the new account's own recipient.
                    Address address = Address.fromSerialized(user.getNumber());
                    Recipient recipient = Recipient.from(context, address, true);
                    ApplicationContext.from(context).getJobManager().add(new RetrieveProfileJob(context, recipient));

                } catch (NonSuccessfulResponseCodeException e) {
                    return 2;
                }catch (IOException e) {
                    e.printStackTrace();
                    return 3;
                }
                return 1;
            }

            @Override
            public void onPostExecute(Integer o) {
                super.onPostExecute(o);
                ProgressDialogUtil.dismiss();
                // On success, signed pre-key rotation is scheduled and registration is marked
                // complete. Then EditProfileActivity is started before finishAllActivities runs.
                if (o == 1) {
                    RotateSignedPreKeyListener.schedule(context);
                    PreferenceUtil.setRegistrationComplete(context, true);
                    EditProfileActivity.start(context, false);
                    ApplicationContext.getInstance().finishAllActivities();
                } else {
                    ToastUtil.showToast(context, R.string.register_failed);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the user config in the background and picks the next screen. The flow goes to
     * InputInviteCodeActivity, with the invite-code-required flag set, only when the config
     * loaded, isInviteCodeRegistered is true and user.getStatus() is 1. A failed fetch and every
     * other case take the home path: it marks registration and login complete, queues the profile
     * and notice jobs and opens AntHomeActivity. The method reads the user field, so it must be
     * set before this is called.
     */
    @SuppressLint("StaticFieldLeak")
    public final void routeAfterActivationCheck() {
        new AsyncTask<Void,Void, UserConfig>() {
            @Override
            public UserConfig doInBackground(Void... voids) {
                // Only an IOException is turned into null here; onPostExecute treats a null config
                // like an already activated account.
                try {
                    return accountManager.getConfig();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(UserConfig config) {
                super.onPostExecute(config);
                if (config != null) {
                    // For example, isInviteCodeRegistered true with status 0 still opens the home
                    // screen.
                    if (config.isInviteCodeRegistered() && user.getStatus() == 1) {
                        //进入激活界面
                        LogUtil.info(LOG_TAG, "用户需要激活，进入激活界面");
                        PreferenceUtil.setDefaultSettingsEnabled(context, true);
                        PreferenceUtil.setRegistrationComplete(context, true);
                        PreferenceUtil.setInviteCodeRequired(context, true);
                        InputInviteCodeActivity.start(context);
                    } else {
                        LogUtil.info(LOG_TAG, "用户已经激活，进入首页");
                        // The address comes from the stored local number, which registerWithCode
                        // saved, not from the user field.
                        Address address = Address.fromSerialized(PreferenceUtil.getLocalNumber(context));
                        Recipient recipient = Recipient.from(context, address, true);
                        PreferenceUtil.setRegistrationComplete(context, true);
                        ApplicationContext.from(context).getJobManager().add(new RetrieveProfileJob(context, recipient));
                        ApplicationContext.from(ApplicationContext.getInstance()).getJobManager().add(new GetNoticesJob(ApplicationContext.getInstance()));
                        Intent intent = new Intent(context, AntHomeActivity.class);
                        intent.putExtra("INIT_EXTRA",true);
                        PreferenceUtil.setLoginComplete(context, true);
                        PreferenceUtil.setLoginStatus(context, "succ");
                        PreferenceUtil.setInviteCodeRequired(context, false);
                        startActivity(intent);
                        isActive = false;
                        ApplicationContext.getInstance().finishAllActivities();
                    }
                } else {
                    //进入首页
                    LogUtil.info(LOG_TAG, "用户已经激活，进入首页");
                    // Same home path as the else branch above, used when getConfig failed and
                    // returned null.
                    Address address = Address.fromSerialized(PreferenceUtil.getLocalNumber(context));
                    Recipient recipient = Recipient.from(context, address, true);
                    PreferenceUtil.setRegistrationComplete(context, true);
                    ApplicationContext.from(context).getJobManager().add(new RetrieveProfileJob(context, recipient));
                    ApplicationContext.from(ApplicationContext.getInstance()).getJobManager().add(new GetNoticesJob(ApplicationContext.getInstance()));
                    Intent intent = new Intent(context, AntHomeActivity.class);
                    intent.putExtra("INIT_EXTRA",true);
                    PreferenceUtil.setLoginComplete(context, true);
                    PreferenceUtil.setLoginStatus(context, "succ");
                    PreferenceUtil.setInviteCodeRequired(context, false);
                    startActivity(intent);
                    isActive = false;
                    ApplicationContext.getInstance().finishAllActivities();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs registerWithCode in the background and turns the outcome into a result code: 1 success,
     * 2 locked, 3 other IOException, 4 banned, 5 cannot log in, 6 authorization failed, 7 rate
     * limited, 8 timeout, 9 two-step verification needed, 10 not activated, 11 service error with
     * a message, 12 other non-success response. The catch clauses are tried top to bottom, so a
     * type listed earlier wins over a broader type listed after it.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loginWithCode(String code) {
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Pair<Integer, Long>>() {
            // Filled only for result 11, on the background thread, and read in onPostExecute.
            // AsyncTask makes writes made in doInBackground visible there.
            public String errorMessage = "";
            @Override
            public Pair<Integer, Long> doInBackground(Void... params) {
                try {
                    registerWithCode(code);
                    return new Pair<>(1, -1L);
                } catch (NeedTwoStepVerifyException e) {
                    // The exception carries the user. Its number is stored, and the user field is
                    // set so the two-step screen can take the verification email and mobile from
                    // it.
                    PreferenceUtil.setLocalNumber(context, e.getUser().getNumber());
                    user = e.getUser();
                    return new Pair<>(9,-1L);
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.not_traceable_error), e.getMessage());
                    return new Pair<>(11, -1L);
                }catch (TimeOutException e) {
                    return new Pair<>(8, -1L);
                }catch (RateLimitException e) {
                    return new Pair<>(7, -1L);
                } catch (AuthorizationFailedException e) {
                    return new Pair<>(6, -1L);
                } catch (UserBannedException e) {
                    return new Pair<>(4, -1L);
                } catch (CannotLoginException e) {
                    return new Pair<>(5, -1L);
                } catch (LockedException e) {
                    ErrorLog.warn(LOG_TAG, e);
                    // Result 2 carries the lock's remaining time as the pair's second value. Every
                    // other result uses -1.
                    return new Pair<>(2, e.getTimeRemaining());
                } catch (AccountNotActivated e) {
                    ErrorLog.warn(LOG_TAG, e);
                    return new Pair<>(10, -1L);
                }catch (NonSuccessfulResponseCodeException e) {
                    ErrorLog.warn(LOG_TAG, e);
                    return new Pair<>(12, -1L);
                } catch (IOException e) {
                    ErrorLog.warn(LOG_TAG, e);
                    return new Pair<>(3, -1L);
                }
            }

            @Override
            public void onPostExecute(Pair<Integer, Long> result) {
                ProgressDialogUtil.dismiss();
                LogUtil.info(LOG_TAG, "onLoginbtnClick onPostExecute result:" + String.valueOf(result.first));
                // On result 1, a user with no name goes to EditProfileActivity first, without
                // finishing this screen. A named user goes through routeAfterActivationCheck.
                if (result.first == 1) {
                    if (TextUtils.isEmpty(user.getName())) {
                        Intent intent = new Intent(context, EditProfileActivity.class);
                        startActivity(intent);
                    } else {
                        routeAfterActivationCheck();
                    }

                }else if (result.first == 2) {
                    ToastUtil.showToast(context, R.string.login_failed);
                } else if (result.first == 4) {
                    ToastUtil.showToast(context, R.string.unregister_account_block);
                } else if (result.first == 5) {
                    ToastUtil.showToast(context, R.string.has_account_is_running);
                } else if (result.first == 6) {
                    ToastUtil.showToast(context, R.string.checkName_error_alert2);
                } else if (result.first == 7) {
                    ToastUtil.showToast(context, R.string.warning_send_rate_limit_toast);
                } else if (result.first == 8) {
                    ToastUtil.showToast(context, R.string.warning_send_timeout_toast);
                }else if (result.first == 9) {
                    // 跳转到输入两步验证密码的界面
                    TwoStepVerifyActivity.launch(RegisterEmailVerifyCodeActivity.this, email, "", email, code, user.getStepVerificationEmail(), user.getStepVerificationMobile(), user.getStepVerificationMobileCountryCode());
                }else if (result.first == 10) {
                    // Result 10, account not activated, takes the same route as a successful
                    // login.
                    if (TextUtils.isEmpty(user.getName())) {
                        Intent intent = new Intent(context, EditProfileActivity.class);
                        startActivity(intent);
                    } else {
                        routeAfterActivationCheck();
                    }
                }else if (result.first == 11) {
                    ToastUtil.showToast(context, errorMessage);
                }else if (result.first == 12) {
                    ToastUtil.showToast(context, R.string.login_failed);
                }else {
                    // Any code not handled above, such as 3 for a general IOException, shows the
                    // register-failed toast.
                    ToastUtil.showToast(context, R.string.register_failed);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Creates the account in the background with a new registration id, a random password, the
     * stored profile key, the device name, the typed code, the email and, if present, the invite
     * code. Result codes: 1 success with the user, 2 authorization failed, 3 rate limited, 4
     * locked, 5 any other failure, 6 timeout, 7 service error with a message, 8 a non-success
     * response whose message is exactly "889". Only result 1 continues, to onUserRegistered; every
     * other result shows a toast.
     */
    @SuppressLint("StaticFieldLeak")
    public final void registerByEmail() {
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Pair<Integer, User>>() {
            public String errorMessage = "";
            @Override
            public Pair<Integer, User> doInBackground(Void... params) {
                try {
                    int registrationId = KeyHelper.generateRegistrationId(false);
                    PreferenceUtil.setLocalRegistrationId(context, registrationId);
                    SessionUtil.archiveAllSessions(context);
                    // Kept in the password field so that onUserRegistered can persist it after the
                    // account is created.
                    password = RandomStringUtil.randomString(52);
                    String profileKey = ProfileKeyUtil.getProfileKeyString(context);
                    AccountAttributes accountAttributes = new AccountAttributes(password, registrationId, true, profileKey, DeviceInfoUtil.getDeviceName(context), verificationCode, "",email);
                    // Null and empty invite codes are both left out of the request.
                    if (!TextUtils.isEmpty(inviteCode)) {accountAttributes.setInviteCode(inviteCode);}
                    // This local user shadows the field. The new user reaches onUserRegistered
                    // through the pair, and the user field is not changed here.
                    User user = accountManager.requestEmailRegister(accountAttributes);
                    return new Pair<>(1, user);
                }catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.not_traceable_error), e.getMessage());
                    return new Pair<>(7,null);
                }catch (TimeOutException e) {
                    ErrorLog.warn(LOG_TAG, e);
                    return new Pair<>(6, null);
                }catch (AuthorizationFailedException e) {
                    ErrorLog.warn(LOG_TAG, e);
                    return new Pair<>(2, null);
                } catch (RateLimitException e) {
                    return new Pair<>(3, null);
                } catch (LockedException e) {
                    ErrorLog.warn(LOG_TAG, e);
                    return new Pair<>(4, null);
                }catch (NonSuccessfulResponseCodeException e) {
                    ErrorLog.warn(LOG_TAG, e);
                    // The emptiness check comes first. A null or empty message goes straight to
                    // result 5, and equals is never called on null.
                    if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().equals("889")) {
                        return new Pair<>(8, null);
                    }
                    return new Pair<>(5,null);
                }catch (Exception e) {
                    ErrorLog.warn(LOG_TAG, e);
                    return new Pair<>(5, null);
                }
            }

            @Override
            public void onPostExecute(Pair<Integer, User> result) {
                ProgressDialogUtil.dismiss();
                LogUtil.info(LOG_TAG, "onCodePasswordComplete onPostExecute result:" + String.valueOf(result.first));
                // doInBackground only returns values from 1 to 8, and each of them has a case
                // below.
                switch (result.first) {
                    case 1:
                        onUserRegistered(result.second);
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.checkName_error_alert2);
                        break;
                    case 3:
                        ToastUtil.showToast(context, R.string.warning_send_rate_limit_toast);
                        break;
                    case 4:
                    case 5:
                        ToastUtil.showToast(context, R.string.register_failed);
                        break;
                    case 6:
                        ToastUtil.showToast(context, R.string.warning_send_timeout_toast);
                        break;
                    case 7:
                        ToastUtil.showToast(context, errorMessage);
                        break;
                    case 8:
                        ToastUtil.showToast(context, R.string.toast2);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests a new email code and stores the returned CheckAccountResponse. It replaces the one
     * from the intent, so it decides whether the next verify tap logs in or registers. Result
     * codes: 1 sent, 2 other failure, 3 rate limited, 4 timeout, 6 service error or unreadable
     * captcha payload, 7 a specific server message, 8 captcha required.
     */
    @SuppressLint("StaticFieldLeak")
    public final void sendVerifyCode() {
        ProgressDialogUtil.show(this.context, false);
        new AsyncTask<Void, Void, Integer>() {
            public String errorMessage = "";
            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // A null reply still returns 1. But it leaves checkAccountResponse null, so
                    // later verify taps do nothing and onPostExecute skips the password-link
                    // update.
                    checkAccountResponse = accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("email", email,"",9,"android","",""));
                    if (checkAccountResponse != null){
                        PreferenceUtil.setStepVerification(context, checkAccountResponse.isStepVerification());
                    }
                } catch (CaptchaException e) {
                    try {
                        // The exception message is parsed as JSON into captchaResponse. If parsing
                        // fails, the user gets the not-traceable error with a fixed code instead
                        // of the captcha screen.
                        captchaResponse = JsonUtil.fromJson(e.getMessage(), VerKeyResponse.class);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                        errorMessage = String.format(getString(R.string.not_traceable_error), "899");
                        return 6;
                    }
                    return 8;
                }catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.not_traceable_error), e.getMessage());
                    return 6;
                }catch (RateLimitException e) {
                    return 3;
                }catch (TimeOutException e) {
                    return 4;
                } catch (NonSuccessfulResponseCodeException e) {
                    // Only the message "890" gets its own result (7). Any other response-code
                    // failure returns 2 and shows the generic failure toast.
                    if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().equals("890")) {
                        return 7;
                    }
                    return 2;
                }catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
                return 1;
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                if (integer == 2) {
                    ToastUtil.showToast(context, R.string.register_failed);
                }else if (integer == 3) {
                    ToastUtil.showToast(context,R.string.warning_send_rate_limit_toast);
                }else if (integer == 4) {
                    ToastUtil.showToast(context,R.string.warning_send_timeout_toast);
                }else if (integer == 6) {
                    ToastUtil.showToast(context,errorMessage);
                } else if (integer == 7) {
                    ToastUtil.showToast(context, R.string.toast2);
                } else if (integer == 8) {
                    // Opens the captcha screen with the parsed response plus the current email and
                    // invite code.
                    CaptchaActivity.launch(context, "", email, false, inviteCode, captchaResponse, 2);
                } else {
                    if (checkAccountResponse != null){
                        if (checkAccountResponse.isPassword()){
                            passwordView.setVisibility(View.VISIBLE);
                        }else {
                            passwordView.setVisibility(View.GONE);
                        }
                    }
                    // Reached for result 1. It starts the resend countdown.
                    sendCodeView.startCountDown();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
