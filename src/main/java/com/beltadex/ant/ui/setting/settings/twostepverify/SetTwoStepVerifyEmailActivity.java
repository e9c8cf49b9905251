/*
 * Email entry step of the two-step verification setup. onCreate reads the numeric type and the
 * password from the intent and chooses the title and description from the type. Each text change
 * trims the input and re-checks its format off the main thread to enable or disable the next
 * button. The click asks the server whether the address is the same one. Only a clean result
 * forwards the type, email and password to TwoStepVerifyEmailCodeActivity.
 */
package com.beltadex.ant.ui.setting.settings.twostepverify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.util.FinishActivityManager;
import com.beltadex.ant.widget.ClearEditTextView;

import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.EmailFormatter;

import java.io.IOException;

import org.whispersystems.signalservice.api.push.exceptions.EmailSameException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

public class SetTwoStepVerifyEmailActivity extends PassphraseRequiredActionBarActivity {

  public ImmersiveTitleBar titleBar;

  public int type;

  public TextView descView;

  public ClearEditTextView emailInput;

  public TextView nextButton;

  public String email;

  public String password;

  public static void launch(Context context, int type, String password) {
    Intent intent = new Intent(context, SetTwoStepVerifyEmailActivity.class);
    intent.putExtra("two_step_verify_email_type", type);
    intent.putExtra("two_step_verify_password", password);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);

    // Registered so FinishActivityManager can close this screen together with the others in the
    // flow.
    FinishActivityManager.getInstance().addActivity(this);
    setContentView(R.layout.activity_set_two_step_verify_email);

    // Defaults to 0 without the extra; 0 matches neither branch in initViews, so the layout's
    // texts stay.
    type = getIntent().getIntExtra("two_step_verify_email_type", 0);

    password = getIntent().getStringExtra("two_step_verify_password");
    initViews();
  }

  public final void initViews() {
    titleBar = findViewById(R.id.immersive_title_bar);
    descView = findViewById(R.id.description);
    emailInput = findViewById(R.id.edit_email);
    nextButton = findViewById(R.id.next);

    // Types 110 and 120 get the update texts, and 121 gets the set texts.
    if (type == 110 || type == 120) {
      titleBar.setTitle(R.string.update_email);
      descView.setText(R.string.please_input_new_email);
    } else if (type == 121) {
      titleBar.setTitle(R.string.set_email);
      descView.setText(R.string.SetTwoStepVerifyEmailActivity_desc);
    }

    emailInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        email = s.toString().trim();

        updateNextButtonState();
      }
    });
  }

  @SuppressLint("StaticFieldLeak")
  public final void updateNextButtonState() {
    // Captured now because the field may change again before the background check runs.
    final String candidate = email;
    // The serial executor runs the checks one at a time in the order they were typed, so the last
    // result applied to the button belongs to the latest text.
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      public Boolean doInBackground(Void... voids) {
        return EmailFormatter.isValid(candidate);
      }

      @Override
      public void onPostExecute(Boolean aBoolean) {
        nextButton.setEnabled(aBoolean);
      }
    }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  public void onClickSetEmail(View view) {
    new AsyncTask<Void, Void, Integer>() {
      public String errorMessage = "";
      @Override
      public Integer doInBackground(Void... voids) {

        // The specific exceptions are caught before the IOException catch-all. A
        // ServiceErrorException keeps its message for the toast, and any other IOException shows
        // the generic error toast through code 2.
        try {
          // Called with null as its first argument and the trimmed email; an EmailSameException
          // gives code 5 and the email-same toast.
          manager.checkSame(null, email);
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.server_error), e.getMessage());
          return 6;
        } catch (EmailSameException e) {
          return 5;
        } catch (TimeOutException e) {
          return 4;
        } catch (RateLimitException e) {
          return 3;
        } catch (IOException e) {
          return 2;
        }

        return 1;
      }

      @Override
      public void onPostExecute(Integer integer) {
        switch (integer) {
          case 2:
            ToastUtil.showToast(SetTwoStepVerifyEmailActivity.this, R.string.ServerLimitActivity_exception_message_other);
            break;

          case 1:
            // Only code 1 moves on; every other code shows a toast and leaves the user on this
            // screen.
            TwoStepVerifyEmailCodeActivity.startWithPassword(SetTwoStepVerifyEmailActivity.this, type, email, password);

            break;

          case 3:
            ToastUtil.showToast(SetTwoStepVerifyEmailActivity.this, R.string.ServerLimitActivity_network_exception);

            break;

          case 5:
            ToastUtil.showToast(SetTwoStepVerifyEmailActivity.this, R.string.email_same);

            break;

          case 4:
            ToastUtil.showToast(SetTwoStepVerifyEmailActivity.this, R.string.ServerLimitActivity_server_time_out);
            break;

          case 6:
            ToastUtil.showToast(SetTwoStepVerifyEmailActivity.this, errorMessage);
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
