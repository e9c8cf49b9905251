/*
 * Lets the user choose a secondary password, either as a first setup or as a reset. onCreate reads
 * the verify code and reset flag from the launching intent, then builds the views and text
 * watchers. The watchers enable the next button only for plausible input, and the click runs the
 * full checks. With a verify code the password is sent to the server in a background task, and
 * success opens the success page; without one the password is handed to InputEmailActivity. Each
 * page in the flow finishes when the close event string is posted on the EventBus.
 */
package com.beltadex.ant.ui.setting.settings.privacy.password;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import common.app.core.util.PasswordEncoder;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

public class SetSecondaryPasswordActivity extends PassphraseRequiredActionBarActivity {

  /**
   * Helper that is given this activity in onPreCreate, before the layout is built.
   */
  public final ActivityLifecycleHelper passphraseHelper = new ActivityLifecycleHelper();

  /**
   * Non-empty only when the launching intent carried one; whether it is present decides between
   * resetting on the server and going on to the email step.
   */
  public String verifyCode;

  public boolean isReset;

  public ImmersiveTitleBar titleBar;

  public EditText passwordInput;

  public EditText confirmInput;

  public TextView nextButton;

  /**
   * Trimmed text of the first field, refreshed on each text change and each click; resetPassword
   * encodes this value.
   */
  public String password;

  public TextView tipView;

  public SignalServiceAccountManager accountManager;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    setContentView(R.layout.activity_set_secondary_password);
    // Registered so the close event from the success page can finish this page; onDestroy
    // unregisters it.
    EventBus.getDefault().register(this);

    // The extras are read before initViews because the title and tip text depend on them.
    verifyCode = getIntent().getStringExtra("verify_code");
    isReset = getIntent().getBooleanExtra("is_reset", false);

    // Created here so that resetPassword can use it from its background thread.
    accountManager = AccountManagerFactory.createManager(this);

    initViews();
    bindListeners();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onPreCreate() {
    passphraseHelper.onCreate(this);
  }

  public final void bindListeners() {
    // Starts disabled because both fields are empty until the user types.
    nextButton.setEnabled(false);

    nextButton.setOnClickListener(view -> checkAndProceed(view));

    passwordInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

        updateNextButtonState();
      }
    });

    confirmInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

        updateNextButtonState();
      }
    });
  }

  /**
   * The checks run in order: empty password, then the pattern on both fields, then equality, and
   * each failure stops with its own toast. An empty confirmation fails the pattern, which needs 6
   * to 20 characters.
   */
  private void checkAndProceed(View v) {

    password = passwordInput.getText().toString().trim();
    String confirmPassword = confirmInput.getText().toString().trim();

    if (TextUtils.isEmpty(password)) {
      ToastUtil.showToast(this, R.string.SetSecondaryPasswordActivity_please_input_password);
      return;
    }

    Pattern pwdPattern = Pattern.compile("^[a-zA-Z0-9_~!@#$%^&*()_+-=]{6,20}$");

    boolean check1 = pwdPattern.matcher(password).matches();

    boolean check2 = pwdPattern.matcher(confirmPassword).matches();

    if (!check1 || !check2) {
      ToastUtil.showToast(this, R.string.SetSecondaryPasswordActivity_please_input_right_password);
      return;
    }

    if(!TextUtils.equals(password, confirmPassword)) {
      ToastUtil.showToast(this, R.string.SetSecondaryPasswordActivity_password_not_same);
      return;
    }

    // Example: if the page was opened with a verify code, matching valid passwords go straight to
    // the server; if it was opened without one, the password travels on as the
    // "secondary_password" extra.
    if (!TextUtils.isEmpty(verifyCode)) {
      resetPassword();
    } else {
      Intent intent = new Intent(this, InputEmailActivity.class);
      intent.putExtra("secondary_password", password);
      startActivity(intent);
    }
  }

  /**
   * This is only a cheap pre-check that compares lengths, not contents. "abcdef" and "abcdeg"
   * enable the button, and the mismatch is reported on click. "abc" or an empty field keeps the
   * button disabled.
   */
  public final void updateNextButtonState() {
    password = passwordInput.getText().toString().trim();
    String confirmPassword = confirmInput.getText().toString().trim();

    if(TextUtils.isEmpty(password)){
      nextButton.setEnabled(false);
    }

    if(TextUtils.isEmpty(confirmPassword)) {
      nextButton.setEnabled(false);
    }

    // Empty fields have length 0, so this test covers them too, and it is the only branch that
    // returns early.
    if(password.length() < 6 || confirmPassword.length() < 6 || password.length() != confirmPassword.length()) {
      nextButton.setEnabled(false);
      return;
    }

    nextButton.setEnabled(true);
  }

  public final void initViews() {
    tipView = findViewById(R.id.tip);
    titleBar = findViewById(R.id.immersive_title_bar);
    passwordInput = findViewById(R.id.edit_password);
    confirmInput = findViewById(R.id.edit_confirm);
    nextButton = findViewById(R.id.next);

    // The reset title is set only when the flag is on; otherwise the layout's default title stays.
    if (isReset) {
      titleBar.setTitle(R.string.SecretSecondPasswordFragment_toolbar_title_reset);
    }

    // With a verify code the user is resetting, so ask for a new password
    if (!TextUtils.isEmpty(verifyCode)) {
      tipView.setText(R.string.please_set_new_password);
    }
  }

  @SuppressLint("StaticFieldLeak")
  public final void resetPassword() {
    // The network call runs on the thread pool and returns an integer code, which onPostExecute
    // maps to a toast.
    new AsyncTask<Void, Void, Integer>() {
      // Filled on the background thread only for a service error, then shown by onPostExecute.
      public String errorMessage = "";
      @Override
      public Integer doInBackground(Void... voids) {
        // The specific exceptions are caught before Exception. For example, a TimeOutException
        // returns 4 and the user sees the time-out toast.
        try {
          accountManager.setPassword(PasswordEncoder.encodeSecondaryPassword(password), verifyCode, false);
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.server_error), e.getMessage());
          return 6;
        } catch (TimeOutException e) {
          e.printStackTrace();
          return 4;
        } catch (AuthorizationFailedException e) {
          e.printStackTrace();
          return 2;
        } catch (Exception e) {
          e.printStackTrace();
          return 3;
        }
        return 1;
      }

      @Override
      public void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        ProgressDialogUtil.dismiss();
        if (integer == 2) {
          ToastUtil.showToast(SetSecondaryPasswordActivity.this, R.string.AccountLockActivity_exception_unlock_code_wrong);
          return;
        }

        if (integer == 3) {
          ToastUtil.showToast(SetSecondaryPasswordActivity.this, R.string.ServerLimitActivity_exception_message_other);
          return;
        }

        if (integer == 4) {
          ToastUtil.showToast(SetSecondaryPasswordActivity.this, R.string.ServerLimitActivity_server_time_out);
          return;
        }

        if (integer == 6) {
          ToastUtil.showToast(SetSecondaryPasswordActivity.this, errorMessage);
          return;
        }

        // Reached only for code 1, because every other code doInBackground returns has a branch
        // above that returns. It turns on the secondary-password preference before opening the
        // success page with is_reset set.
        PreferenceUtil.setSecondaryPasswordEnabled(SetSecondaryPasswordActivity.this, true);

        Intent intent = new Intent(SetSecondaryPasswordActivity.this, SetSecondaryPasswordSuccessActivity.class);
        intent.putExtra("is_reset", true);
        startActivity(intent);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void closeAllSetPasswordPages(String Events) {
    // The string must match, character for character, the one SetSecondaryPasswordSuccessActivity
    // posts.
    if (TextUtils.equals("close_all_set_pasword_pages",Events)){
      finish();
    }
  }

}
