/*
 * Asks the user to re-enter the current two-step verification password, then opens a follow-up
 * two-step settings screen chosen by an integer type passed in the start intent. onCreate reads
 * that type, builds an account manager and wires the input so the confirm button follows whether
 * any text is present. Confirming checks the password with the server on a background thread,
 * turns each outcome into a small result code, and on the UI thread either opens the next screen
 * for the type or shows a toast. The forgot-password action picks a recovery route from the
 * contacts stored in preferences.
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

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.util.FinishActivityManager;

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import lib.app.core.ui.widget.dialog.verify.FindPasswordDialog;
import lib.app.core.util.AppPreferences;
import com.beltadex.ant.util.ToastUtil;
import lib.app.core.util.PasswordUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordLockedException;
import org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordWrongException;

public class VerifyTwoStepPasswordActivity extends PassphraseRequiredActionBarActivity {
  public static final String TAG = VerifyTwoStepPasswordActivity.class.getSimpleName();
  /**
   * Type code from the intent extra, 0 when the extra is absent; 0 matches no case, so no title is
   * set and a successful check opens nothing.
   */
  public int                       verifyType;

  public EditText                  passwordInput;
  public TextView                  confirmButton;
  /**
   * Mirror of the input text, null until the first change; sent encoded to the server and passed
   * unencoded to the next screen.
   */
  public String                    password;

  public SignalServiceAccountManager accountManager;
  public ImmersiveTitleBar titleBar;

  /**
   * Callers pass 118 to 124 to choose the title and the follow-up; any other value still opens the
   * screen but leads nowhere after a successful check.
   */
  public static void start(Context context, int verifyType) {
    Intent intent = new Intent(context, VerifyTwoStepPasswordActivity.class);
    intent.putExtra("two_step_verify_type", verifyType);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    FinishActivityManager.getInstance().addActivity(this);
    setContentView(R.layout.verify_two_step_password_activity);
    // Must be read before initViews, which switches on it to set the title.
    verifyType = getIntent().getIntExtra("two_step_verify_type", 0);
    accountManager = AccountManagerFactory.createManager(this);
    // initViews must run before initPasswordListener, since the listener is attached to
    // passwordInput and a null field would throw.
    initViews();
    initPasswordListener();
  }


  public final void initPasswordListener() {
    passwordInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // The whole current text is copied on each change, so deleting the last character leaves
        // an empty string and the button is disabled again.
        password = s.toString();
        refreshConfirmButton();
      }
    });
  }

  /**
   * 输入框中字符串不为空时，提交按钮被启用
   */
  public final void refreshConfirmButton() {
    confirmButton.setEnabled(!TextUtils.isEmpty(password));
  }

  public final void initViews() {
    passwordInput = (EditText) findViewById(R.id.set_two_step_password);
    confirmButton = (TextView) findViewById(R.id.finish_button);
    titleBar = findViewById(R.id.immersive_title_bar);

    // Only the title depends on the type here; an unmatched type keeps whatever title the layout
    // gives.
    switch (verifyType) {
      case 118:
        titleBar.setTitle(R.string.two_step_turn_off);
        break;
      case 119:
        titleBar.setTitle(R.string.two_step_change_password);
        break;
      case 120:
        titleBar.setTitle(R.string.two_step_set_email);
        break;
      case 121:
        titleBar.setTitle(R.string.two_step_change_email);
        break;
      case 122:
        titleBar.setTitle(R.string.two_step_set_phone);
        break;
      case 123:
        titleBar.setTitle(R.string.two_step_change_phone);
        break;
      case 124:
        titleBar.setTitle(R.string.two_step_verification);
        break;
      default:
        break;
    }
  }

  /**
   * Each tap starts a new task on the shared thread pool, so it does not queue behind other
   * AsyncTasks on the serial executor.
   */
  @SuppressLint("StaticFieldLeak")
  public void onClickConfirm(View v) {
    new AsyncTask<Void, Void, Integer>() {

      // Written in doInBackground and read in onPostExecute; it only carries a value for
      // ERROR_SERVICE.
      public String errorMessage = "";

      // Result codes live only inside this task, linking doInBackground to the switch in
      // onPostExecute.
      private static final int SUCCEED = 1;
      private static final int UNKNOWN_ERROR = 2;
      private static final int ERROR_TOO_FREQUENT = 3;
      private static final int ERROR_WRONG_PASSWORD = 4;
      private static final int TIME_OUT = 5;
      private static final int PASSWORD_LOCKED = 6;
      private static final int ERROR_SERVICE = 7;

      @Override
      public Integer doInBackground(Void... voids) {
        try {
          // twoStepVerify signals failure by throwing, so reaching the next line means the server
          // accepted the encoded password.
          accountManager.twoStepVerify(PasswordUtil.encode(password));
          if (verifyType == 118) {
            // For type 118 only, a second call passes an empty new password; if it throws, the
            // same catches apply, so a correct password can still end in an error toast.
            accountManager.changePassword(PasswordUtil.encode(password), "");
          }
          return SUCCEED;
        } catch (ServiceErrorException e) {
          // The server's exception message is inserted into the localized server_error_s format
          // and shown as is later.
          errorMessage = String.format(getString(R.string.server_error_s), e.getMessage());
          return ERROR_SERVICE;
        } catch (TwoStepVerifyPasswordLockedException e) {
          return PASSWORD_LOCKED;
        } catch (TimeOutException e) {
          e.printStackTrace();
          return TIME_OUT;
        } catch (TwoStepVerifyPasswordWrongException e) {
          e.printStackTrace();
          return ERROR_WRONG_PASSWORD;
        } catch (RateLimitException e) {
          return ERROR_TOO_FREQUENT;
        } catch (Exception e) {
          e.printStackTrace();
          return UNKNOWN_ERROR;
        }
      }

      @Override
      public void onPostExecute(Integer result) {
        switch (result) {
          case SUCCEED:
            // Follow-up screens receive the verified password, so the user does not type it again.
            switch (verifyType) {
              case 118:
                // Clears the local two-step flag and stored contacts so local state matches the
                // server call made in doInBackground.
                AppPreferences.setTwoStepVerifyEnabled(VerifyTwoStepPasswordActivity.this,false);
                AppPreferences.setTwoStepVerifyEmail(VerifyTwoStepPasswordActivity.this, "");
                AppPreferences.setTwoStepVerifyCountryCode(VerifyTwoStepPasswordActivity.this, "");
                AppPreferences.setTwoStepVerifyPhone(VerifyTwoStepPasswordActivity.this, "");
                CancelTwoStepVerifyPasswordSuccessActivity.launch(VerifyTwoStepPasswordActivity.this);
                break;
              case 119:
                SetTwoStepVerifyPasswordActivity.startWithOldPassword(VerifyTwoStepPasswordActivity.this, verifyType, password);
                break;
              case 120:
              case 121:
                SetTwoStepVerifyEmailActivity.launch(VerifyTwoStepPasswordActivity.this, verifyType, password);
                break;
              case 122:
              case 123:
                SetTwoStepVerifyPhoneActivity.startWithPassword(VerifyTwoStepPasswordActivity.this, verifyType, password);
                break;
              case 124:
                // Finishes this screen 1000 ms after the next one is launched; this is the only
                // success branch that finishes it here, so other branches leave it on the back
                // stack.
                ApplicationContext.getInstance().postDelayedToHandler(() -> {
                  VerifyTwoStepPasswordActivity.this.finish();
                }, 1000);
                OpenTwoStepVerifyActivity.launchWithPassword(VerifyTwoStepPasswordActivity.this, password);
                break;
              default:
                break;
            }
            break;
          case TIME_OUT:
            ToastUtil.showToast(VerifyTwoStepPasswordActivity.this, R.string.request_timeout);
            break;
          case ERROR_WRONG_PASSWORD:
            ToastUtil.showToast(VerifyTwoStepPasswordActivity.this, R.string.two_step_password_wrong);
            break;
          case ERROR_TOO_FREQUENT:
            ToastUtil.showToast(VerifyTwoStepPasswordActivity.this, R.string.operation_too_frequent);
            break;
          case PASSWORD_LOCKED:
            ToastUtil.showToast(VerifyTwoStepPasswordActivity.this, R.string.two_step_password_locked);
            break;
          case ERROR_SERVICE:
            ToastUtil.showToast(VerifyTwoStepPasswordActivity.this, errorMessage);
            break;
          case UNKNOWN_ERROR:
            ToastUtil.showToast(VerifyTwoStepPasswordActivity.this, R.string.request_failed);
            break;
          // Every value doInBackground returns has its own case, so default is not reached.
          default:
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * 忘记密码
   */
  public void onClickFindPassword(View v) {
    // The four branches cover each combination of empty and non-empty stored email and phone;
    // every recovery screen receives type 112.
    if (TextUtils.isEmpty(AppPreferences.getTwoStepVerifyEmail(this)) &&
            TextUtils.isEmpty(AppPreferences.getTwoStepVerifyPhone(this))) {
      //既没有绑定邮箱也没有绑定手机号
      ToastUtil.showToast(VerifyTwoStepPasswordActivity.this, R.string.two_step_no_recovery_contact);
    } else if (!TextUtils.isEmpty(AppPreferences.getTwoStepVerifyEmail(this)) &&
            TextUtils.isEmpty(AppPreferences.getTwoStepVerifyPhone(this))) {
      //绑定了邮箱但是没有绑定手机号
      TwoStepVerifyEmailCodeActivity.start(this, 112, AppPreferences.getTwoStepVerifyEmail(this));
    } else if (TextUtils.isEmpty(AppPreferences.getTwoStepVerifyEmail(this)) &&
            !TextUtils.isEmpty(AppPreferences.getTwoStepVerifyPhone(this))) {
      //绑定了手机但是没有绑定邮箱
      TwoStepVerifyPhoneActivity.start(this, AppPreferences.getTwoStepVerifyPhone(this),
              AppPreferences.getTwoStepVerifyCountryCode(this), 112);
    } else {
      //既绑定了邮箱又绑定了手机号
      FindPasswordDialog findPasswordDialog = new FindPasswordDialog(this);
      // Runs only when both contacts exist, letting the user choose which one receives the
      // recovery code; the listener re-reads preferences at the moment of the choice.
      findPasswordDialog.setListener(new FindPasswordDialog.FindPasswordListener() {
        @Override
        public void onEmailRecovery() {
          TwoStepVerifyEmailCodeActivity.start(VerifyTwoStepPasswordActivity.this, 112, AppPreferences.getTwoStepVerifyEmail(VerifyTwoStepPasswordActivity.this));
        }

        @Override
        public void onPhoneRecovery() {
          TwoStepVerifyPhoneActivity.start(VerifyTwoStepPasswordActivity.this, AppPreferences.getTwoStepVerifyPhone(VerifyTwoStepPasswordActivity.this),
                  AppPreferences.getTwoStepVerifyCountryCode(VerifyTwoStepPasswordActivity.this), 112);
        }
      });
      findPasswordDialog.show();
    }
  }
}
