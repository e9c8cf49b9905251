/*
 * Runs the first step of changing the account email. The user types the new address twice, and
 * each field's watcher stores its trimmed text and re-runs a format check of both values on a
 * serial background executor to enable the next button. A tap runs two server checks off the main
 * thread. If neither check throws, it opens ChangeEmailCodeActivtiy with both values; otherwise
 * the failure becomes a toast chosen by a private result code. The checkingEmail flag is set on
 * the tap and cleared when the result arrives, so only one check runs at a time.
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

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.EmailFormatter;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.EmailExistException;
import org.whispersystems.signalservice.api.push.exceptions.EmailSameException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.MobileEmailUnMatchException;

/**
 * 更改邮箱
 */
public class ChangeEmailActivity extends PassphraseRequiredActionBarActivity {

    /**
     * Set in onCreate before the views and the account manager are set up.
     */
    public Context         context;
    public EditText        emailInput;
    public EditText        confirmEmailInput;
    public TextView        nextButton;
    /**
     * email and confirmEmail hold the trimmed text of the two fields and stay null until each
     * field first changes.
     */
    public String          email;
    public String          confirmEmail;
    public SignalServiceAccountManager accountManager;
    /**
     * Touched only on the main thread: it is set in the click listener and cleared in
     * onPostExecute.
     */
    private boolean        checkingEmail;

    /**
     * Starts the screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeEmailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Unlike the bind flow, this check shows no progress dialog; a flag keeps a second tap from
     * starting another check while one is running.
     */
    @SuppressLint("StaticFieldLeak")
    public final void checkEmailAvailability() {
        new AsyncTask<Void,Void,Integer>(){
            private final static int EAMIL_CHECK_SUCCESS         = 0x01;
            private final static int EAMIL_CHECK_GUNS            = 0x02;
            private final static int EAMIL_CHECK_EMAIL_USED      = 0x03;
            private final static int EAMIL_CHECK_NETWORK_ERROR   = 0x04;
            private final static int EMAIL_CHECK_TIME_OUT        = 0x05;
            private final static int EMAIL_CHECK_USER_SAME       = 0x06;
            private final static int EMAIL_CHECK_SERVICE_ERROR   = 7;
            public String  errorMessage = "";
            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // Sends both typed values together with the number 2. If this throws, the
                    // same-account check below is skipped and the first exception picks the result
                    // code.
                    accountManager.checkMobileOrEmailAvailable(email,confirmEmail,2);
                    // Checks the confirmation value, not the first field, against the account
                    // keyed by the locally stored number.
                    accountManager.checkAccountSame(null,confirmEmail,null, PreferenceUtil.getLocalNumber(ChangeEmailActivity.this));
                    return EAMIL_CHECK_SUCCESS;
                } catch (ServiceErrorException e) {
                    // Formats the server message on the worker thread for the toast in
                    // onPostExecute.
                    errorMessage = String.format(context.getString(R.string.base_response_code_result),e.getMessage());
                    return EMAIL_CHECK_SERVICE_ERROR;
                } catch (EmailSameException emailSameException) {
                    return EMAIL_CHECK_USER_SAME;
                } catch (TimeOutException e) {
                    return EMAIL_CHECK_TIME_OUT;
                } catch (MobileEmailUnMatchException gunsEmail){
                    return EAMIL_CHECK_GUNS;
                } catch (EmailExistException exist) {
                    exist.printStackTrace();
                    return  EAMIL_CHECK_EMAIL_USED;
                } catch (IOException e) {
                    e.printStackTrace();
                    return EAMIL_CHECK_NETWORK_ERROR;
                }

            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Cleared before the switch, so every result code, failures included, lets the
                // next tap start a new check.
                checkingEmail = false;
                switch (integer){
                    case EAMIL_CHECK_SUCCESS:
                        // Passes both the first value and the confirmation value on to the code
                        // step.
                        ChangeEmailCodeActivtiy.start(context,email,confirmEmail);
                        break;

                    case EAMIL_CHECK_GUNS:
                        ToastUtil.showToast(context,R.string.prompt_guns_flag_email);
                        break;

                    case EAMIL_CHECK_EMAIL_USED:
                        ToastUtil.showToast(context,R.string.bind_email_used);
                        break;

                    case EAMIL_CHECK_NETWORK_ERROR:
                        ToastUtil.showToast(context,R.string.network_error);
                        break;

                    case EMAIL_CHECK_TIME_OUT:
                        ToastUtil.showToast(context,R.string.network_request_time_out);
                        break;

                    case EMAIL_CHECK_USER_SAME:
                        ToastUtil.showToast(context,R.string.settings_change_email_same_to_before);
                        break;

                    case EMAIL_CHECK_SERVICE_ERROR:
                        ToastUtil.showToast(context,errorMessage);
                        break;
                        default:break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void initAccountManager() {
        accountManager = AccountManagerFactory.create(context);
    }

    public final void initViews() {
        emailInput = findViewById(R.id.email_input);
        confirmEmailInput = findViewById(R.id.confirm_email_input);
        nextButton = findViewById(R.id.update_number_next_step);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while a check is running is ignored. There is no fast-click guard on this
                // screen, so this flag plays that role.
                if (checkingEmail) return;
                checkingEmail = true;
                checkEmailAvailability();
            }
        });
        emailInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Each field's watcher updates only its own value and then re-validates both
                // values together.
                email = s.toString().trim();
                validateInputs();
            }
        });
        confirmEmailInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                confirmEmail = s.toString().trim();
                validateInputs();

            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public final void validateInputs() {
        // Both values are copied on the main thread so the background check sees the pair as it
        // stood at this change.
        final String currentEmail = email;
        final String currentConfirmEmail = confirmEmail;
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            public Boolean doInBackground(Void... voids) {
                // Both values must pass the format check. The two fields are not compared with
                // each other here, and a null value reaches EmailFormatter unchanged.
                return EmailFormatter.isValid(currentEmail) && EmailFormatter.isValid(currentConfirmEmail);
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                // The serial executor runs these checks in order, so the result for the latest
                // change is applied last.
                nextButton.setEnabled(aBoolean);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        // Assigned before initViews and initAccountManager, since the account manager is built
        // from it.
        context = this;
        setContentView(R.layout.activity_change_email);
        initViews();
        initAccountManager();
    }
}
