/*
 * Hub screen for two-step verification settings. Each onResume reloads the stored phone, email and
 * enabled flag into the data binding, so changes made on child screens show on return. The click
 * handlers open the phone, email and password screens, passing a numeric type and the current
 * password. That password comes from the launch extra or from a later TwoStepVerifyPasswordEvent.
 * Cancelling sends the encoded password with an empty new value through changePassword on a
 * background thread; on success it clears the stored settings and opens the cancel-success page.
 */
package com.beltadex.ant.ui.setting.settings.twostepverify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.databinding.OpenTwoStepVerifyViewBinding;
import com.beltadex.ant.events.TwoStepVerifyPasswordEvent;
import com.beltadex.ant.util.FinishActivityManager;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import common.app.core.util.PasswordEncoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordLockedException;
import org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordWrongException;

public class OpenTwoStepVerifyActivity extends PassphraseRequiredActionBarActivity {

  public static final String TAG = OpenTwoStepVerifyActivity.class.getSimpleName();

  public String phone;

  public String email;

  public OpenTwoStepVerifyViewBinding binding;

  /**
   * May be null when the page is opened through launch(); the event handler can fill it in later.
   */
  public String password;

  public SignalServiceAccountManager manager;

  public static void launch(Context context) {
    context.startActivity(new Intent(context, OpenTwoStepVerifyActivity.class));
  }

  public static void launchWithPassword(Context context, String password) {
    Intent intent = new Intent(context, OpenTwoStepVerifyActivity.class);
    intent.putExtra("two_step_verify_password", password);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);

    // Registered here and unregistered in onDestroy, so the password event reaches this instance
    // while it exists.
    EventBusUtils.register(this);
    manager = AccountManagerFactory.createManager(this);

    password = getIntent().getStringExtra("two_step_verify_password");

    binding = OpenTwoStepVerifyViewBinder.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    LogUtil.debug(TAG, "onCreate");
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onTwoStepVerifyPasswordEvent(TwoStepVerifyPasswordEvent event) {
    // Replaces any password that came from the intent; the latest event wins.
    this.password = event.password;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBusUtils.unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Read in onResume rather than onCreate so that values saved by the child screens are picked
    // up when the user comes back.
    phone = PreferenceUtil.getStepVerificationMobile(this);

    email = PreferenceUtil.getStepVerificationEmail(this);

    boolean isExpanded = PreferenceUtil.isStepVerificationEnabled(this);

    binding.setHint(email);

    binding.setExpanded(isExpanded);

    binding.setCode(phone);

  }

  public void onClickPhone(View view) {
    // Type 122 is used when no phone is stored and 123 when one is. The email handler follows the
    // same pattern with 120 and 121.
    if(TextUtils.isEmpty(phone)) {
      SetTwoStepVerifyPhoneActivity.startWithPassword(this, 122, password);
    } else {
      SetTwoStepVerifyPhoneActivity.startWithPassword(this, 123, password);
    }
  }

  public void onClickEmail(View view) {
    if(TextUtils.isEmpty(email)) {
      SetTwoStepVerifyEmailActivity.launch(this, 120, password);
    } else {
      SetTwoStepVerifyEmailActivity.launch(this,121, password);
    }
  }

  public void onClickChangePassword(View view) {
    // Passes the current password as the old one to the change screen.
    SetTwoStepVerifyPasswordActivity.startWithOldPassword(this, 119, password);
  }

  public void onClickOpenTwoStepVerify(View view) {
    SetTwoStepVerifyPasswordActivity.startWithType(this, 110);

  }

  public void onClickCancelTwoStepVerify(View view) {
    cancelTwoStepVerify();
  }

  @SuppressLint("StaticFieldLeak")
  public void cancelTwoStepVerify() {
    new AsyncTask<Void, Void, Integer>() {
      public String errorMessage = "";
      @Override
      public Integer doInBackground(Void... voids) {
        // Each exception maps to its own code, with Exception last as the catch-all. For example,
        // a RateLimitException returns 3 and shows the network-exception toast.
        try {
          // The encoded current password is sent with an empty string as the second argument; the
          // server answers with success or one of the exceptions below.
          manager.changePassword(PasswordEncoder.encodeTwoStepPassword(password), "");
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.server_error), e.getMessage());
          return 7;
        } catch (TwoStepVerifyPasswordLockedException e) {
          return 6;
        } catch (TimeOutException e) {
          e.printStackTrace();
          return 5;
        } catch (TwoStepVerifyPasswordWrongException e) {
          e.printStackTrace();
          return 4;
        } catch (RateLimitException e) {
          return 3;
        } catch (Exception e) {
          e.printStackTrace();
          return 2;
        }
        return 1;
      }

      @Override
      public void onPostExecute(Integer integer) {

        switch (integer) {
          case 4:
            // A wrong password closes this screen both through FinishActivityManager and directly.
            ToastUtil.showToast(OpenTwoStepVerifyActivity.this, R.string.SetTwoStepVerifyPasswordActivity_old_password_error);
            FinishActivityManager.getInstance().finishActivity(OpenTwoStepVerifyActivity.class);
            OpenTwoStepVerifyActivity.this.finish();
            break;

          case 2:
            ToastUtil.showToast(OpenTwoStepVerifyActivity.this, R.string.ServerLimitActivity_exception_message_other);
            break;

          case 1:
            // On success all four stored values are reset, to disabled and to empty strings,
            // before the success page opens, so a later onResume shows the cleared state.
            PreferenceUtil.setStepVerification(OpenTwoStepVerifyActivity.this, false);
            PreferenceUtil.setStepVerificationMobile(OpenTwoStepVerifyActivity.this, "");
            PreferenceUtil.setStepVerificationEmail(OpenTwoStepVerifyActivity.this, "");
            PreferenceUtil.setStepVerificationMobileCountryCode(OpenTwoStepVerifyActivity.this, "");
            CancelTwoStepVerifyPasswordSuccessActivity.launch(OpenTwoStepVerifyActivity.this);
            break;

          case 3:
            ToastUtil.showToast(OpenTwoStepVerifyActivity.this, R.string.ServerLimitActivity_network_exception);
            break;

          case 5:
            ToastUtil.showToast(OpenTwoStepVerifyActivity.this, R.string.ServerLimitActivity_server_time_out);
            break;

          case 6:
            ToastUtil.showToast(OpenTwoStepVerifyActivity.this, R.string.TwoStepVerifyPasswordLockedException_password_locked);
            break;

          case 7:
            ToastUtil.showToast(OpenTwoStepVerifyActivity.this, errorMessage);
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
