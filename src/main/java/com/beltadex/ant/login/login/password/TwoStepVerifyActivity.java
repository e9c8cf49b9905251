/*
 * Runs the second step of an email-code login: it asks for the two-step verification password and
 * then registers this device with the server. The activity must be started through launch, because
 * onCreate reads the same extra keys that launch writes. A login click copies the typed password
 * and runs finishLogin on a worker thread. finishLogin creates new registration data, signs in
 * with the email code, saves the returned user data and keys, and leaves the result in the user
 * field. onPostExecute then turns the numeric status into either navigation or a toast. The
 * forgot-password link opens the email or phone recovery screens, based on the addresses passed
 * in.
 */
package com.beltadex.ant.login.login.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.TwoStepVerifyEmailCodeActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.TwoStepVerifyPhoneActivity;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import base.app.core.config.AppConfig;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import lib.app.core.ui.widget.dialog.verify.FindPasswordDialog;
import com.beltadex.ant.util.DebugLog;
import lib.ant.core.util.DeviceInfoUtil;
import com.beltadex.ant.util.PreferenceUtil;
import common.app.core.util.PasswordEncoder;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;
import java.util.List;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyHelper;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.CannotLoginException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordLockedException;
import org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordWrongException;
import org.whispersystems.signalservice.api.push.exceptions.UserBannedException;
import org.whispersystems.signalservice.internal.push.AccountAttributes;
import org.whispersystems.signalservice.internal.push.LockedException;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.util.StaticCredentialsProvider;

public class TwoStepVerifyActivity extends BaseActionBarActivity implements View.OnClickListener{

    private static final String TAG = TwoStepVerifyActivity.class.getSimpleName();

    private EditText passwordField;
    private TextView forgotPasswordView;
    private TextView loginButton;
    /**
     * Set to this activity in onCreate before the extras are read, since the preference reads and
     * account manager creation need it.
     */
    private Context context;
    /**
     * Read from preferences at creation and written back unchanged near the end of finishLogin.
     */
    private String localAccount;
    private SignalServiceAccountManager accountManager;
    private String userName;
    private String phoneNumber;
    private String twoStepEmail;
    private String twoStepPhone;
    private String twoStepCountryCode;
    private String password;
    /**
     * Copied from the field on the UI thread before the background task starts, so the worker
     * never touches the EditText.
     */
    private String enteredPassword;
    /**
     * A random 52-character string that is sent in the account attributes and then stored as the
     * local password.
     */
    private String generatedPassword;
    /**
     * The "code" extra, passed to the server together with the account attributes in
     * userEmailCodeLogin.
     */
    private String verifyCode;
    /**
     * Assigned by finishLogin on the worker thread and stays null until a login call returns.
     * onPostExecute reads it only when the status is 1.
     */
    private User user;
    /**
     * Returned by animOut. It is cleared just before all activities are finished on the path to
     * the home screen.
     */
    private boolean animOutEnabled = true;

    /**
     * Packs each argument under a fixed key that readIntentExtras reads back, so the keys in both
     * places must match. Null arguments come back as null, and TextUtils.isEmpty treats null as
     * empty.
     */
    public static void launch(Context context, String userName, String password, String phoneNumber,
                              String code,
                              String twoStepEmail, String twoStepPhone,String twoStepCountryCode) {
        Intent intent = new Intent(context, TwoStepVerifyActivity.class);
        intent.putExtra("user_name",userName);
        intent.putExtra("password",password);
        intent.putExtra("phone_number",phoneNumber);
        intent.putExtra("code",code);
        intent.putExtra("twoStepEmail",twoStepEmail);
        intent.putExtra("twoStepPhone",twoStepPhone);
        intent.putExtra("twoStepCountryCode",twoStepCountryCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is registered with the application instance, on which finishAllActivities
        // is later called after a successful login.
        ApplicationContext.getInstance().registerActivity(this);

        context = this;
        // The layout must be set before initViews, because findViewById returns views only from
        // the current content view.
        setContentView(R.layout.activity_two_step_verification);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        localAccount = PreferenceUtil.getLocalAccount(context);
        // Built with an empty second argument and the stored local account. finishLogin later
        // casts this manager's provider to StaticCredentialsProvider.
        accountManager = AccountManagerFactory.createManager(context,"", localAccount);
        twoStepEmail = getIntent().getStringExtra("twoStepEmail");
        twoStepPhone = getIntent().getStringExtra("twoStepPhone");
        twoStepCountryCode = getIntent().getStringExtra("twoStepCountryCode");
        userName = getIntent().getStringExtra("user_name");
        password = getIntent().getStringExtra("password");
        phoneNumber = getIntent().getStringExtra("phone_number");
        verifyCode = getIntent().getStringExtra("code");
    }

    private void initViews() {
        passwordField = findViewById(R.id.edit_text);
        forgotPasswordView = findViewById(R.id.two_step_verify_forget_password);
        loginButton = findViewById(R.id.vw_devices__login_button_login);
        View backButton = findViewById(R.id.vw_drag_bar__back_button);
        backButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // The login button is only enabled while a password has been entered
        passwordField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Trimming keeps whitespace-only input such as "   " from enabling the button, but
                // the password sent later is the untrimmed text.
                if (s.toString().trim().length() > 0){
                    loginButton.setEnabled(true);
                }else {
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public boolean animOut() {
        return animOutEnabled;
    }

    @SuppressLint("StaticFieldLeak")
    private void submitLogin() {
        enteredPassword = passwordField.getText().toString();

        // The dialog stays up for the whole network call, and onPostExecute dismisses it before
        // handling any status.
        ProgressDialogUtil.show(this, false);

        // The Pair's first value is a status code (1 success, 2 to 12 for failures) and its second
        // is the lock time remaining, which only LockedException sets; every other status uses -1.
        // The thread pool executor lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the serial default.
        new AsyncTask<Void, Void, Pair<Integer, Long>>() {
            // Written only in the ServiceErrorException branch and shown only for status 11.
            // AsyncTask makes values written in doInBackground visible in onPostExecute.
            private String errorMessage = "";

            @Override
            protected Pair<Integer, Long> doInBackground(Void... params) {
                try {
                    finishLogin();
                    return new Pair<>(1, -1L);
                } catch (ServiceErrorException e){
                    // The server's message is inserted into the resource's format string, so the
                    // toast shows the server's own text.
                    errorMessage = String.format(getString(R.string.ServiceErrorException),e.getMessage());
                    return new Pair<>(11, -1L);
                } catch (TwoStepVerifyPasswordLockedException e){
                    return new Pair<>(10, -1L);
                } catch (TwoStepVerifyPasswordWrongException e){
                    e.printStackTrace();
                    return new Pair<>(9, -1L);
                } catch (TimeOutException e) {
                    return new Pair<>(8, -1L);
                } catch (RateLimitException e) {
                    return new Pair<>(7, -1L);
                } catch (AuthorizationFailedException e) {
                    return new Pair<>(6, -1L);
                } catch (UserBannedException e) {
                    return new Pair<>(4, -1L);
                } catch (CannotLoginException e) {
                    return new Pair<>(5, -1L);
                } catch (LockedException e) {
                    LogUtil.warn(TAG, e);
                    // Status 2 carries the remaining lock time from the exception as the Pair's
                    // second value.
                    return new Pair<>(2, e.getTimeRemaining());
                } catch (NonSuccessfulResponseCodeException e) {
                    LogUtil.warn(TAG, e);
                    return new Pair<>(12, -1L);
                } catch (IOException e) {
                    LogUtil.warn(TAG, e);
                    // Any IOException not matched above becomes status 3, which falls through to
                    // the final else in onPostExecute.
                    return new Pair<>(3, -1L);
                }
            }

            @Override
            protected void onPostExecute(Pair<Integer, Long> result) {
                ProgressDialogUtil.dismiss();
                DebugLog.debug(TAG, "onLoginbtnClick onPostExecute result:" + result.first);
                // On success, a user with an empty profile name is sent to profile editing and
                // this activity stays open. Otherwise notices are fetched, login is marked
                // complete and the home screen is opened.
                if (result.first == 1) {
                    if (TextUtils.isEmpty(user.getName())) {
                        Intent intent = new Intent(context, EditProfileActivity.class);
                        startActivity(intent);
                    } else {
                        ApplicationContext.from(ApplicationContext.getInstance()).getJobManager().add(new GetNoticesJob(ApplicationContext.getInstance()));
                        Intent intent = new Intent(context, AntHomeActivity.class);
                        intent.putExtra("INIT_EXTRA", true);
                        PreferenceUtil.setLoginComplete(context, true);
                        startActivity(intent);
                        // The out animation is turned off before every registered activity is
                        // finished, so animOut returns false from here on.
                        animOutEnabled = false;
                        ApplicationContext.getInstance().finishAllActivities();
                    }
                } else if (result.first == 2) {
                    ToastUtil.showToast(context, R.string.login_failed);
                }
                else if (result.first == 4) {
                    ToastUtil.showToast(context, R.string.login_account_banned);
                }
                else if (result.first == 5) {
                    ToastUtil.showToast(context, R.string.login_account_canot_sign_in_msg);
                }
                else if (result.first == 6) {
                    ToastUtil.showToast(context, R.string.login_authorization_failed_ex_msg);
                }
                else if (result.first == 7) {
                    ToastUtil.showToast(context, R.string.login_rate_limit_ex_msg);
                }
                else if (result.first == 8) {
                    ToastUtil.showToast(context, R.string.connection_timeout);
                }
                else if (result.first == 9) {
                    ToastUtil.showToast(context, R.string.TwoStepVerifyPasswordWrongException);
                }
                else if (result.first == 10) {
                    ToastUtil.showToast(context, R.string.login_account_banned);
                }
                else if (result.first == 11) {
                    ToastUtil.showToast(context, errorMessage);
                }
                else if (result.first == 12) {
                    ToastUtil.showToast(context, R.string.login_broken_connection);
                }
                else{
                    ToastUtil.showToast(context, R.string.cannot_connect_to_ant);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Registers this device with fresh keys and stores the returned account data locally
    private void finishLogin() throws IOException {
        // The new registration id is stored before the server call, so it replaces the old value
        // even if the login then fails.
        final int registrationId = KeyHelper.generateRegistrationId(false);
        PreferenceUtil.setLocalRegistrationId(context, registrationId);
        SessionUtil.archiveAllSessions(context);
        generatedPassword = RandomStringUtil.randomString(52);
        // The same provider object is updated twice: first with the entered phone number if there
        // is one, then with the number and device id the server returns.
        StaticCredentialsProvider provider = (StaticCredentialsProvider) accountManager.getProvider();
        if(!TextUtils.isEmpty(phoneNumber)){
            provider.setUser(phoneNumber);
            accountManager.setProvider(provider);
        }
        // The attributes carry the generated password, the new registration id, this device's
        // name, the user name and the phone number.
        AccountAttributes attr = new AccountAttributes(generatedPassword, registrationId, true, null, null, null, DeviceInfoUtil.getDeviceName(this),userName,phoneNumber);

        // Only the encoded form of the typed password is put on the attributes.
        attr.setStepVerificationPassword(PasswordEncoder.encode(enteredPassword));
        // This network call throws the exceptions that submitLogin maps to status codes. If it
        // fails, none of the local state below is written.
        user = accountManager.userEmailCodeLogin(attr,verifyCode);

        // The returned number and device id replace the provider's identity before the prekey
        // upload further down.
        if(!TextUtils.isEmpty(user.getNumber())){
            provider.setUser(user.getNumber());
            provider.setDeviceId(user.getDeviceId());
            accountManager.setProvider(provider);
        }

        ProfileKeyUtil.setProfileKey(this, user.getProfileKey());
        PreferenceUtil.setProfileName(this, user.getName());
        PreferenceUtil.setLocalNumber(this, user.getNumber());
        PreferenceUtil.setDeviceIconSwitch(context, user.isDeviceIconSwitch());
        PreferenceUtil.setDeviceIconDisplay(context, user.isDeviceIconDisplay());
        IdentityKeyPair identityKey = IdentityKeyUtil.getIdentityKeyPair(context);
        List<PreKeyRecord> records = PreKeyUtil.generatePreKeys(context);
        // New prekeys and a signed prekey are generated from the local identity key pair. Both are
        // uploaded together with its public key a few lines below.
        SignedPreKeyRecord signedPreKey = PreKeyUtil.generateSignedPreKey(context, identityKey, true);


        PreferenceUtil.setDeviceId(context, user.getDeviceId());
        accountManager.setPreKeys(identityKey.getPublicKey(), signedPreKey, records);
        PreferenceUtil.setPushDisabled(context,!AppConfig.getInstance().isPushSupported());
        PreferenceUtil.setPushRegistered(context,true);

        // The device's own identity key is recorded as verified under the account number the
        // server returned.
        DatabaseFactory.getIdentityDatabase(context).saveIdentity(Address.fromSerialized(user.getNumber()), identityKey.getPublicKey(), IdentityDatabase.VerifiedStatus.VERIFIED, true, System.currentTimeMillis(), true);

        PreferenceUtil.setVerifying(context, false);
        PreferenceUtil.setLocalNumber(context, user.getNumber());
        PreferenceUtil.setMobile(context, user.getMobile());
        PreferenceUtil.setCountryCode(context, user.getCountryCode());

        PreferenceUtil.setLocalAccount(context, localAccount);
        // The random password generated above is stored, and it matches the one sent in the
        // account attributes.
        PreferenceUtil.setPassword(context,generatedPassword);
        PreferenceUtil.setOnlineStatusEnabled(context, user.getOnlineStatusSetting() == 1);
        PreferenceUtil.setSignedPreKeyRegistered(context, true);
        PreferenceUtil.setPromptedPushRegistration(context,true);
        PreferenceUtil.setUnauthorizedReceived(context,false);
        PreferenceUtil.setSettingUsername(context,user.getSettingUsername());
        PreferenceUtil.setUserName(context,user.getUserName());
        PreferenceUtil.setEmail(context,user.getEmail());
        PreferenceUtil.setSettingPwd(context,user.isSettingPwd());
        PreferenceUtil.setBackgroundColor(context, user.getBkgColor());
        PreferenceUtil.setQrcodeValidTime(context,user.getQrcodeValidTime());
        PreferenceUtil.setAutoDestructTime(context,user.getAutoDestructTime());
        // Two-step verification is marked on unconditionally, since this screen only handles
        // accounts that use it. The recovery email, phone and country code are taken from the
        // server reply.
        PreferenceUtil.setStepVerification(context,true);
        PreferenceUtil.setStepVerificationEmail(context,user.getStepVerificationEmail());
        PreferenceUtil.setStepVerificationMobile(context,user.getStepVerificationMobile());
        PreferenceUtil.setStepVerificationMobileCountryCode(context,user.getStepVerificationMobileCountryCode());
        PreferenceUtil.setRegistrationComplete(context,true);

        // When no custom status is set, null is stored, which clears any value left from an
        // earlier account.
        if(user.isCustomStatusSet()){
            PreferenceUtil.setCustomStatus(context, user.getCustomStatus());
        } else {
            PreferenceUtil.setCustomStatus(context, null);
        }

        PreferenceUtil.setPersonalStatusSet(context,user.getPersonalStatusSet()==1) ;
        // The attachment expiry is stored as a string only when it is positive. A zero or negative
        // value leaves the previous preference untouched.
        if (user.getAttachmentExpire() > 0){
            PreferenceUtil.setAttachmentExpire(context,user.getAttachmentExpire()+"");
        }
        // The self recipient is built from the local number saved above, so this must run after
        // those preference writes.
        Recipient self = Recipient.from(this, Address.fromSerialized(PreferenceUtil.getLocalNumber(this)), true);

        // A profile refresh is flagged and RetrieveProfileJob is queued, so the profile is fetched
        // in the background after login.
        PreferenceUtil.setNeedRefreshProfile(this,true);
        ApplicationContext.from(this).getJobManager().add(new RetrieveProfileJob(this, self));
    }

    /**
     * Picks the recovery route: neither address gives a toast, one address opens that screen
     * directly, and both show a chooser. All routes use request code 112. The country code comes
     * from the launch extras.
     */
    public void chooseRecoveryMethod(){
        if(TextUtils.isEmpty(twoStepEmail) && TextUtils.isEmpty(twoStepPhone)){
            ToastUtil.showToast(this, R.string.TwoStepVerifyCannotRecover);
        } else if(!TextUtils.isEmpty(twoStepEmail) && TextUtils.isEmpty(twoStepPhone)){
            TwoStepVerifyEmailCodeActivity.start(this, 112, twoStepEmail);
        } else if(TextUtils.isEmpty(twoStepEmail) && !TextUtils.isEmpty(twoStepPhone)){
            TwoStepVerifyPhoneActivity.start(this, twoStepPhone, twoStepCountryCode, 112);
        } else {
            // Both recovery options are available, let the user pick one
            FindPasswordDialog findPasswordDialog = new FindPasswordDialog(this);
            findPasswordDialog.setListener(new FindPasswordDialog.FindPasswordListener() {
                @Override
                public void onEmailRecovery() {
                    TwoStepVerifyEmailCodeActivity.start(TwoStepVerifyActivity.this, 112, twoStepEmail);
                }
                @Override
                public void onPhoneRecovery() {
                    TwoStepVerifyPhoneActivity.start(TwoStepVerifyActivity.this, twoStepPhone, twoStepCountryCode, 112);
                }
            });
            findPasswordDialog.show();

        }
    }
    @Override
    public void onClick(View v) {
        // Clicks are routed by view id: the forgot-password link, the login button and the back
        // button.
        int i = v.getId();
        if (i == R.id.two_step_verify_forget_password) {
            chooseRecoveryMethod();
        } else if (i == R.id.vw_devices__login_button_login) {
            // Ignore repeated quick clicks
            if(DensityUtil2.isFastDoubleClick()){
                return;
            }

            submitLogin();
        } else if (i == R.id.vw_drag_bar__back_button) {
            // Going back only finishes this screen, and no login state is written on that path.
            finish();
        }
    }
}
