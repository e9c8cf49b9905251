/*
 * Privacy and security settings screen backed by a data binding. onResume copies the stored
 * preferences into the binding, and most click handlers flip a binding value and then store it.
 * The message client toggle works differently: syncDeviceIcon sends the new value to the server on
 * a background thread and stores it only on success, otherwise restoring the binding from the
 * stored value. The reset handler asks for confirmation, then openAllFriendSettings opens every
 * way of adding friends on the server and, on success, resets several local toggles. The handlers
 * that open other settings screens ignore fast repeated taps.
 */
package com.beltadex.ant.ui.setting.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.databinding.SecuritySettingsViewBinding;
import com.beltadex.ant.ui.pswlock.PswLockCheckActivity;
import com.beltadex.ant.ui.pswlock.PswLockSettingActivity;
import com.beltadex.ant.ui.setting.settings.friend_verify.FriendVerifyActivity;
import com.beltadex.ant.ui.setting.settings.privacy.BlockListActivity;
import com.beltadex.ant.ui.setting.settings.privacy.LastOnlineActivity;
import com.beltadex.ant.ui.setting.settings.privacy.PersonalStatusSetActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.OpenTwoStepVerifyActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.VerifyTwoStepPasswordActivity;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import app.core.main.ui.lock.ActivityTimeTracker;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import core.ant.app.components.widget.dialog.FileDestroyDialog;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.FriendAddSetting;

public class SecuritySettingsActivity extends PassphraseRequiredActionBarActivity {
  /**
   * Holds the on-screen values. Handlers read a flipped value back from here as the new state
   * before storing it.
   */
  public SecuritySettingsViewBinding binding;
  /**
   * Used by syncDeviceIcon, while openAllFriendSettings creates its own managers.
   */
  public SignalServiceAccountManager accountManager;

  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    binding = SecuritySettingsViewBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    accountManager = AccountManagerFactory.createManager(this);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Re-read on every resume, so values changed on other screens or by a reset appear here.
    binding.setRelayCall(PreferenceUtil.isRelayCallEnabled(this));
    binding.setIncognitoKeyboard(PreferenceUtil.isIncognitoKeyboardEnabled(this));
    binding.setScreenshots(PreferenceUtil.isScreenSecurityEnabled(this));
    // FileDestroyDialog maps the stored destroy time to a summary string resource.
    binding.setFileDestroySummary(getString(FileDestroyDialog.getSummaryRes(PreferenceUtil.getFileDestroyTime(this))));
    binding.setMessageClient(PreferenceUtil.isMessageClientShown(this));
    binding.setScreenCapture(PreferenceUtil.isScreenCaptureBlocked(this));
  }
  
  /**
   * Receives the summary resource from the FileDestroyDialog callback.
   */
  private void setSummaryFromResource(int res) {
    binding.setFileDestroySummary(getString(res));
  }


  @SuppressLint("StaticFieldLeak")
  public void syncDeviceIcon() {
    new AsyncTask<Void, Void, Integer>() {

      private static final int SUCCESS           = 1;
      private static final int NETWORK_ERROR     = 2;
      private static final int TIME_OUT_ERROR    = 3;
      private static final int SERVER_ERROR      = 4;
      
      // Filled only on SERVER_ERROR and shown by onPostExecute.
      public String errorMessage ="";

      @Override
      public Integer doInBackground(Void... params) {
        try {
          accountManager.deviceIconSwitch(binding.getMessageClient()? 1:0 );
        } catch (ServiceErrorException error) {
          errorMessage= String.format(getString(R.string.AddFriendActivity__server_error), error.getMessage());
          return SERVER_ERROR;
        } catch (TimeOutException error) {
          error.printStackTrace();
          return TIME_OUT_ERROR;
        } catch (Exception error) {
          error.printStackTrace();
          return NETWORK_ERROR;
        }

        return SUCCESS;
      }

      @Override
      public void onPostExecute(Integer result) {
        switch (result) {
          case NETWORK_ERROR:
            binding.setMessageClient(PreferenceUtil.isMessageClientShown(SecuritySettingsActivity.this));
            ToastUtil.showToast(SecuritySettingsActivity.this, R.string.NetworkError);
            break;
          case TIME_OUT_ERROR:
            binding.setMessageClient(PreferenceUtil.isMessageClientShown(SecuritySettingsActivity.this));
            ToastUtil.showToast(SecuritySettingsActivity.this, R.string.request_timeout);
            break;
          case SERVER_ERROR:
            binding.setMessageClient(PreferenceUtil.isMessageClientShown(SecuritySettingsActivity.this));
            ToastUtil.showToast(SecuritySettingsActivity.this, errorMessage);
            break;
          case SUCCESS:
            PreferenceUtil.setMessageClientShown(SecuritySettingsActivity.this, binding.getMessageClient());
            break;
        }
      }

    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  public void openAllFriendSettings() {
    ProgressDialogUtil.show(this);
    new AsyncTask<Void, Void, String>() {
      @Override
      public String doInBackground(Void... params) {
        FriendAddSetting setting;
        try {
          setting = AccountManagerFactory.createManager(SecuritySettingsActivity.this).getMyFriendSetting(PreferenceUtil.getLocalNumber(SecuritySettingsActivity.this));
          setting.openAntId();
          setting.openBusinessCard();
          setting.openGroupChar();
          setting.openQrCode();
          setting.openUsername();
          setting.openAddressBook();
          setting.openAll();

          AccountManagerFactory.createManager(SecuritySettingsActivity.this).setMyFriendSetting(setting.getSetting());
        } catch (IOException e) {
          e.printStackTrace();
          if(e instanceof TimeOutException){
            return getResources().getString(R.string.request_timeout);
          }else{
            return getResources().getString(R.string.NetworkError);
          }
        }

        return null;
      }

      @Override
      public void onPostExecute(String message) {
        super.onPostExecute(message);
        if(message == null) {
          binding.setRelayCall(false);
          PreferenceUtil.setRelayCallEnabled(SecuritySettingsActivity.this, false);
          binding.setScreenshots(false);
          PreferenceUtil.setScreenSecurityEnabled(SecuritySettingsActivity.this, false);
          // Called after the preference is cleared, because it reads the preference to decide on
          // FLAG_SECURE.
          initializeScreenshotSecurity();
          binding.setIncognitoKeyboard(true);
          PreferenceUtil.setIncognitoKeyboardEnabled(SecuritySettingsActivity.this, true);

          // Sends a hidden icon flag only while the message client is shown. The binding is
          // cleared first because syncDeviceIcon sends the binding's value.
          if(PreferenceUtil.isMessageClientShown(SecuritySettingsActivity.this)) {
            binding.setMessageClient(false);
            syncDeviceIcon();
          }

          binding.setScreenCapture(false);
          PreferenceUtil.setScreenCaptureBlocked(SecuritySettingsActivity.this,false);
        } else {
          ToastUtil.showToast(SecuritySettingsActivity.this, message);
        }
        ProgressDialogUtil.dismiss();
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Adds FLAG_SECURE to the window when screen security is stored as on, and clears it otherwise,
   * so callers must store the preference first.
   */
  public final void initializeScreenshotSecurity() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && PreferenceUtil.isScreenSecurityEnabled(this)) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  /**
   * The binding is flipped before syncing because syncDeviceIcon sends the binding's value. The
   * preference is updated only after the server accepts.
   */
  public void onClickMessageClient(View v) {
    binding.setMessageClient(!binding.getMessageClient());
    syncDeviceIcon();
  }

  public void onClickBlackList(View v)
  {
    // Ignores a second tap in quick succession so only one screen opens.
    if(DensityUtil2.isFastDoubleClick()){
      return;
    }
    startActivity(new Intent(this, BlockListActivity.class));
  }

  public void onClickAddWaySettings(View v)
  {
    if(DensityUtil2.isFastDoubleClick()){
      return;
    }
    startActivity(new Intent(this,FriendVerifyActivity.class));
  }

  public void onClickTwoStepVerify(View v) {
  if(DensityUtil2.isFastDoubleClick()){
      return;
    }
    // With two-step verification on, the existing password is verified first; otherwise the setup
    // screen opens.
    if(PreferenceUtil.isStepVerificationEnabled(this)){
      VerifyTwoStepPasswordActivity.start(this,124);
    }else{
      OpenTwoStepVerifyActivity.launch(this);
    }

  }

  public void onClickPasscode(View v) {
    if(DensityUtil2.isFastDoubleClick()){
      return;
    }
    // Without a lock password the user goes to set one; with one, the check screen opens first.
    if(TextUtils.isEmpty(ActivityTimeTracker.getLockPassword())){
      startActivity(new Intent(this, PswLockSettingActivity.class));
    }else{
      PswLockCheckActivity.start(this);
    }
  }

  public void onClickFileDestroy(View v) {
    // The summary text updates when the dialog reports a new summary resource.
    final FileDestroyDialog dialog = new FileDestroyDialog(this, res -> setSummaryFromResource(res));
    dialog.show();
  }
  
  public void onClickPersonalStatusSet(View v){
    if(DensityUtil2.isFastDoubleClick()){
      return;
    }
    startActivity(new Intent(this, PersonalStatusSetActivity.class));
  }
  
  public void onClickLastOnline(View v){
    if(DensityUtil2.isFastDoubleClick()){
      return;
    }
    startActivity(new Intent(this, LastOnlineActivity.class));
  }

  /**
   * Flips the value, stores it, then applies the window flag. The flag step comes last because
   * initializeScreenshotSecurity reads the stored value.
   */
  public void onClickScreenshots(View v) {
    binding.setScreenshots(!binding.getScreenshots());
    PreferenceUtil.setScreenSecurityEnabled(this, binding.getScreenshots());
    initializeScreenshotSecurity();
  }

  /**
   * Relay call, screen capture and incognito keyboard follow the same pattern: flip the binding,
   * then store its new value, with nothing sent to the server.
   */
  public void onClickRelayCall(View v) {
    binding.setRelayCall(!binding.getRelayCall());

    PreferenceUtil.setRelayCallEnabled(this, binding.getRelayCall());
  }

  public void onClickScreenCapture(View v) {
    binding.setScreenCapture(!binding.getScreenCapture());

    PreferenceUtil.setScreenCaptureBlocked(this,binding.getScreenCapture());
  }

  public void onClickIncognioKeyboard(View v) {
    binding.setIncognitoKeyboard(!binding.getIncognitoKeyboard());

    PreferenceUtil.setIncognitoKeyboardEnabled(this, binding.getIncognitoKeyboard());
  }

  /**
   * Asks for confirmation with a red confirm button. Only confirming runs openAllFriendSettings,
   * and cancelling does nothing.
   */
  public void onClickReset(View v)
  {
    ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.regain_setting_tips),
            getResources().getString(R.string.dialog_cancel),
            getResources().getString(R.string.dialog_ok));
    dialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.model_red_btn));
    dialog.setListener(new ConfirmDialog.ConfirmDialogListener(){

      @Override
      public void onConfirm() {
        openAllFriendSettings();
      }

      @Override
      public void onCancel() {

      }
    });
    dialog.show();
  }
}
