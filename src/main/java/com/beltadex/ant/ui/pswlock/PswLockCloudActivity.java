/*
 * Asks for the cloud disk password on a keypad and checks it against the server before granting
 * access. Each keypad tap is added to inputBuilder through appendDigit. Once the entry is as long
 * as the dot count, verifyPassword runs a background cloud-history request using a token derived
 * from the local number and the password. The background step turns each outcome into an integer
 * code and, on success, stores the cloud state, key and token in preferences. onPostExecute then
 * reads those values back to queue a multi-device sync job and closes the screen. The static
 * callback is handed to PswLockFirstActivity when the user chooses to set a password instead.
 */
package com.beltadex.ant.ui.pswlock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.chat.clouddisk.MyCloudDiskActivity;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.jobs.MultiDeviceCloudDiskChangeJob;
import com.beltadex.ant.jobs.RetrieveProfileJob;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.view.PswDotsView;
import com.beltadex.ant.ui.view.PswLockRecyclerView;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.FinishActivityManager;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import app.core.main.clouddisk.dialog.PswDialogHelper;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.core.main.util.NotificationUtils;

import java.io.IOException;

import org.whispersystems.libsignal.CloudDiskCipher;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.messages.multidevice.CloudKeyChangeMessage;
import org.whispersystems.signalservice.api.push.exceptions.CloudDiskPasswordWrongException;
import org.whispersystems.signalservice.api.push.exceptions.NoCloudDiskException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.internal.push.CloudHistoryRequest;
import org.whispersystems.signalservice.internal.push.GetCloudDiskHistoryFailedResponse;
import org.whispersystems.signalservice.internal.push.Page;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos;

import skin.SkinManager;

public class PswLockCloudActivity extends BaseActionBarActivity implements View.OnClickListener, PswLockRecyclerView.OnKeyClickListener {

  public static final String TAG = PswLockCloudActivity.class.getSimpleName();
  /**
   * Static so the caller can set it before start(); it fires on successful verification, is
   * forwarded to PswLockFirstActivity from the set-password link, and is cleared in onDestroy.
   */
  public static PswDialogHelper.Callback callback;

  public Context  hostContext = this;
  public Context  context;
  public String   password;

  /**
   * Digits typed so far; it never grows past dotsView.getDotNum() because appendDigit refuses
   * extra digits.
   */
  public StringBuilder inputBuilder;

  public PswDotsView dotsView;
  public TextView    hintView, errorView;

  public Animation shakeAnimation;

  public SignalServiceAccountManager accountManager;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SkinManager.apply(this);
    context = this;
    setContentView(R.layout.cloud_disk_input_psw_activity);
    accountManager = AccountManagerFactory.createManager(this);
    bindViews();
    initState();
  }

  @Override
  public boolean supportSlideBack() {
    return false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    callback = null;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Leaving this screen with back also closes MyCloudDiskActivity through FinishActivityManager,
    // as the back button in onClick does.
    FinishActivityManager.getInstance().finishActivity(MyCloudDiskActivity.class);
  }

  @Override
  public void finish() {
    super.finish();
    //无进入动画，退出时使用滑出动画
    overridePendingTransition(0, R.anim.slide_out_right);
  }

  /**
   * Uses startActivity rather than startActivityForResult, so the outcome reaches the caller only
   * through the static callback.
   */
  public static void start(Context activity) {
    Intent intent = new Intent(activity, PswLockCloudActivity.class);
    activity.startActivity(intent);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.backBtn:
        FinishActivityManager.getInstance().finishActivity(MyCloudDiskActivity.class);
        finish();
        break;
      case R.id.deleteBtn:
        deleteLastDigit();
        break;
      case R.id.setPswTv:
        // The listener is handed over before starting; type 3 makes PswLockFirstActivity show its
        // cloud hint, and PswLockSecondActivity later routes the confirmed password to the cloud
        // password update.
        PswLockFirstActivity.callback = callback;
        PswLockFirstActivity.start(this, 3, 256);
        break;
    }
  }

  @Override
  public void onKeyClick(String str) {
    appendDigit(str);
    // Verification starts only when the entry is complete: if getDotNum() returns 6, the first
    // five taps just fill dots and the sixth triggers verifyPassword.
    if (inputBuilder.length() != dotsView.getDotNum()) {
      return;
    }
    // The password is copied out before the clear is scheduled, because verifyPassword reads this
    // field from a background thread while the buffer empties 100 ms later.
    password = inputBuilder.toString();
    scheduleClear();
    verifyPassword();
  }

  public final void appendDigit(final String digit) {
    // Ignores taps that arrive after the entry is full but before the delayed clear has run.
    if (inputBuilder.length() >= dotsView.getDotNum()) {
      return;
    }
    inputBuilder.append(digit);
    dotsView.updateDots(inputBuilder.length());
  }

  public final void scheduleClear() {
    if (TextUtils.isEmpty(inputBuilder)) {
      return;
    }
    // The clear is posted 100 ms later on the dots view so the last filled dot is seen before the
    // dots reset; an empty buffer posts nothing.
    dotsView.postDelayed(this::clearInput, 100L);
  }

  private void clearInput() {
    inputBuilder.delete(0, inputBuilder.length());
    dotsView.updateDots(inputBuilder.length());
  }

  public final void deleteLastDigit() {
    if (TextUtils.isEmpty(inputBuilder)) {
      return;
    }
    inputBuilder.deleteCharAt(inputBuilder.length() - 1);
    dotsView.updateDots(inputBuilder.length());
  }

  public final void initState() {
    // The cloud password always uses dot option 1; both setup screens force the same option for
    // type 3, so the lengths match.
    dotsView.setDotView(1);
    shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.psw_lock_shake_animation);
    inputBuilder = new StringBuilder();
  }

  public final void bindViews() {
    dotsView = findViewById(R.id.dotsView);
    hintView = findViewById(R.id.hintTv);
    errorView = findViewById(R.id.errorTv);
    findViewById(R.id.backBtn).setOnClickListener(this);
    findViewById(R.id.deleteBtn).setOnClickListener(this);
    findViewById(R.id.setPswTv).setOnClickListener(this);
    // All three screens share this layout, and only this one shows setPswTv and listens to it.
    findViewById(R.id.setPswTv).setVisibility(View.VISIBLE);
    PswLockRecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setOnItemClickListener(this);
    hintView.setText(R.string.psw_lock_cloud_verify_hint_t);
  }

  @SuppressLint("StaticFieldLeak")
  public final void verifyPassword() {
    // The progress dialog shown here is dismissed at the start of onPostExecute, whatever the
    // result code.
    ProgressDialogUtil.show(hostContext, false);
    // Result codes read by onPostExecute: 1 success, 2 wrong password with the server's lock
    // details as the second value, 3 no cloud disk, 6 service error with errorMessage filled in, 0
    // any other I/O failure.
    new AsyncTask<Void, Void, Pair<Integer, GetCloudDiskHistoryFailedResponse>>() {
      public String errorMessage = "";
      @Override
      public Pair<Integer, GetCloudDiskHistoryFailedResponse> doInBackground(Void... params) {
        // The request carries a token derived from the local number and the password rather than
        // the digits; the same token is stored on success.
        String nToken = CloudDiskCipher.getToken(PreferenceUtil.getLocalNumber(hostContext), password);

        // The history request serves only as a password probe: returning without an exception
        // counts as a correct password, and its result is not used.
        CloudHistoryRequest request = new CloudHistoryRequest(null, new Page(1, 0));
        request.setPassword(nToken);

        try {
          accountManager.getCloudDiskHistory(request);
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.network_try_again), e.getMessage());
          return new Pair<>(6, null);
        } catch (NoCloudDiskException e) {
          // Records cloud disk state 2 before reporting code 3; nothing else is stored on this
          // path.
          PreferenceUtil.setCloudDiskState(hostContext, 2);
          return new Pair<>(3, null);
        } catch (CloudDiskPasswordWrongException e) {
          // The response carries the lock start, lock duration and remaining try count that
          // onPostExecute turns into a message.
          return new Pair<>(2, e.getResponse());
        } catch (IOException e) {
          e.printStackTrace();
          return new Pair<>(0, null);
        }
        Recipient recipient = Recipient.from(hostContext, Address.fromSerialized("2"),false);
        DatabaseFactory.getRecipientDatabase(hostContext).setProfileName(recipient, getResources().getString(R.string.chat_new_device_success_normal));
        ApplicationContext.getInstance().getJobManager().add(new RetrieveProfileJob(hostContext, recipient));

        //修改文件本地标识
        PreferenceUtil.setCloudDiskState(hostContext, 4);
        // The key comes from the same local number and password as the token; both must be stored
        // here because onPostExecute reads them back from preferences to build the sync message.
        PreferenceUtil.setCloudKey(hostContext, CloudDiskCipher.getMessageKeys(PreferenceUtil.getLocalNumber(hostContext), password));
        PreferenceUtil.setCloudToken(hostContext, nToken);

        return new Pair<>(1, null);
      }

      @SuppressLint("StringFormatInvalid")
      @Override
      public void onPostExecute(Pair<Integer, GetCloudDiskHistoryFailedResponse> result) {
        super.onPostExecute(result);
        ProgressDialogUtil.dismiss();
        // Runs on the UI thread, so the code and errorMessage set in doInBackground are visible
        // here.
        if (result.first() == 1) {
          // 密码正确，进入页面
          if(callback!=null) {
            callback.onSuccess();
          }

          // Builds an OPEN cloud-key change from the key and token just saved and queues it in
          // MultiDeviceCloudDiskChangeJob for multi-device sync.
          SignalServiceProtos.SyncMessage.CloudKeyChange change = SignalServiceProtos.SyncMessage.CloudKeyChange.newBuilder()
                  .setCloudKey(PreferenceUtil.getCloudKey(hostContext))
                  .setCloudToken(PreferenceUtil.getCloudToken(hostContext))
                  .setHaveCloud(true)
                  .setType(SignalServiceProtos.SyncMessage.CloudKeyChange.Type.OPEN)
                  .build();
          CloudKeyChangeMessage message = new CloudKeyChangeMessage(change);
          ApplicationContext.getInstance().getJobManager().add(new MultiDeviceCloudDiskChangeJob(hostContext, message));
          LogUtil.info(TAG, "handleCloudKeyChange");
          finish();
        } else if (result.first() == 2) {
          // Clears the entry for another attempt; the digits are already held in the password
          // field.
          scheduleClear();
          // 密码错误
          String lockTime = null;
          // Remaining lock time in milliseconds equals lock start plus lock duration minus the
          // server-adjusted current time.
          long lestTime = result.second().getLockTime() + result.second().getLockStart() - Constant.getServerTime(System.currentTimeMillis());
          long lestTimeHour = lestTime / 3600 / 1000;
          long lestTimeMin = lestTime / 60 / 1000;
          long lestTimeSen = lestTime / 1000;
          // Picks the largest whole unit: 5,400,000 ms gives 1 hour, 90,000 ms gives 1 minute,
          // 45,000 ms gives 45 seconds, and anything under 1,000 ms, including an expired lock,
          // leaves lockTime null.
          if (lestTimeHour >= 1) {
            lockTime = getString(R.string.psw_lock_lock_time_hour, String.valueOf(lestTimeHour));
          } else if (lestTimeMin >= 1) {
            lockTime = getString(R.string.psw_lock_lock_time_minute, String.valueOf(lestTimeMin));
          } else if (lestTimeSen >= 1) {
            lockTime = getString(R.string.psw_lock_lock_time_second, String.valueOf(lestTimeSen));
          }

          String errorString;
          // With no tries left, the message shows the lock duration, or a short lock text when
          // lockTime is null; otherwise it shows how many tries remain.
          if (result.second().getCanTryCount() == 0) {
            if (lockTime != null) {
              errorString = getString(R.string.psw_lock_cloud_verify_password_lock_t, lockTime);
            } else {
              errorString = getString(R.string.psw_lock_cloud_verify_password_lock_short_t);
            }
          } else {
            errorString = getString(R.string.psw_lock_cloud_verify_password_wrong_t, result.second().getCanTryCount());
          }
          showError(errorString);
        } else if (result.first() == 3) {
          ToastUtil.showToast(hostContext, R.string.psw_lock_cloud_dir_empty_t);
        } else if (result.first() == 6) {
          ToastUtil.showToast(hostContext, errorMessage);
        } else {
          ToastUtil.showToast(hostContext, R.string.network_error);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Sets the message, shakes the dots and vibrates for 300 ms; the entry itself is cleared
   * separately by scheduleClear.
   */
  public final void showError(final String hint) {
    errorView.setText(hint);
    dotsView.startAnimation(shakeAnimation);
    NotificationUtils.getVibrator(context).vibrate(300);
  }
}
