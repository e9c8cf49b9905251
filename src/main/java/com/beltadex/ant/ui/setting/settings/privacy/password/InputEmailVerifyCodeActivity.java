/*
 * Takes the code mailed to an email address and, once the server accepts it, sets the secondary
 * password bound to that address; with no password given, it sends none. onCreate reads the intent
 * extras, builds the account manager and wires the views in initViews, and can send a code at
 * once. sendVerifyCode asks the server to mail a code and starts the resend countdown. The next
 * button, enabled only while the code view is full, runs setPassword. Both network calls run on
 * the thread pool behind a progress dialog and turn exceptions into small result numbers, which
 * onPostExecute maps to a toast or the next screen.
 */
package com.beltadex.ant.ui.setting.settings.privacy.password;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.ui.view.SendVertifyCodeView;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.EmailFormatter;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.widget.VerificationCodeView;
import common.app.core.util.PasswordEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;

/**
 * The code mailed to the address InputEmailActivity checked: once it is entered, the secondary
 * password ("secondary_password") is set with the address, or with "new_email" only the address
 * changes; then the success page opens.
 */
public class InputEmailVerifyCodeActivity extends PassphraseRequiredActionBarActivity {

  /** The purpose of a code that proves an email address to be bound. */
  private static final int PURPOSE_BIND_EMAIL = 0;

  /**
   * Receives the activity in onPreCreate, before onCreate runs.
   */
  public final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();
  /**
   * The address the code goes to and the password is bound with, taken from the "email" extra.
   */
  public String email;
  public String secondaryPassword;
  public boolean isChangeEmail;
  /**
   * The last full code from the code view. It stays set after the view becomes incomplete again,
   * but the next button is disabled then, so it is not sent.
   */
  public String code;
  public TextView emailView;
  public VerificationCodeView codeView;
  public SendVertifyCodeView sendCodeView;
  public TextView nextButton;
  public SignalServiceAccountManager accountManager;

  @Override
  public void onPreCreate() {
    lifecycleHelper.onCreate(this);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    setContentView(R.layout.activity_input_email_verify_code);
    // Registered so the close broadcast can finish this page; unregistered in onDestroy.
    EventBus.getDefault().register(this);
    email = getIntent().getStringExtra("email");
    secondaryPassword = getIntent().getStringExtra("secondary_password");
    isChangeEmail = getIntent().getBooleanExtra("new_email", false);
    accountManager = AccountManagerFactory.createManager(this);

    initViews();
    // A caller sets this to mail the first code as the screen opens; otherwise the user presses
    // send.
    if (getIntent().getBooleanExtra("is_send_vertify_code_first", false)) {
      sendVerifyCode();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Ends the countdown that a successful send started.
    sendCodeView.stopCountDown();
    EventBus.getDefault().unregister(this);
  }

  public final void initViews() {
    emailView = findViewById(R.id.email_text);
    codeView = findViewById(R.id.code_view);
    sendCodeView = findViewById(R.id.send_code_view);
    nextButton = findViewById(R.id.next);
    emailView.setText(getString(R.string.screens_code_sent_to, EmailFormatter.format(email)));
    // Stays disabled until the code view reports a full code.
    nextButton.setEnabled(false);

    sendCodeView.reset();
    sendCodeView.setOnSendClickListener(this::sendVerifyCode);
    codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
      @Override
      public void onCodeIncomplete() {
        nextButton.setEnabled(false);
      }

      @Override
      public void onCodeComplete(String content) {
        code = content;
        nextButton.setEnabled(true);
      }
    });
    nextButton.setOnClickListener(v -> {
      // A second tap in quick succession is dropped, so one tap sends one request.
      if (DensityUtil2.isFastDoubleClick()) return;
      setPassword();
    });
  }

  /** Results: 1 sent, 2 other failure, 3 too many requests, 4 timeout, 5 daily limit ("890"), 6 server error with a text. */
  @SuppressLint("StaticFieldLeak")
  public final void sendVerifyCode() {
    ProgressDialogUtil.show(this);
    new AsyncTask<Void, Void, Integer>() {
      // Written on the pool thread only for result 6 and read in onPostExecute; AsyncTask makes
      // fields set in doInBackground visible there.
      public String errorMessage = "";

      @Override
      public Integer doInBackground(Void... voids) {
        try {
          // Channel "email" with an empty country code and purpose PURPOSE_BIND_EMAIL.
          accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("email", email, "", PURPOSE_BIND_EMAIL));
          return 1;
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.input_email_service_error_tip), e.getMessage());
          return 6;
        } catch (TimeOutException e) {
          return 4;
        } catch (RateLimitException e) {
          return 3;
        } catch (NonSuccessfulResponseCodeException e) {
          // Only a non-success response whose message is exactly "890" becomes 5; any other
          // becomes 2.
          return "890".equals(e.getMessage()) ? 5 : 2;
        } catch (Exception e) {
          e.printStackTrace();
          return 2;
        }
      }

      @Override
      public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        ProgressDialogUtil.dismiss();
        // Results 3 and 5 share one toast, and 2 or any unlisted value gets the network toast.
        if (result == 1) {
          sendCodeView.startCountDown();
        } else if (result == 3 || result == 5) {
          ToastUtil.showToast(InputEmailVerifyCodeActivity.this, R.string.input_email_service_error_tip_mulit);
        } else if (result == 4) {
          ToastUtil.showToast(InputEmailVerifyCodeActivity.this, R.string.ServerLimitActivity_server_time_out);
        } else if (result == 6) {
          ToastUtil.showToast(InputEmailVerifyCodeActivity.this, errorMessage);
        } else {
          ToastUtil.showToast(InputEmailVerifyCodeActivity.this, R.string.input_email_service_error_tip_network);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Results: 1 set, 2 wrong code, 3 other failure, 4 timeout, 5 too many wrong codes, 6 server
   * error with a text. The local flag is set only after the server took the password.
   */
  @SuppressLint("StaticFieldLeak")
  public final void setPassword() {
    ProgressDialogUtil.show(this);
    // Encoded on the main thread before the task starts. An empty or missing secondary_password
    // sends null instead of an encoded value.
    final String encodedPassword = TextUtils.isEmpty(secondaryPassword) ? null : PasswordEncoder.encodeSecondaryPassword(secondaryPassword);
    new AsyncTask<Void, Void, Integer>() {
      public String errorMessage = "";

      @Override
      public Integer doInBackground(Void... voids) {
        try {
          // Sends the code captured by onCodeComplete together with the email from the intent.
          accountManager.setSecondaryPassword(email, code, encodedPassword);
          return 1;
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.server_error), e.getMessage());
          return 6;
        } catch (TimeOutException e) {
          return 4;
        } catch (RateLimitException e) {
          // Here a rate limit maps to 5, whereas sendVerifyCode maps it to 3.
          return 5;
        } catch (AuthorizationFailedException e) {
          return 2;
        } catch (Exception e) {
          e.printStackTrace();
          return 3;
        }
      }

      @Override
      public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        ProgressDialogUtil.dismiss();
        if (result == 1) {
          // The success page receives isChangeEmail as is_change_email. This screen is not
          // finished here; it stays until the close event arrives.
          PreferenceUtil.setSecondaryPasswordEnabled(InputEmailVerifyCodeActivity.this, true);
          Intent intent = new Intent(InputEmailVerifyCodeActivity.this, SetSecondaryPasswordSuccessActivity.class);
          intent.putExtra("is_change_email", isChangeEmail);
          startActivity(intent);
        } else if (result == 2) {
          ToastUtil.showToast(InputEmailVerifyCodeActivity.this, R.string.AccountLockActivity_exception_unlock_code_wrong);
        } else if (result == 4) {
          ToastUtil.showToast(InputEmailVerifyCodeActivity.this, R.string.ServerLimitActivity_server_time_out);
        } else if (result == 5) {
          ToastUtil.showToast(InputEmailVerifyCodeActivity.this, R.string.input_email_service_error_tip_mulit);
        } else if (result == 6) {
          ToastUtil.showToast(InputEmailVerifyCodeActivity.this, errorMessage);
        } else {
          ToastUtil.showToast(InputEmailVerifyCodeActivity.this, R.string.ServerLimitActivity_exception_message_other);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void closeAllSetPasswordPages(String event) {
    // Any String posted on the default bus reaches this method; only this exact text finishes the
    // screen, and other strings are ignored.
    if (TextUtils.equals("close_all_set_pasword_pages", event)) {
      finish();
    }
  }
}
