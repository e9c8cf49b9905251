/*
 * Account deletion step that asks for an email address and has the server check, off the main
 * thread, whether it belongs to the signed-in account. A text watcher keeps the trimmed input in
 * the shared email field and enables the next button only while the address passes EmailFormatter.
 * A click on that button runs verifyEmailOwnership. Its background result is an integer code, and
 * onPostExecute on the main thread maps that code to opening SecondDestroyAccountActivity or to a
 * toast.
 */
package com.beltadex.ant.login.logout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.EmailFormatter;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;

import org.whispersystems.signalservice.api.push.exceptions.EmailUnOwnException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

public class DestroyAccountEmailActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    public EditText emailInput;
    public TextView nextButton;
    public String email;

    public Context context;

    public static void launch(Context context) {
        Intent intent = new Intent(context, DestroyAccountEmailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        // Kept so the anonymous task's callbacks can launch the next screen and show toasts
        // against this activity.
        this.context = this;

        setContentView(R.layout.activity_destroy_account_email);
        initViews();
    }

    @SuppressLint("StaticFieldLeak")
    public final void verifyEmailOwnership() {
        new AsyncTask<Void, Void, Integer>() {

            // Written in doInBackground only when a ServiceErrorException is caught, and read on
            // the main thread in onPostExecute for code 6. It stays empty for every other code.
            public String errorMessage = "";

            // 1 = own email, 2 = not own email, 3 = network error, 4 = timeout, 6 = server error
            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // A normal return counts as ownership. Each failure is reported as a typed
                    // exception, and the catches below turn it into a code.
                    manager.checkIsOwnEmail(email);
                    return 1;
                } catch (TimeOutException timeOut) {
                    timeOut.printStackTrace();
                    return 4;
                } catch (EmailUnOwnException unOwnException) {
                    return 2;
                } catch (ServiceErrorException e) {
                    // Puts the server's exception message into the localized error template for
                    // display later.
                    errorMessage = String.format(getString(R.string.account_destroy_error_code), e.getMessage());
                    return 6;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 3;
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // No branch handles 5 or any other value, so such a result would show nothing.
                // doInBackground only ever returns 1, 2, 3, 4 or 6.
                switch (integer) {
                    case 1:
                        SecondDestroyAccountActivity.launch(context);
                        break;
                    case 2:
                        ToastUtil.showToast(context, R.string.account_destroy_enter_email);
                        break;
                    case 3:
                        ToastUtil.showToast(context, R.string.server_error);
                        break;
                    case 4:
                        ToastUtil.showToast(context, R.string.destroy_time_out);
                        break;
                    case 6:
                        ToastUtil.showToast(context, errorMessage);
                        break;

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void initViews() {
        emailInput = findViewById(R.id.activity_destroy_account_email_input);
        nextButton = findViewById(R.id.activity_destroy_account_email_next);
        nextButton.setOnClickListener(this);

        emailInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Updated on every edit, so a click sends the text as it was last typed, without
                // surrounding spaces.
                email = editable.toString().trim();
                boolean isEmail = EmailFormatter.isValid(email);
                // The button stays disabled while the input is empty or malformed, so
                // verifyEmailOwnership only runs with an address that passed the format check.
                nextButton.setEnabled(isEmail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_destroy_account_email_next) {
            verifyEmailOwnership();
        }
    }
}
