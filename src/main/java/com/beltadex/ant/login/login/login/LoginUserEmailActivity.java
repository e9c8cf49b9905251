/*
 * Runs the sign-in screen for an email or phone number plus a password. Two text watchers keep the
 * login button enabled only for acceptable input, and a click, or an auto-login driven by intent
 * extras, goes through validateAndLogin to performLogin. performLogin calls registerUserByEmail on
 * a background thread, which signs in, stores the returned user and settings, and uploads fresh
 * keys; each thrown exception is turned into an integer result code. On the UI thread that code
 * picks a toast or the next screen, and success continues to checkUserConfig. The background and
 * UI steps share state through the activity's public fields.
 */
package com.beltadex.ant.login.login.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.beltadex.ant.login.NewDeviceVerifyActivity;
import com.beltadex.ant.login.login.EditProfileActivity;
import com.beltadex.ant.login.login.password.PswSwitchActivity;
import com.beltadex.ant.login.login.password.TwoStepVerifyActivity;
import com.beltadex.ant.login.login.register.InputInviteCodeActivity;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.home.AntHomeActivity;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import base.app.core.config.AppConfig;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.DebugLog;
import lib.ant.core.util.DeviceInfoUtil;
import com.beltadex.ant.util.EmailFormatter;
import common.app.core.util.PasswordEncoder;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;
import app.core.base.util.TextFormatUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.DensityUtil2;

import java.io.IOException;
import java.util.List;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyHelper;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.CannotLoginException;
import org.whispersystems.signalservice.api.push.exceptions.CaptchaException;
import org.whispersystems.signalservice.api.push.exceptions.NeedTwoStepVerifyException;
import org.whispersystems.signalservice.api.push.exceptions.NewDeviceNeedVerifyException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.push.exceptions.UserBannedException;
import org.whispersystems.signalservice.internal.push.AccountAttributes;
import org.whispersystems.signalservice.internal.push.EmailUnExsitException;
import org.whispersystems.signalservice.internal.push.LockedException;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.push.UserConfig;
import org.whispersystems.signalservice.internal.push.VerKeyResponse;
import org.whispersystems.signalservice.internal.util.JsonUtil;
import org.whispersystems.signalservice.internal.util.StaticCredentialsProvider;

/**
 * Sign-in activity. Its fields are written both by the background login task and by UI callbacks,
 * so each one is read only after the step that fills it has finished.
 */
public class LoginUserEmailActivity extends BaseActionBarActivity {
    public final static String TAG = LoginUserEmailActivity.class.getSimpleName();

    /**
     * Set to this activity in onCreate before any other method runs. Every helper below uses it
     * for preferences, toasts and launching screens.
     */
    public Context context;

    /**
     * Local number read from preferences, used only to create the account manager.
     */
    public String phoneNumber;
    /**
     * mobile, email and countryCode are filled from the user carried by
     * NewDeviceNeedVerifyException, then forwarded to the verification screen in onPostExecute.
     * email starts as the "user_email" extra.
     */
    public String mobile;
    public String email;
    /**
     * Password from the "user_pw" extra. When it is non-empty, onCreate logs in automatically. It
     * is cleared after every attempt.
     */
    public String userPassword;
    public String countryCode;

    public EditText emailInput;
    public EditText passwordInput;

    public TextView loginButton;
    public TextView pswSwitchView;
    public TextView cancelView;

    /**
     * Created in loadIntentExtras. Its credentials provider is updated with the signed-in number
     * and device id once a login succeeds.
     */
    public SignalServiceAccountManager accountManager;

    /**
     * Set by a successful login or by NeedTwoStepVerifyException. onPostExecute and
     * checkUserConfig read its name, status and two-step contact details.
     */
    public User user;
    public String signalingKey;

    /**
     * verKey and captcha come from intent extras and go into the login attributes. onPostExecute
     * resets both to empty after each attempt, so a retry does not resend them.
     */
    public String verKey;
    public String captcha;

    /**
     * Parsed from a CaptchaException message and handed to CaptchaActivity for result code 13.
     */
    public VerKeyResponse verKeyResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        setContentView(R.layout.activity_login_email_psw);
        context = this;
        // initViews must run before loadIntentExtras, because that method writes to emailInput and
        // calls updateLoginButton, which both need views found here.
        initViews();
        loadIntentExtras();
        // An empty or absent "user_pw" extra skips auto-login. Otherwise the password field is
        // filled and the same validation as a button click runs.
        if (!TextUtils.isEmpty(userPassword)) {
            passwordInput.setText(userPassword);
            validateAndLogin(); // 自动登录
        }
    }

    public final void updateLoginButton() {
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        loginButton.setEnabled(!TextUtils.isEmpty(email)  && password.length() >= 6);
    }

    /**
     * Reads the stored local number and the login extras, then places the cursor after the
     * prefilled email. It refreshes the button because setText alone may run before the watchers
     * reflect the final state.
     */
    public final void loadIntentExtras() {
        phoneNumber = PreferenceUtil.getLocalNumber(context);
        // The account manager is built from the stored number before any login.
        // registerUserByEmail later swaps in the signed-in user's number.
        accountManager = AccountManagerFactory.create(context, "", phoneNumber);
        email = getIntent().getStringExtra("user_email");
        userPassword = getIntent().getStringExtra("user_pw");
        verKey = getIntent().getStringExtra("verKey");
        captcha = getIntent().getStringExtra("captcha");

        emailInput.setText(email);
        emailInput.setSelection(emailInput.length());
        updateLoginButton();
    }

    /**
     * Binds the views and wires the listeners. Both text fields re-evaluate the login button on
     * every edit, and the password-switch and login clicks ignore rapid repeats via
     * isFastDoubleClick.
     */
    public final void initViews() {
        emailInput = findViewById(R.id.login_phone_number_or_email_edit);
        passwordInput = findViewById(R.id.login_password_edit);

        emailInput.requestFocus();

        emailInput.setHint(TextFormatUtil.formatHint(getString(R.string.phone_number_or_email)));
        passwordInput.setHint(TextFormatUtil.formatHint(getString(R.string.password)));

        emailInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButton();
            }
        });

        passwordInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButton();
            }
        });

        pswSwitchView = (TextView) findViewById(R.id.psw_switch);
        loginButton = (TextView) findViewById(R.id.login_button);
        pswSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps are dropped, so one tap opens one password-switch screen.
                if (DensityUtil2.isFastDoubleClick()){
                    return;
                }
                PswSwitchActivity.start(context);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a second tap that comes too quickly, so two login tasks are not started
                // for one tap.
                if (DensityUtil2.isFastDoubleClick()){
                    return;
                }
                validateAndLogin();
            }
        });
        
        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Repeats the button's checks with a toast for each failure, because this method is also
     * reached from onCreate's auto-login, where the button state is not consulted. The
     * empty-account check comes first, then empty password, then length under 6.
     */
    public void validateAndLogin() {
        String emailOrPhone = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(emailOrPhone)) {
            ToastUtil.showToast(context, getResources().getString(R.string.username_empty_hint));
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(context, getResources().getString(R.string.login_param_required));
            return;
        } else if (password.length() < 6) {
            ToastUtil.showToast(context, R.string.login_param_required);
            return;
        }
        if (!EmailFormatter.isPhoneNumber(emailOrPhone)) {
            emailOrPhone = emailOrPhone.toLowerCase();
        }

        performLogin(emailOrPhone, password);
    }

    /**
     * Shows a progress dialog, runs the login on the thread pool, and maps the outcome to a Pair.
     * The first value is a result code; the second is the remaining lock time for code 7 and -1
     * otherwise.
     */
    @SuppressLint("StaticFieldLeak")
    public final void performLogin(String email, String password) {
        final String username = email;

        ProgressDialogUtil.show(context, false);

        new AsyncTask<Void, Void, Pair<Integer, Long>>() {
            // Message text for code 11, filled in the background and read in onPostExecute.
            public String errorMessage = "";

            @Override
            public Pair<Integer, Long> doInBackground(Void... params) {
                try {
                    // The password is encoded before it is sent. Reaching the next line means
                    // registerUserByEmail finished every step without throwing.
                    registerUserByEmail(username, PasswordEncoder.encode(password));
                    return new Pair<>(1, -1L);
                } catch (CaptchaException e) {
                    try {
                        // The captcha challenge arrives as JSON in the exception message. If it
                        // parses, the result is code 13. If it does not, the result is code 11
                        // with a fixed event code in the message.
                        verKeyResponse = JsonUtil.fromJson(e.getMessage(), VerKeyResponse.class);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                        errorMessage = String.format(getString(R.string.dailog_service_content_event_code), "899");
                        return new Pair<>(11, -1L);
                    }
                    return new Pair<>(13, -1L);
                } catch (TimeOutException e) {
                    return new Pair<>(9, -1L);
                } catch (NotFoundException nfe) {
                    return new Pair<>(2, -1L);
                } catch (EmailUnExsitException euee) {
                    return new Pair<>(3, -1L);
                } catch (AuthorizationFailedException afe) {
                    return new Pair<>(2, -1L);
                } catch (UserBannedException ube) {
                    return new Pair<>(4, -1L);
                } catch (CannotLoginException cle) {
                    return new Pair<>(5, -1L);
                } catch (NewDeviceNeedVerifyException nde) {
                    // Saves the server's contact details for this user so case 6 can pass them to
                    // NewDeviceVerifyActivity. The stored local number is replaced with the
                    // account's number.
                    mobile = nde.getUser().getMobile();
                    LoginUserEmailActivity.this.email = nde.getUser().getEmail();
                    countryCode = nde.getUser().getCountryCode();
                    PreferenceUtil.setLocalNumber(context, nde.getUser().getNumber());
                    LogUtil.info(TAG, nde.getMessage());
                    return new Pair<>(6, -1L);
                } catch (NeedTwoStepVerifyException twe) {
                    // Marks two-step verification as enabled. registerUserByEmail reads that flag
                    // on a later successful login to decide whether to store the two-step contact
                    // details.
                    PreferenceUtil.setLocalNumber(context, twe.getUser().getNumber());
                    PreferenceUtil.setStepVerification(context, true);
                    user = twe.getUser();
                    LogUtil.info(TAG, twe.getMessage());
                    return new Pair<>(10, -1L);
                } catch (LockedException le) {
                    LogUtil.error(TAG, le);
                    return new Pair<>(7, le.getTimeRemaining());
                } catch (ServiceErrorException errorException) {
                    errorMessage = String.format(getString(R.string.dailog_service_content_event_code), errorException.getMessage());
                    return new Pair<>(11, -1L);
                } catch (NonSuccessfulResponseCodeException e) {
                    return new Pair<>(12, -1L);
                } catch (IOException ioe) {
                    LogUtil.error(TAG, ioe);
                    return new Pair<>(8, -1L);
                }
            }

            @Override
            public void onPostExecute(Pair<Integer, Long> result) {
                ProgressDialogUtil.dismiss();

                // Clears the values from the intent so later button presses do not resend a key, a
                // captcha or an auto-login password.
                verKey = "";
                captcha = "";
                userPassword = "";

                switch (result.first) {
                    case 1: // logged in
                        checkUserConfig();
                        break;
                    case 2: // account not found or authorization failed
                        ToastUtil.showToast(context, R.string.account_not_registered);
                        break;
                    case 3: // email does not exist
                        ToastUtil.showToast(context, R.string.account_not_registered);
                        break;
                    case 4: // user banned
                        ToastUtil.showToast(context, R.string.login_failed_user_banned);
                        break;
                    case 5: // login not allowed
                        ToastUtil.showToast(context, R.string.login_failed_not_allowed_tips);
                        break;

                    case 9: // timeout
                        ToastUtil.showToast(context, R.string.network_timeout);
                        break;
                    case 11: // service error
                        ToastUtil.showToast(context, errorMessage);
                        break;
                    case 12: // unsuccessful response
                        ToastUtil.showToast(context, R.string.account_server_error);
                        break;
                    // Codes 8 and 7 fall through to the same generic failure toast.
                    case 8: // other I/O error
                    case 7: // account locked
                        ToastUtil.showToast(context, R.string.phone_login_failed);
                        break;
                    case 6: // new device needs verification
                        Intent intent = new Intent(context, NewDeviceVerifyActivity.class);
                        intent.putExtra("phone_number", mobile);
                        intent.putExtra("email", LoginUserEmailActivity.this.email);
                        intent.putExtra("user_name", username);
                        intent.putExtra("country_code", countryCode);
                        // The next screen receives the encoded password, the same form sent to the
                        // server, along with the identifiers captured from the exception.
                        intent.putExtra("password", PasswordEncoder.encode(password));
                        startActivity(intent);
                        break;
                    case 10: // two-step verification required
                        // Uses the user taken from NeedTwoStepVerifyException to prefill the
                        // two-step screen's email, mobile and mobile country code.
                        TwoStepVerifyActivity.launch(context, username, PasswordEncoder.encode(password), null, null, user.getStepVerificationEmail(), user.getStepVerificationMobile(), user.getStepVerificationMobileCountryCode());
                        break;
                    case 13: // captcha required
                        // This screen closes without a transition animation before the captcha
                        // screen opens, passing along the parsed verKeyResponse.
                        finish();
                        overridePendingTransition(0, 0);
                        CaptchaActivity.launch(context, countryCode, LoginUserEmailActivity.this.email, password, false, "", verKeyResponse, 3);
                        break;
                    default:
                        ToastUtil.showToast(context, R.string.phone_login_failed);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Signs in and sets up the local account. It stores a fresh registration id, archives existing
     * sessions, and creates a 52-character signaling key before calling the server. Any
     * IOException thrown here propagates to performLogin's catch chain, which skips every later
     * step, so setRegistrationComplete is reached only when all earlier steps succeed.
     */
    public final void registerUserByEmail(@Nullable String email, String encodePassword) throws IOException {
        int registrationId = KeyHelper.generateRegistrationId(false);
        PreferenceUtil.setLocalRegistrationId(context, registrationId);
        SessionUtil.archiveAllSessions(context);
        signalingKey = RandomStringUtil.randomString(52);

        // The provider is cast to its concrete type so its user and device id can be replaced
        // after login.
        StaticCredentialsProvider credentialsProvider = (StaticCredentialsProvider) accountManager.getProvider();

        AccountAttributes attributes = new AccountAttributes(signalingKey,
                registrationId,
                true,
                null,
                DeviceInfoUtil.getDeviceName(context),
                null,
                encodePassword,
                email,
                verKey,
                captcha);

        user = accountManager.userEmailPasswordLogin(attributes);
        // The provider is switched to the returned number only when the server sent one. Without
        // this, the key upload and config calls below would go out under the pre-login
        // credentials.
        if (!TextUtils.isEmpty(user.getNumber())) {
            credentialsProvider.setUser(user.getNumber());
            credentialsProvider.setDeviceId(user.getDeviceId());
            accountManager.setProvider(credentialsProvider);
        }

        ProfileKeyUtil.setProfileKey(context, user.getProfileKey());

        PreferenceUtil.setProfileName(context, user.getName());
        PreferenceUtil.setLocalNumber(context, user.getNumber());
        PreferenceUtil.setDeviceId(context, user.getDeviceId());
        PreferenceUtil.setDeviceIconSwitch(context, user.isDeviceIconSwitch());
        PreferenceUtil.setDeviceIconDisplay(context, user.isDeviceIconDisplay());

        // Builds the local recipient for the user's own number and stores the profile name on it.
        Recipient self = Recipient.from(context, Address.fromSerialized(user.getNumber()), true);
        DatabaseFactory.getRecipientDatabase(context).setProfileName(self, user.getName());

        // Fresh pre-keys and a signed pre-key are generated from the identity key pair and
        // uploaded together with the identity public key.
        IdentityKeyPair identityKey = IdentityKeyUtil.getIdentityKeyPair(context);
        List<PreKeyRecord> records = PreKeyUtil.generatePreKeys(context);
        SignedPreKeyRecord signedPreKey = PreKeyUtil.generateSignedPreKey(context, identityKey, true);

        accountManager.setPreKeys(identityKey.getPublicKey(), signedPreKey, records);

        PreferenceUtil.setPushDisabled(context, !AppConfig.getInstance().isPushSupported());
        PreferenceUtil.setWebsocketRegistered(context, true);

        // Records the user's own identity key as verified for the user's own address, with the
        // current time.
        DatabaseFactory.getIdentityDatabase(context).saveIdentity(Address.fromSerialized(user.getNumber()), identityKey.getPublicKey(), IdentityDatabase.VerifiedStatus.VERIFIED, true, System.currentTimeMillis(), true);

        PreferenceUtil.setVerifying(context, false);
        PreferenceUtil.setLocalNumber(context, user.getNumber());
        PreferenceUtil.setMobile(context, user.getMobile());
        PreferenceUtil.setSignalingKey(context, signalingKey);
        // Online status is treated as enabled only when the server value is exactly 1; any other
        // value disables it.
        PreferenceUtil.setOnlineStatusEnabled(context, user.getOnlineStatusSetting() == 1);
        PreferenceUtil.setSignedPreKeyRegistered(context, true);
        PreferenceUtil.setPushRegistered(context, true);
        PreferenceUtil.setUnauthorizedReceived(context, false);
        PreferenceUtil.setCountryCode(context, user.getCountryCode());
        PreferenceUtil.setSettingUsername(context, user.getSettingUsername());
        PreferenceUtil.setUserName(context, user.getUserName());
        PreferenceUtil.setEmail(context, user.getEmail());
        PreferenceUtil.setSettingPwd(context, user.isSettingPwd());
        PreferenceUtil.setBackgroundColor(context, user.getBkgColor());
        PreferenceUtil.setQrcodeValidTime(context, user.getQrcodeValidTime());
        PreferenceUtil.setAutoDestructTime(context, user.getAutoDestructTime());


        // When the server reports no custom status, the stored one is cleared to null so a value
        // from a previous account is not kept.
        if (user.isCustomStatusSet()) {
            PreferenceUtil.setCustomStatus(context, user.getCustomStatus());
        } else {
            PreferenceUtil.setCustomStatus(context, null);
        }
        PreferenceUtil.setPersonalStatusSet(context, user.getPersonalStatusSet() == 1);

        // Two-step contact details are stored only when the flag is already on, for example after
        // an earlier NeedTwoStepVerifyException in this activity.
        if (PreferenceUtil.isStepVerificationEnabled(context)) {
            PreferenceUtil.setStepVerificationEmail(context, user.getStepVerificationEmail());
            PreferenceUtil.setStepVerificationMobile(context, user.getStepVerificationMobile());
            PreferenceUtil.setStepVerificationMobileCountryCode(context, user.getStepVerificationMobileCountryCode());
        }

        // An expiry of zero or less leaves the stored setting unchanged. A positive value is
        // stored as a string, for example 30 as "30".
        if (user.getAttachmentExpire() > 0)
            PreferenceUtil.setAttachmentExpire(context, user.getAttachmentExpire() + "");

        PreferenceUtil.setRegistrationComplete(context, true); 

        DebugLog.debug(TAG, "email:" + user.getEmail());
        DebugLog.debug(TAG, "mobile:" + user.getMobile());

        // Queues a job to fetch the user's own profile, built from the local recipient created
        // above.
        ApplicationContext.from(context).getJobManager().add(new RetrieveProfileJob(context, self));
    }

    /**
     * Fetches the account config in the background, then routes on the UI thread. It needs the
     * user field set by a successful registerUserByEmail.
     */
    @SuppressLint("StaticFieldLeak")
    public final void checkUserConfig() {
        new AsyncTask<Void, Void, UserConfig>() {
            @Override
            public UserConfig doInBackground(Void... params) {
                try {
                    return accountManager.getConfig();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onPostExecute(UserConfig config) {
                super.onPostExecute(config);
                if (config != null) {
                    // The invite-code screen opens only when the config reports invite-code
                    // registration and the user's status equals 1. The flags set just before it
                    // mark the push and registration steps as complete.
                    if (config.isInviteCodeRegistered() && user.getStatus() == 1) {
                        PreferenceUtil.setPushRegistered(context, true);
                        PreferenceUtil.setRegistrationComplete(context, true); 
                        PreferenceUtil.setInviteCodeRequired(context, true);
                        InputInviteCodeActivity.start(context);
                    } else {
                        // A user without a name goes to profile editing before reaching the home
                        // screen.
                        if (TextUtils.isEmpty(user.getName())) {
                            EditProfileActivity.start(context, false);
                        } else {
                            // Home is opened with INIT_EXTRA set and a notices job queued. The
                            // login is marked complete, then every open activity is finished.
                            Intent intent = new Intent(context, AntHomeActivity.class);
                            ApplicationContext.from(ApplicationContext.getInstance()).getJobManager().add(new GetNoticesJob(ApplicationContext.getInstance()));
                            intent.putExtra("INIT_EXTRA", true);
                            PreferenceUtil.setLoginComplete(context, true);
                            startActivity(intent);
                            ApplicationContext.getInstance().finishAllActivities();
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(user.getName())) {
                        EditProfileActivity.start(context, false);
                    } else {
                        Intent intent = new Intent(context, AntHomeActivity.class);
                        ApplicationContext.from(ApplicationContext.getInstance()).getJobManager().add(new GetNoticesJob(ApplicationContext.getInstance()));
                        intent.putExtra("INIT_EXTRA", true);
                        PreferenceUtil.setLoginComplete(context, true);
                        startActivity(intent);
                        ApplicationContext.getInstance().finishAllActivities();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
