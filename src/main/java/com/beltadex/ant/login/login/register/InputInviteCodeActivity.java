/*
 * Takes an invite code, sends it to the server and, once the server accepts it, records the login
 * as finished and moves on to the home screen. The submit button is enabled only while the trimmed
 * text is not empty, and a tap sends the trimmed code on an AsyncTask. The task's integer result
 * chooses either the success path or a toast. start works from any Context, not only from an
 * activity.
 */
package com.beltadex.ant.login.login.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;

import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;

/**
 * Where a signed-in account that the server holds back until it gives an invite code enters the
 * code. Once the server takes it, the account goes on to the home screen.
 */
public class InputInviteCodeActivity extends BaseActionBarActivity {

    private EditText codeEdit;
    private TextView submitButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, InputInviteCodeActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that the home screen, which finishes all registered screens, closes it.
        ApplicationContext.getInstance().registerActivity(this);
        setContentView(R.layout.activity_input_invite_code);

        codeEdit     = findViewById(R.id.invite_code_input);
        submitButton = findViewById(R.id.submit);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        codeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Text made only of whitespace keeps the button disabled, matching the trim done
                // on submit.
                submitButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        submitButton.setOnClickListener(v -> {
            // A fast second tap is dropped, so one press can't send the code twice.
            if (DensityUtil2.isFastDoubleClick()) return;
            registerInviteCode(codeEdit.getText().toString().trim());
        });
    }

    /** Results: 1 taken, 2 no such unused code, 3 other failure, 6 server error with a text. */
    @SuppressLint("StaticFieldLeak")
    private void registerInviteCode(String inviteCode) {
        ProgressDialogUtil.show(this, false);
        // Captured because inside the anonymous task, this refers to the task and not to the
        // activity.
        final Context context = this;
        new AsyncTask<Void, Void, Integer>() {
            private String errorMessage = "";

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // A manager is built for this call alone, from the context only.
                    AccountManagerFactory.createAccountManager(context).registerInviteCode(inviteCode);
                    return 1;
                } catch (NotFoundException e) {
                    return 2;
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.reg_service_error), e.getMessage());
                    return 6;
                } catch (IOException e) {
                    return 3;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                switch (result) {
                    case 1:
                        // The account is let in: on to the home screen, as a session that needs no code goes.
                        ApplicationContext.getInstance().getJobManager().add(new com.beltadex.ant.jobs.GetNoticesJob(context));
                        // These preferences are written before the home screen starts, so the
                        // stored state already says that no code is needed and the login is done.
                        PreferenceUtil.setInviteCodeRequired(context, false);
                        PreferenceUtil.setLoginComplete(context, true);
                        PreferenceUtil.setLoginStatus(context, "succ");
                        com.beltadex.ant.ui.home.AntHomeActivity.start(context);
                        // Runs after the home screen has been started and closes the registered
                        // screens, this one included.
                        ApplicationContext.getInstance().finishAllActivities();
                        break;
                    case 2:
                        // The code stays in the field, so it can be corrected and sent again.
                        ToastUtil.showToast(context, R.string.invite_code_wrong);
                        break;
                    case 3:
                        ToastUtil.showToast(context, R.string.invite_code_failed);
                        break;
                    case 6:
                        ToastUtil.showToast(context, errorMessage);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
