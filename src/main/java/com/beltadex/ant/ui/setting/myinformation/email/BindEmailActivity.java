/*
 * Runs the first step of binding an email address. A text watcher stores the trimmed input and
 * re-runs a format check on a serial background executor, which enables or disables the next
 * button. A tap on that button runs two server checks off the main thread. If both checks return
 * without throwing, it opens BindEmailCodeActivity with the address; each failure maps to a
 * private result code that onPostExecute turns into a toast. The email field is the state shared
 * by the watcher, the checks and the launch.
 */
package com.beltadex.ant.ui.setting.myinformation.email;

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

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.EmailFormatter;
import com.beltadex.ant.util.DensityUtil2;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.EmailExistException;
import org.whispersystems.signalservice.api.push.exceptions.EmailSameException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

/**
 * 绑定邮箱
 */
public class BindEmailActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used for the progress dialog, toasts, string lookups
     * and the next screen's launch. It must be assigned before initAccountManager runs.
     */
    public Context         context;
    public EditText        emailInput;
    public TextView        nextButton;
    /**
     * Holds the trimmed text of the input. The watcher writes it on the main thread and the check
     * task reads it; it stays null until the first text change.
     */
    public String          email;
    public SignalServiceAccountManager accountManager;

    /**
     * Launches this screen with no extras, because the address is typed here rather than passed
     * in.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context,BindEmailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a progress dialog, then in the background asks whether the address is free and then
     * whether it matches the account keyed by the locally stored number. onPostExecute dismisses
     * the dialog whatever the outcome.
     */
    @SuppressLint("StaticFieldLeak")
    public final void checkEmailAndProceed() {
        ProgressDialogUtil.show(context,false);
        new AsyncTask<Void,Void,Integer>() {
            private final static int    EMAIL_CHECK_SUCCESS         = 0x01;
            private final static int    EMAIL_CHECK_EMAIL_USED      = 0X02;
            private final static int    NETWORK_ERROR               = 0X03;
            private final static int    NETWORK_TIME_OUT            = 0x04;
            private final static int    NETWORK_USER_SAME           = 0X05;
            private final static int    NETWORK_SERVICE_ERROR       = 0X06;
            // Filled only on a ServiceErrorException. AsyncTask makes fields set in doInBackground
            // visible in onPostExecute, so the toast there reads the formatted server message.
            public String  errorMessage = "";
            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // Runs first; if it throws, the same-account check is skipped and that first
                    // exception alone decides the result code.
                    accountManager.checkEmailAvailable(email);
                    accountManager.checkAccountSame(null,email,null, PreferenceUtil.getLocalNumber(BindEmailActivity.this));
                    return EMAIL_CHECK_SUCCESS;
                } catch (EmailSameException e) {
                    return NETWORK_USER_SAME;
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return NETWORK_TIME_OUT;
                } catch (EmailExistException e) {
                    e.printStackTrace();
                    return EMAIL_CHECK_EMAIL_USED;
                } catch (ServiceErrorException e) {
                    // The resource is read through context on the worker thread and the text is
                    // stored, because the toast itself must be shown later on the main thread.
                    errorMessage = String.format(context.getString(R.string.base_response_code_result),e.getMessage());
                    return NETWORK_SERVICE_ERROR;
                } catch (IOException e) {
                    e.printStackTrace();
                    return NETWORK_ERROR;
                }

            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                // Every path in doInBackground returns one of the six codes, so the default branch
                // is only a fallback.
                switch (integer){
                    case EMAIL_CHECK_SUCCESS:
                        BindEmailCodeActivity.start(context ,email);
                        break;

                    case EMAIL_CHECK_EMAIL_USED:
                        ToastUtil.showToast(context,R.string.bind_email_used);
                        break;

                    case NETWORK_ERROR:
                        ToastUtil.showToast(context,R.string.network_error);
                        break;

                    case NETWORK_TIME_OUT:
                        ToastUtil.showToast(context,R.string.network_request_time_out);
                        break;

                    case NETWORK_USER_SAME:
                        ToastUtil.showToast(context,R.string.settings_change_email_same_to_before);
                        break;

                    case NETWORK_SERVICE_ERROR:
                        ToastUtil.showToast(context,errorMessage);
                        break;
                        default:break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs context to be set already, which onCreate ensures by assigning it first.
     */
    public final void initAccountManager() {
        accountManager = AccountManagerFactory.create(context);
    }

    public final void initViews() {
        emailInput = findViewById(R.id.email_input);
        nextButton = findViewById(R.id.update_number_next_step);
        nextButton.setOnClickListener(this);
        emailInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Trimming means leading or trailing spaces never reach the format check or the
                // server.
                email = s.toString().trim();
                updateNextButton();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateNextButton() {
        // A new check runs for every text change on the text typed then; the checks run one after
        // another, so the last one sets the button.
        final String candidate = email;
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            public Boolean doInBackground(Void... voids) {
                // Uses the captured copy rather than the field, so a later keystroke cannot change
                // the value this task tests.
                return EmailFormatter.isValid(candidate);
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                nextButton.setEnabled(aBoolean);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // A rapid repeat tap returns here, before the id check, so it cannot start a second server
        // check.
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }
        if(v.getId() == R.id.update_number_next_step){
            checkEmailAndProceed();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        // Assigned before initViews and initAccountManager, since the account manager is built
        // from it and the tasks started from the views use it.
        context = this;
        setContentView(R.layout.activity_bind_email);
        initViews();
        initAccountManager();
    }
}
