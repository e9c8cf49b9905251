/*
 * Lets the user remove two-step verification after a confirmation dialog, or go on to set an email
 * or phone for it. The password arrives as an intent extra in start. onCreate reads it once into a
 * field, and removeTwoStepVerify and both click handlers reuse it. Removal runs the account call
 * on AsyncTask.THREAD_POOL_EXECUTOR and turns the outcome into an integer. onPostExecute maps that
 * integer to a toast or, on success, to FinishActivityManager.finishActivities(1).
 */
package com.beltadex.ant.ui.setting.settings.twostepverify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.util.FinishActivityManager;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import common.app.core.util.PasswordEncoder;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.PasswordSameException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

public class TwoStepVerifyEmailAndPhoneActivity extends PassphraseRequiredActionBarActivity {
  /**
   * Holds the two_step_verify_password extra, or null if the activity was started without it.
   */
  public String password;
  public SignalServiceAccountManager accountManager;

  /**
   * The extra key written here must match the one onCreate reads back.
   */
  public static void start(Context context, String password) {
    Intent intent = new Intent(context, TwoStepVerifyEmailAndPhoneActivity.class);
    intent.putExtra("two_step_verify_password", password);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    // Registers this activity with the same FinishActivityManager whose finishActivities(1) runs
    // after a successful removal.
    FinishActivityManager.getInstance().addActivity(this);
    setContentView(R.layout.activity_twofactor_loginengmail);
    password = getIntent().getStringExtra("two_step_verify_password");
    // Built once per onCreate and shared with the background task in removeTwoStepVerify.
    accountManager = AccountManagerFactory.createManager(this);
    initViews();
  }

  public final void initViews(){
    findViewById(R.id.secureEmailRemove).setOnClickListener(this::showRemoveConfirmDialog);
  }

  /**
   * The confirm button is colored with fontRedColor, and cancelling does nothing, so only
   * onConfirm starts the removal.
   */
  private void showRemoveConfirmDialog(View view) {
    ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.twoStepVerifyRemoveTitle), getString(R.string.EditProfileFragment_are_you_sure_you_want_to_remove_the_recovery_password), getString(R.string.text_remove), getString(R.string.cancel));
    confirmDialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.fontRedColor));
    confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
      @Override
      public void onCancel() {

      }

      @Override
      public void onConfirm() {
        removeTwoStepVerify();
      }
    });
    confirmDialog.show();
  }

  @SuppressLint("StaticFieldLeak")
  public final void removeTwoStepVerify() {
    // Shown before the task starts and dismissed first in onPostExecute, whatever the result.
    ProgressDialogUtil.show(this, false);
    new AsyncTask<Void, Void, Integer>() {
      // Filled only on ServiceErrorException, from the formatted error_org_exception_tips string,
      // and read in onPostExecute once doInBackground has finished.
      public String errorMessage = "";
      @Override
      public Integer doInBackground(Void... voids) {
        try {
          // Sends four nulls and the encoded password to setTwoStepVerifyPassword; the preference
          // write below runs only if this call returns without throwing.
          accountManager.setTwoStepVerifyPassword(null,null,null,null,PasswordEncoder.encode(password));
          PreferenceUtil.setStepVerification(TwoStepVerifyEmailAndPhoneActivity.this,true);
          return 1;
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.error_org_exception_tips),e.getMessage());
          return 7;
        } catch (PasswordSameException e){
          return 6;
        } catch (AuthorizationFailedException e){
          return 5;
        } catch (TimeOutException e){
          return 4;
        } catch (RateLimitException e){
          return 3;
        } catch (IOException e) {
          return 2;
        }
      }

      @Override
      public void onPostExecute(Integer integer) {
        ProgressDialogUtil.dismiss();
        // doInBackground returns only 1 to 7, so default matches none of them. Results 2 and 5
        // both show text_unknown_error, and 7 shows the server message built in the background.
        switch (integer){
          case 1:
            FinishActivityManager.getInstance().finishActivities(1);
            break;
          case 2:
            ToastUtil.showToast(TwoStepVerifyEmailAndPhoneActivity.this,R.string.text_unknown_error);
            break;
          case 3:
            ToastUtil.showToast(TwoStepVerifyEmailAndPhoneActivity.this,R.string.VerificationSentActivity_too_many_requests);
            break;
          case 4:
            ToastUtil.showToast(TwoStepVerifyEmailAndPhoneActivity.this,R.string.error_time_out_exception_tips);
            break;
          case 5:
            ToastUtil.showToast(TwoStepVerifyEmailAndPhoneActivity.this,R.string.text_unknown_error);
            break;
          case 6:
            ToastUtil.showToast(TwoStepVerifyEmailAndPhoneActivity.this,R.string.text_two_step_verify_password_error);
            break;
          case 7:
            ToastUtil.showToast(TwoStepVerifyEmailAndPhoneActivity.this,errorMessage);
            break;
          default:
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Both handlers pass type 110 and the stored password on to the next screen.
   */
  public void onClickSetEmail(View view) {
    SetTwoStepVerifyEmailActivity.launch(this, 110,password);
  }

  public void onClickSetPhone(View view) {
    SetTwoStepVerifyPhoneActivity.startWithPassword(this, 110,password);
  }
}
