/*
 * Collects an email address for the password setup or change flow, checks it with the server, and
 * moves on to verification-code entry. onCreate reads the change flag and secondary password from
 * the intent, registers with EventBus, builds the account manager, then initViews wires the text
 * watcher and Next button. Each edit runs validateEmail in the background, and only its result
 * enables Next. Next runs submitEmail, whose background checks yield a result code that
 * onPostExecute turns into navigation or a toast. A matching String event posted on EventBus
 * closes the page.
 */
package com.beltadex.ant.ui.setting.settings.privacy.password;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.EmailFormatter;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.EmailExistException;
import org.whispersystems.signalservice.api.push.exceptions.EmailSameException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

public class InputEmailActivity extends PassphraseRequiredActionBarActivity {
  /**
   * Runs in onPreCreate, before the layout is set in onCreate.
   */
  public final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();
  public TextView nextButton;
  public EditText emailEdit;
  public TextView descriptionView;
  public ImmersiveTitleBar titleBar;
  /**
   * May be null when the extra is absent; it is forwarded only when non-empty.
   */
  public String secondaryPassword;

  /**
   * Holds the trimmed current text, written by the watcher on each edit and read by both
   * background tasks.
   */
  public String email;
  // 是否是修改邮箱
  public boolean isChangeEmail;
  /**
   * Created in onCreate and used from a background thread in submitEmail.
   */
  public SignalServiceAccountManager accountManager;

  @Override
  public void onPreCreate() {
    lifecycleHelper.onCreate(this);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState, boolean readyListener) {
    setContentView(R.layout.activity_input_email);
    // Paired with the unregister in onDestroy, so events stop reaching this activity once it is
    // destroyed.
    EventBus.getDefault().register(this);
    // Defaults to false when the extra is missing, which keeps the layout's own title and
    // description.
    isChangeEmail = getIntent().getBooleanExtra("is_change_email", false);
    secondaryPassword = getIntent().getStringExtra("secondary_password");
    accountManager = AccountManagerFactory.createManager(this);

    initViews();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  public final void initViews() {
    titleBar = findViewById(R.id.title_bar);
    descriptionView = findViewById(R.id.description_view);
    emailEdit = findViewById(R.id.email_edit);
    nextButton = findViewById(R.id.next_button);
    // Next starts disabled and is only enabled by a validation result for the text currently in
    // the field.
    nextButton.setEnabled(false);

    emailEdit.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        email = s.toString().trim();
        validateEmail();
      }
    });

    if (isChangeEmail) {
      titleBar.setTitle(R.string.set_new_email);
      descriptionView.setText(R.string.please_input_email);
    }

    nextButton.setOnClickListener(this::onNextClicked);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void closeAllSetPasswordPages(String info) {
    // Only this exact string closes the page; any other String event posted is ignored.
    if (TextUtils.equals("close_all_set_pasword_pages", info)) {
      finish();
    }
  }

  private void onNextClicked(View view) {
    submitEmail();
  }

  @SuppressLint("StaticFieldLeak")
  public final void validateEmail() {
    // The text is captured now so the result can later be matched against whatever the field holds
    // by then.
    final String candidate = email;
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      public Boolean doInBackground(Void... voids) {
        return EmailFormatter.isValid(candidate);
      }

      @Override
      public void onPostExecute(Boolean validated) {
        super.onPostExecute(validated);
        if (!TextUtils.equals(candidate, email)) {
          return;
        }
        // Rewritten only when it has capitals: the rewrite comes back through the watcher.
        if (!TextUtils.isEmpty(email) && !email.equals(email.toLowerCase())) {
          emailEdit.setText(email.toLowerCase());
        }
        // Validity is computed by EmailFormatter.isValid on the snapshot, off the main thread.
        nextButton.setEnabled(validated);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  public final void submitEmail() {
    new AsyncTask<Void, Void, Integer>() {
      public String error_message = "";

      @Override
      public Integer doInBackground(Void... voids) {
        // Code 1 survives only if both checks return normally; otherwise it becomes 6 for a
        // service error, 5 for same email, 4 for timeout, 2 for an existing email, or 3 for any
        // other IOException.
        Integer code = 1;
        try {
          accountManager.checkEmailAvailable(Uri.encode(email));
          accountManager.checkAccountSame(null,email,null, PreferenceUtil.getLocalAccount(InputEmailActivity.this));
        } catch (ServiceErrorException e){
          // The message is built here on the background thread and only shown when onPostExecute
          // sees code 6.
          error_message = String.format(getString(R.string.input_email_service_error_tip),e.getMessage());
          code =6;
        } catch (EmailSameException e2){
          code =5;
        }catch (TimeOutException e3) {
          code =4;
          e3.printStackTrace();
        }catch (EmailExistException e1){
          code =2;
          e1.printStackTrace();
        }catch (IOException ce){
          code =3;
          ce.printStackTrace();
        }
        return code;
      }

      @Override
      public void onPostExecute(Integer code) {
        super.onPostExecute(code);

        if (code==1) {
          // The verify screen always gets the email and the send-first flag; the secondary
          // password and the new-email flag are added only when set.
          Intent intent = new Intent(InputEmailActivity.this, InputEmailVerifyCodeActivity.class);
          if (!TextUtils.isEmpty(secondaryPassword)) {
            intent.putExtra("secondary_password", secondaryPassword);
          }
          if (isChangeEmail) {
            intent.putExtra("new_email", true);
          }
          intent.putExtra("email", email);
          intent.putExtra("is_send_vertify_code_first", true);
          startActivity(intent);
        } else if (code==2) {
          ToastUtil.showToast(InputEmailActivity.this,R.string.input_email_service_error_tip_mulit);
        } else if (code==3) {
          ToastUtil.showToast(InputEmailActivity.this, R.string.input_email_service_error_tip_network);
        } else if (code==4) {
          ToastUtil.showToast(InputEmailActivity.this,R.string.input_email_service_error_tip_sever_network_wait);
        }else if (code==5){
          ToastUtil.showToast(InputEmailActivity.this,R.string.ah_emailnunrepeat);
        }else if (code==6){
          // Unlike the other failures, this toast shows the server's own message inside the
          // formatted text rather than a fixed string.
          ToastUtil.showToast(InputEmailActivity.this,error_message);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
