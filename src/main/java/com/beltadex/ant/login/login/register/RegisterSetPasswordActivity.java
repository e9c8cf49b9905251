/*
 * Collects and confirms a password for email registration, sends the registration request, and on
 * success finishes local account setup. The email, verification code and optional invite code
 * arrive as intent extras, and loadIntentData also builds the account manager that both background
 * tasks use. Submitting runs submitRegistration on a pool thread, which turns each outcome into an
 * integer code that onPostExecute reads, and only code 1 goes on to completeAccountSetup. That
 * second task uploads identity keys and pre-keys, writes the returned user fields to preferences,
 * then opens the success screen and closes every registered activity.
 */
package com.beltadex.ant.login.login.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.beltadex.ant.jobs.RetrieveProfileJob;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.service.RotateSignedPreKeyListener;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import base.app.core.config.AppConfig;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import support.core.app.util.DebugLogger;
import lib.ant.core.util.DeviceInfoUtil;
import com.beltadex.ant.util.EmailFormatter;
import common.app.core.util.PasswordEncoder;
import com.beltadex.ant.util.PreferenceUtil;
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
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.AccountAttributes;
import org.whispersystems.signalservice.internal.push.LockedException;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.util.StaticCredentialsProvider;

public class RegisterSetPasswordActivity extends BaseActionBarActivity implements View.OnClickListener {
  private static final String TAG = "RegisterSetPasswordActivity";

  private Context context;
  private SignalServiceAccountManager accountManager;

  private EditText passwordInput;
  private EditText confirmInput;
  private TextView submitButton;

  /**
   * Random 52-character service credential created in submitRegistration and sent in the account
   * attributes; completeAccountSetup later saves this same value to preferences, so it must be set
   * before that method runs.
   */
  private String password;

  private String email;
  private String registerCode;
  /**
   * Read from the intent by loadIntentData; when the invite code is null or empty, the request
   * carries none.
   */
  private String inviteCode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ApplicationContext.getInstance().registerActivity(this);

    context = this;

    setContentView(R.layout.activity_register_set_password);

    ApplicationContext.getInstance().registerActivity(this);

    initViews();

    // Must run before any submit click, since submitRegistration needs accountManager and the
    // email and code fields set here.
    loadIntentData();
  }

  private void initViews() {
    passwordInput = (EditText) findViewById(R.id.password_input);
    confirmInput = (EditText) findViewById(R.id.confirm_input);
    submitButton = (TextView) findViewById(R.id.submit);

    findViewById(R.id.back).setOnClickListener(this);
    submitButton.setOnClickListener(this);

    // Both fields re-check the button on every edit, so its state always reflects the current pair
    // of texts.
    passwordInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        updateSubmitButton();
      }
    });

    confirmInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        updateSubmitButton();
      }
    });
  }

  private void loadIntentData() {
    String url = PreferenceUtil.getApiDomainUrl(context);

    // Built with an empty user string; completeAccountSetup later puts the returned number and
    // device id onto its credentials provider.
    accountManager = AccountManagerFactory.createManager(context, "", url);

    email = getIntent().getStringExtra("bundle_mail");
    registerCode = getIntent().getStringExtra("bundle_code");
    inviteCode = getIntent().getStringExtra("invite_code");
  }

  /**
   * Enables submit only when both trimmed texts have at least 6 characters and equal length; for
   * example "abcdef" and "abcdeg" enable it, because matching content is only checked on click.
   */
  private void updateSubmitButton() {
    String pass = passwordInput.getText().toString().trim();
    String confirm = confirmInput.getText().toString().trim();

    boolean enabled = pass.length() >= 6 && confirm.length() >= 6 && pass.length() == confirm.length();

    submitButton.setEnabled(enabled);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back: {
        finish();
        break;
      }

      case R.id.submit: {
        // Ignores a tap that comes too soon after the previous one, so a double tap does not start
        // two registration tasks.
        if (DensityUtil2.isFastDoubleClick()) return;

        String pass = passwordInput.getText().toString().trim();
        String confirm = confirmInput.getText().toString().trim();

        // Checks run in order: empty password, then the format of both fields through
        // isValidPassword, then an exact match; the first failure shows its toast and stops.
        if (TextUtils.isEmpty(pass)) {
          ToastUtil.showToast(context, R.string.password_tip);
          return;
        }

        boolean passwordValid = EmailFormatter.isValidPassword(pass);
        boolean confirmValid = EmailFormatter.isValidPassword(confirm);
        if (!passwordValid || !confirmValid) {
          ToastUtil.showToast(context, R.string.password_limit_tip);
          return;
        }

        if (!TextUtils.equals(pass, confirm)) {
          ToastUtil.showToast(context, R.string.password_not_same);
          return;
        }
        submitRegistration();
        break;
      }
    }
  }

  @SuppressLint("StaticFieldLeak")
  private void submitRegistration() {
    // The progress dialog is dismissed in onPostExecute whatever the result code is.
    ProgressDialogUtil.show(this, false);

    // The pair holds a status code and the user, and the user is non-null only for code 1;
    // errorMessage carries the server text, which only code 7 uses.
    new AsyncTask<Void, Void, Pair<Integer, User>>() {
      String errorMessage = "";
      @Override
      protected Pair<Integer, User> doInBackground(Void... voids) {
        try {
          // A new registration id is stored and existing sessions are archived before the request
          // is sent, so these changes stay in place even if the request fails.
          int registrationId = KeyHelper.generateRegistrationId(false);

          PreferenceUtil.setLocalRegistrationId(context, registrationId);

          SessionUtil.archiveAllSessions(context);

          password = RandomStringUtil.randomString(52);

          String signalProfileKey = ProfileKeyUtil.getProfileKeyString(context);
          String pass = passwordInput.getText().toString().trim();

          // Sends the random service credential, registration id, profile key, device name,
          // verification code, the encoded typed password and the email together.
          AccountAttributes attributes =
                  new AccountAttributes(password, registrationId, true, signalProfileKey, DeviceInfoUtil.getDeviceName(context), registerCode, PasswordEncoder.encode(pass), email);

          if (!TextUtils.isEmpty(inviteCode)) attributes.setInviteCode(inviteCode);

          // Blocking network call; each exception it throws is mapped to a status code by the
          // catch blocks below.
          User user = accountManager.requestEmailRegister(attributes);

          return new Pair<>(1, user);
        } catch (ServiceErrorException e) {
          // The server's message is inserted into the localized template and later shown as-is for
          // code 7.
          errorMessage = String.format(getString(R.string.ServiceErrorException), e.getMessage());
          return new Pair<>(7, null);

        } catch (TimeOutException e) {
          LogUtil.error(TAG, e);
          return new Pair<>(6, null);
        } catch (AuthorizationFailedException ioe) {
          LogUtil.error(TAG, ioe);
          return new Pair<>(2, null);

        } catch (RateLimitException e) {
          return new Pair<>(3, null);

        } catch (LockedException lex) {
          LogUtil.error(TAG, lex);
          return new Pair<>(4, null);
        } catch (NonSuccessfulResponseCodeException e) {
          LogUtil.error(TAG, e);
          // A response whose message is exactly "889" becomes code 8, which shows the invalid-code
          // toast; any other unsuccessful response becomes the generic code 5.
          if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().equals("889"))
            return new Pair<>(8, null);
          else
            return new Pair<>(5, null);
        } catch (Exception e) {
          // Anything the earlier catches did not match falls through to the generic failure code
          // 5.
          LogUtil.error(TAG, e);
          return new Pair<>(5, null);
        }
      }

      @Override
      protected void onPostExecute(Pair<Integer, User> pair) {
        ProgressDialogUtil.dismiss();
        DebugLogger.info(TAG, "onCodePasswordComplete onPostExecute result:" + pair.first);
        // Codes 4 and 5 share the generic failure message, and with no default branch any other
        // code only dismisses the dialog.
        switch (pair.first) {
          case 1:
            completeAccountSetup(pair.second);
            break;
          case 2:
            ToastUtil.showToast(context, R.string.RegistrationActivity_made_up_or_malformed_registration_id);
            break;
          case 3:
            ToastUtil.showToast(context, R.string.RegistrationActivity_rate_limit);
            break;
          case 4:
          case 5:
            ToastUtil.showToast(context, R.string.RegistrationActivity_unknown_error_register_failed);
            break;
          case 6:
            ToastUtil.showToast(context, R.string.RegistrationActivity_connection_timed_out);
            break;
          case 7:
            ToastUtil.showToast(context, errorMessage);
            break;
          case 8:
            ToastUtil.showToast(context, R.string.RegistrationActivity_invalid_code);
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  private void completeAccountSetup(User user) {
    // The cast assumes the account manager's provider is a StaticCredentialsProvider.
    StaticCredentialsProvider provider = (StaticCredentialsProvider) accountManager.getProvider();

    // Only when the server returns a number are it and the device id written to the provider and
    // to preferences, before the pre-key upload below uses the same account manager.
    if (!TextUtils.isEmpty(user.getNumber())) {
      provider.setUser(user.getNumber());
      provider.setDeviceId(user.getDeviceId());
      PreferenceUtil.setLocalNumber(context, user.getNumber());
      PreferenceUtil.setDeviceId(getBaseContext(), user.getDeviceId());
      accountManager.setProvider(provider);
    }

    ProgressDialogUtil.show(this, false);

    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... voids) {
        // 密钥
        IdentityKeyPair identityKeyPair = IdentityKeyUtil.getIdentityKeyPair(context);
        // 密钥
        List<PreKeyRecord> records = PreKeyUtil.generatePreKeys(context);
        // The keys are prepared first; setPreKeys then uploads the identity public key, the signed
        // pre-key and the list of one-time pre-keys.
        SignedPreKeyRecord signedPreKey = PreKeyUtil.generateSignedPreKey(context, identityKeyPair, true);
        try {
          // If the upload throws, none of the preference writes below happen and the task returns
          // 2 or 3.
          accountManager.setPreKeys(identityKeyPair.getPublicKey(), signedPreKey, records);
          // The feature flag is set to the opposite of the push support in the app config.
          PreferenceUtil.setFeatureDisabled(context, !AppConfig.getInstance().isPushSupported());

          PreferenceUtil.setSignedPreKeyRegistered(context, true);
          // Stores the account's own identity key as verified under its number.
          DatabaseFactory.getIdentityDatabase(context).saveIdentity(Address.fromSerialized(user.getNumber()),
                  identityKeyPair.getPublicKey(), IdentityDatabase.VerifiedStatus.VERIFIED, true, System.currentTimeMillis(), true);
          PreferenceUtil.setVerifying(context, false);
          PreferenceUtil.setLocalNumber(context, user.getNumber());
          PreferenceUtil.setMobile(context, user.getMobile());
          PreferenceUtil.setCountryCode(context, user.getCountryCode());
          PreferenceUtil.setUserName(context, user.getUserName());
          PreferenceUtil.setSettingUsername(context, user.getSettingUsername());
          // Saves the random service credential from submitRegistration, not the password the user
          // typed.
          PreferenceUtil.setPassword(context, password);
          PreferenceUtil.setServicePasswordSaved(context, true);
          PreferenceUtil.setPushRegistered(context, true);
          PreferenceUtil.setUnauthorizedReceived(context, false);
          PreferenceUtil.setProfileName(context, user.getName());
          PreferenceUtil.setEmail(context, user.getEmail());
          PreferenceUtil.setNewAccount(context, true);
          PreferenceUtil.setQrcodeValidTime(context, user.getQrcodeValidTime());
          PreferenceUtil.setAutoDestructTime(context, user.getAutoDestructTime());
          PreferenceUtil.setDeviceId(context, user.getDeviceId());

          Address address = Address.fromSerialized(user.getNumber());
          Recipient recipient = Recipient.from(context, address, true);
          // Queues a job that fetches the profile of the new account's own recipient.
          ApplicationContext.from(context).getJobManager().add(new RetrieveProfileJob(context, recipient));

        } catch (NonSuccessfulResponseCodeException responseEx) {
          LogUtil.error(TAG, responseEx);
          return 2;

        } catch (IOException ioEx) {
          LogUtil.error(TAG, ioEx);
          return 3;
        }

        // Reached only when every step in the try has finished.
        return 1;
      }

      @Override
      protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        ProgressDialogUtil.dismiss();
        // On result 2 or 3 the dialog is dismissed, an error is shown and the user stays on this
        // screen.
        switch (result) {
          case 1:
            // 开启key更新监听
            RotateSignedPreKeyListener.schedule(context);
            PreferenceUtil.setRegistrationComplete(context, true);
            // Passing false makes the success screen show the finish label and the
            // register-success subtitle; finishAllActivities then closes this screen and the
            // others registered earlier.
            RegisterSuccessActivity.start(context, user.getUserName(), email, false);
            ApplicationContext.getInstance().finishAllActivities();
            break;
          case 2:
          case 3:
            ToastUtil.showToast(context, R.string.RegistrationActivity_unknown_error_register_failed);
            break;
        }

      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
