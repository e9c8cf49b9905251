/*
 * Sends a verification code to an email, collects the code the user types, and then runs one of
 * three account actions chosen by the type extra. Type 110 sets the two-step password together
 * with the email, 112 only checks the code and opens SetTwoStepVerifyPasswordActivity, and 120 or
 * 121 change the email. onCreate fills email, password and type from the intent, and initViews
 * wires the code view so that a complete entry is stored in code and enables confirmButton.
 * onClickSetEmail then dispatches on type. Each server call runs in an AsyncTask on
 * THREAD_POOL_EXECUTOR inside a progress dialog, and onPostExecute maps the integer result from
 * doInBackground to a toast or navigation.
 */
package com.beltadex.ant.ui.setting.settings.twostepverify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.SendVertifyCodeView;
import com.beltadex.ant.util.FinishActivityManager;
import com.beltadex.ant.widget.VerificationCodeView;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.EmailFormatter;
import common.app.core.util.PasswordEncoder;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AlreadySetPasswordException;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.EmailExistException;
import org.whispersystems.signalservice.api.push.exceptions.EmailSameException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.PasswordSameException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.SendCodeLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordWrongException;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;

public class TwoStepVerifyEmailCodeActivity extends BaseActionBarActivity {
  public String email;
  public String password;
  /**
   * Holds the last complete entry from codeView. It is null until onCodeComplete first fires and
   * is not cleared when the entry becomes incomplete again.
   */
  public String code;
  public SendVertifyCodeView sendCodeView;
  public TextView emailView,confirmButton;
  public VerificationCodeView codeView;
  /**
   * Selects the action in onClickSetEmail; it is 0 when the extra is absent, which matches no case
   * there.
   */
  public int type;
  public SignalServiceAccountManager accountManager;
  /**
   * Set to this in onCreate so the anonymous tasks can reach the activity for dialogs and toasts.
   */
  public Context context;

  /**
   * Puts no password extra, so password stays null in onCreate; startWithPassword is the variant
   * that carries it.
   */
  public static void start(Context context,int type,String email){
    Intent intent = new Intent(context, TwoStepVerifyEmailCodeActivity.class);
    intent.putExtra("two_step_verify_email_type",type);
    intent.putExtra("bundle_email", email);
    context.startActivity(intent);
  }

  /**
   * Takes the same extras as start plus the password, which setPasswordAndEmail and changeEmail
   * encode before sending.
   */
  public static void startWithPassword(Context context, int type, String email, String password) {
    Intent intent = new Intent(context, TwoStepVerifyEmailCodeActivity.class);
    intent.putExtra("two_step_verify_email_type",type);
    intent.putExtra("bundle_email", email);
    intent.putExtra("two_step_verify_password",password);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    // Registered with the same FinishActivityManager that the success and wrong-password paths
    // below call.
    FinishActivityManager.getInstance().addActivity(this);
    setContentView(R.layout.activity_twofactor_setemailcode);
    type = getIntent().getIntExtra("two_step_verify_email_type",0);
    email = getIntent().getStringExtra("bundle_email");
    password = getIntent().getStringExtra("two_step_verify_password");
    accountManager = AccountManagerFactory.createManager(context);
    // initViews must run first, because showEmailAndSend writes to emailView and sendCodeView,
    // which stay null until then. A code is requested only on the first onCreate, so a recreated
    // screen shows the email without sending another one.
    initViews();
    if (savedInstanceState == null) {
      showEmailAndSend();
    } else {
      emailView.setText(EmailFormatter.format(email));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the countdown that sendVerifyCode starts after a code was sent.
    sendCodeView.stopCountDown();
  }

  public final void showEmailAndSend(){
    // The email is shown through EmailFormatter.format, not as it arrived in the extra.
    emailView.setText(EmailFormatter.format(email));
    sendVerifyCode();
  }

  public final void initViews(){
    sendCodeView = findViewById(R.id.sendCodeView);
    emailView = findViewById(R.id.email);
    codeView = findViewById(R.id.codeView);
    confirmButton = findViewById(R.id.confirmButton);
    // Reset on every initViews run, before the send listener is attached.
    sendCodeView.reset();
    sendCodeView.setOnSendClickListener(this::resendCode);
    // confirmButton is enabled only while codeView reports a complete code, and code keeps the
    // last complete value.
    codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
      @Override
      public void onCodeIncomplete() {
        confirmButton.setEnabled(false);
      }

      @Override
      public void onCodeComplete(String inputCode) {
        code = inputCode;
        confirmButton.setEnabled(true);
      }
    });
  }

  /**
   * A resend makes the same request as the first send, so a success restarts the countdown.
   */
  private void resendCode(){
    sendVerifyCode();
  }

  @SuppressLint("StaticFieldLeak")
  public final void sendVerifyCode(){
    // Shown before the task and dismissed first in onPostExecute for every result.
    ProgressDialogUtil.show(context);
    new AsyncTask<Void, Void, Integer>() {
      public String errorMessage = "";
      @Override
      public Integer doInBackground(Void... voids) {
        try {
          // Requests a code over the email channel for the stored email; this call throws the
          // exceptions that are mapped to results 2 to 8 below.
          accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("email",email,"", 8,"android","",""));
          return 1;
        } catch (SendCodeLimitException e) {
          return 8;
        } catch (ServiceErrorException e) {
          // Built here on the background thread and read by onPostExecute once doInBackground has
          // returned.
          errorMessage = String.format(getString(R.string.error_org_exception_tips),e.getMessage());
          return 6;
        } catch (TimeOutException e){
          e.printStackTrace();
          return 5;
        } catch (EmailExistException e){
          e.printStackTrace();
          return 4;
        } catch (RateLimitException e) {
          return 3;
        } catch (NonSuccessfulResponseCodeException e) {
          // server code 890: email codes requested too often
          if (!TextUtils.isEmpty(e.getMessage())){
            // Any other message, including an empty one, is reported as an unknown error.
            if (e.getMessage().equals("890")){
              return 7;
            }
          }
          return 2;
        } catch (Exception e){
          e.printStackTrace();
          return 2;
        }
      }

      @Override
      public void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        ProgressDialogUtil.dismiss();
        // Results 3 and 8 show the same too-many-requests text. doInBackground returns only 1 to
        // 8, so only result 1 reaches the final else and starts the countdown.
        if (integer==2){
          ToastUtil.showToast(context,R.string.text_unknown_error);
        } else if (integer==3){
          ToastUtil.showToast(context,R.string.VerificationSentActivity_too_many_requests);
        } else if (integer==4){
          ToastUtil.showToast(context,R.string.error_email_exist);
        } else if (integer==5){
          ToastUtil.showToast(context,R.string.error_time_out_exception_tips);
        } else if (integer==6){
          ToastUtil.showToast(context,errorMessage);
        } else if (integer==7){
          ToastUtil.showToast(context,R.string.error_send_code_frequently_for_email);
        } else if (integer==8){
          ToastUtil.showToast(context,R.string.VerificationSentActivity_too_many_requests);
        }else {
          sendCodeView.startCountDown();
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
  }

  @SuppressLint("StaticFieldLeak")
  public final void verifyCode() {
    ProgressDialogUtil.show(context);
    new AsyncTask<Void, Void, Integer>() {
      public String errorMessage = "";
      @Override
      public Integer doInBackground(Void... voids) {
        try {
          // Checks the typed code for the email without changing the account; a success moves on
          // with the same code.
          accountManager.verifyCodeByEmail(email,code);
          return 1;
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.error_org_exception_tips),e.getMessage());
          return 6;
        } catch (TimeOutException e){
          return 5;
        } catch (RateLimitException e){
          return 2;
        } catch (AuthorizationFailedException e){
          e.printStackTrace();
          return 3;
        } catch (Exception e){
          e.printStackTrace();
          return 4;
        }
      }

      @Override
      public void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        ProgressDialogUtil.dismiss();
        // On success this activity stays open, and SetTwoStepVerifyPasswordActivity receives type,
        // email, a null in the third slot and the verified code. An AuthorizationFailedException
        // arrives as result 3 and shows text_code_error.
        if (integer==1){
          SetTwoStepVerifyPasswordActivity.startWithContact(TwoStepVerifyEmailCodeActivity.this,type,email,null,code);
        }else if (integer==2){
          ToastUtil.showToast(context,R.string.VerificationSentActivity_too_many_requests);
        } else if (integer==3){
          ToastUtil.showToast(context,R.string.text_code_error);
        } else if (integer==4){
          ToastUtil.showToast(context,R.string.text_unknown_error);
        } else if (integer==5){
          ToastUtil.showToast(context,R.string.error_time_out_exception_tips);
        } else if (integer==6){
          ToastUtil.showToast(context,errorMessage);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
  }

  @SuppressLint("StaticFieldLeak")
  public final void setPasswordAndEmail() {
    ProgressDialogUtil.show(context,false);
    new AsyncTask<Void, Void, Integer>() {
      public String errorMessage = "";
      @Override
      public Integer doInBackground(Void... voids) {
        try {
          // Sends the stored email, the typed code and the encoded password; the email and flag
          // preferences below are written only when this returns without throwing.
          accountManager.setTwoStepVerifyPassword(null,null,email,code,PasswordEncoder.encode(password));
          PreferenceUtil.setStepVerificationEmail(TwoStepVerifyEmailCodeActivity.this,email);
          PreferenceUtil.setStepVerification(TwoStepVerifyEmailCodeActivity.this,true);
          return 1;
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.error_org_exception_tips),e.getMessage());
          return 9;
        } catch (AlreadySetPasswordException e) {
          return 8;
        }catch (PasswordSameException e){
          return 7;
        }catch (EmailSameException e){
          return 6;
        }catch (AuthorizationFailedException e){
          return 5;
        }catch (TimeOutException e){
          return 4;
        }catch (RateLimitException e){
          return 3;
        }catch (IOException e) {
          return 2;
        }
      }

      @Override
      public void onPostExecute(Integer integer) {
        ProgressDialogUtil.dismiss();
        super.onPostExecute(integer);
        // doInBackground returns only 1 to 9, so default matches none of them. Result 5, an
        // authorization failure, is reported as a wrong code.
        switch (integer){
          case 1:
            ToastUtil.showToast(context,R.string.text_two_step_verify_set_register);
            FinishActivityManager.getInstance().finishActivities(1);
            break;
          case 2:
            ToastUtil.showToast(context,R.string.text_unknown_error);
            break;
          case 3:
            ToastUtil.showToast(context,R.string.VerificationSentActivity_too_many_requests);
            break;
          case 4:
            ToastUtil.showToast(context,R.string.error_time_out_exception_tips);
            break;
          case 5:
            ToastUtil.showToast(context,R.string.text_code_error);
            break;
          case 6:
            ToastUtil.showToast(context,R.string.text_two_step_verify_same_email_error);
            break;
          case 7:
            ToastUtil.showToast(context,R.string.text_two_step_verify_password_error);
            break;
          case 8:
            // An AlreadySetPasswordException is handled partly like success: the flag preference
            // is set and finishActivities(1) runs. No toast is shown and the email preference is
            // not written.
            PreferenceUtil.setStepVerification(TwoStepVerifyEmailCodeActivity.this,true);
            FinishActivityManager.getInstance().finishActivities(1);
            break;
          case 9:
            ToastUtil.showToast(context,errorMessage);
            break;
          default:
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  public final void changeEmail(int type) {
    ProgressDialogUtil.show(context,false);
    new AsyncTask<Void, Void, Integer>() {
      public String errorMessage = "";
      @Override
      public Integer doInBackground(Void... voids) {
        try {
          // Unlike setPasswordAndEmail, a success writes only the email preference and leaves the
          // two-step flag as it was.
          accountManager.setEmail(email,code,PasswordEncoder.encode(password));
          PreferenceUtil.setStepVerificationEmail(TwoStepVerifyEmailCodeActivity.this,email);
          return 1;
        } catch (TwoStepVerifyPasswordWrongException e) {
          return 8;
        }catch (ServiceErrorException e){
          errorMessage = String.format(getString(R.string.error_org_exception_tips),e.getMessage());
          return 7;
        }catch (EmailSameException e){
          return 6;
        }catch (AuthorizationFailedException e){
          return 5;
        }catch (TimeOutException e){
          return 4;
        }catch (RateLimitException e){
          return 3;
        }catch (IOException e) {
          return 2;
        }
      }

      @Override
      public void onPostExecute(Integer integer) {
        ProgressDialogUtil.dismiss();
        super.onPostExecute(integer);
        // Results run from 1 to 8, so the default branch matches none of them.
        switch (integer){
          case 1:
            // Only 120 and 121 pick a toast, and both still end in finishActivities(1).
            if (type == 120){
              ToastUtil.showToast(context,R.string.text_two_step_verify_change_email_success);
            }
            if (type == 121){
              ToastUtil.showToast(context,R.string.text_two_step_verify_replace_email_success);
            }
            FinishActivityManager.getInstance().finishActivities(1);
            break;
          case 2:
            ToastUtil.showToast(context,R.string.text_unknown_error);
            break;
          case 3:
            ToastUtil.showToast(context,R.string.VerificationSentActivity_too_many_requests);
            break;
          case 4:
            ToastUtil.showToast(context,R.string.error_time_out_exception_tips);
            break;
          case 5:
            ToastUtil.showToast(context,R.string.text_code_error);
            break;
          case 6:
            ToastUtil.showToast(context,R.string.text_two_step_verify_same_email_error);
            break;
          case 7:
            ToastUtil.showToast(context,errorMessage);
            break;
          case 8:
            // A wrong two-step password shows a toast asking to verify again. Then
            // SetTwoStepVerifyEmailActivity and OpenTwoStepVerifyActivity are closed through
            // finishActivity, and finish closes this activity.
            ToastUtil.showToast(context,R.string.text_two_step_verify_incorrect_password_restart_verify);
            FinishActivityManager.getInstance().finishActivity(SetTwoStepVerifyEmailActivity.class);
            FinishActivityManager.getInstance().finishActivity(OpenTwoStepVerifyActivity.class);
            finish();
          default:
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void onClickSetEmail(View view) {
    // Types 110 and 112 differ in whether the password is set here or on the next screen; 120 and
    // 121 share changeEmail.
    switch (type){
      case 110:
        setPasswordAndEmail();
        break;
      case 112:
        verifyCode();
        break;
      case 120:
      case 121:
        changeEmail(type);
        break;
      default:
        break;
    }
  }
}
