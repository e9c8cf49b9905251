/*
 * Lets the user choose an account username. Each text change is emitted into a Flowable, debounced
 * by 500 ms and delivered on the main thread to validateUsername. That method checks length and a
 * pattern locally and, if both pass, starts checkUsernameAvailable to ask the server. The submit
 * button is enabled only when that server check succeeds while usernameValid is still true.
 * Pressing submit first shows a confirmation warning that the name cannot be changed later.
 * uploadUserName then lowercases, re-checks and sends the name, and afterwards either stores the
 * result in preferences and closes, or shows a toast. checkTask and usernameValid are shared by
 * the local and remote checks, so a newer input cancels a pending server result.
 */
package com.beltadex.ant.ui.setting.myinformation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.util.AppLog;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import shared.app.core.ui.widget.dialog.AlertDialogBuilder;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.InvalidateUserNameException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.push.exceptions.UserNameAlreadySetException;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.util.JsonUtil;

public class EditMyUserNameActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    public final ActivityLifecycleHelper themeDelegate = new ActivityLifecycleHelper();

    public EditText usernameEditText;
    public TextView submitButton;
    public TextView statusText;

    /**
     * Set true only when the local format check passes. A successful server check enables submit
     * only while this is still true.
     */
    public boolean usernameValid;

    /**
     * Holds the running availability check so newer input can cancel it. A cancelled AsyncTask
     * skips onPostExecute, so a stale answer never touches the status text or the button.
     */
    public AsyncTask checkTask;
    public Context context;
    public SignalServiceAccountManager accountManager;

    @Override
    public void onPreCreate() {
        themeDelegate.onCreate(this);
    }

    @Override
    public void onCreate(@Nullable Bundle icicle, boolean ready) {
        context = this;
        setContentView(R.layout.activity_usernameedit);
        accountManager = AccountManagerFactory.create(this);
        initViews();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        themeDelegate.onResume(this);
    }

    public final void setupListeners() {

        submitButton.setOnClickListener(EditMyUserNameActivity.this);

        // BUFFER keeps every emitted string. debounce passes on only a value that stays unchanged
        // for 500 ms, so quickly typing "alice1" triggers a single validation. observeOn moves
        // delivery back to the main thread because validateUsername updates views. The empty error
        // handler drops any error.
        Flowable.create((FlowableEmitter<String> e) -> subscribeToTextChanges(e), BackpressureStrategy.BUFFER).debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(string -> onDebouncedInput(string), throwable -> {});
    }

    /**
     * The watcher is attached only when setupListeners subscribes. Text set earlier in initViews
     * is therefore never emitted, which is why initViews calls validateUsername directly.
     */
    private void subscribeToTextChanges(FlowableEmitter<String> emitter) throws Exception {
        usernameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String current = s.toString();
                emitter.onNext(current);
            }
        });
    }

    private void onDebouncedInput(String string) throws Exception {
        validateUsername(string);
    }

    @SuppressLint("StaticFieldLeak")
    public final void checkUsernameAvailable(String username) {

        // Cancels a check still in flight so only the newest username's answer can update the UI.
        if (checkTask != null && !checkTask.isCancelled()) {
            checkTask.cancel(true);
        }

        checkTask = new AsyncTask<Void, Void, Integer>() {

            private static final int RESULT_SUCCESS = 1;
            private static final int RESULT_LEGAL = 2;
            private static final int RESULT_IO_ERROR = 3;


            @Override
            public void onPreExecute() {
                super.onPreExecute();
                setStatusText(R.string.activity_edit_username_tip_checking, R.color.c34_checking);

            }

            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // Returning without an exception is treated as the name being available.
                    accountManager.checkUserNameLegal(username);
                } catch (InvalidateUserNameException e) {
                    return RESULT_LEGAL;
                } catch (IOException e) {
                    return RESULT_IO_ERROR;
                }
                return RESULT_SUCCESS;
            }

            @Override
            public void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // A server error shows the generic format hint in red rather than a separate
                // message, and keeps submit disabled.
                switch (result) {
                    case RESULT_LEGAL:
                        setStatusText(R.string.activity_edit_username_tip_tip_notlegal, R.color.c0_red);
                        submitButton.setEnabled(false);
                        usernameValid = false;
                        break;
                    case RESULT_IO_ERROR:
                        setStatusText(R.string.activity_edit_username_tip_tip, R.color.c0_red);
                        submitButton.setEnabled(false);
                        usernameValid = false;
                        break;
                    case RESULT_SUCCESS:
                        // The server answer can enable submit only if the local state still marks
                        // the name as valid.
                        if (usernameValid) {
                            setStatusText(R.string.activity_edit_username_tip_tip_availble, R.color.c33_successful);
                            LogUtil.debug("EditMyUserNameActivity", "checkUsername:" + getString(R.string.activity_edit_username_tip_tip_availble));
                            submitButton.setEnabled(true);
                        }
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The name stored in preferences. Input equal to it clears the status and keeps submit
     * disabled, so re-submitting the same name is not possible.
     */
    public String currentUserName;

    public final void validateUsername(String username) {
        if (checkTask != null) {
            checkTask.cancel(true);
        }
        // The stored name is compared after trimming, but the input is compared as received. For
        // example, with "alice1" stored, typing "alice1" skips all checks.
        if (currentUserName != null && currentUserName.trim().equals(username)) {
            statusText.setText("");
            submitButton.setEnabled(false);
            usernameValid = false;
            return;
        }

        // Length is checked before the pattern so each limit gets its own message. For example,
        // "abcd" (4 characters) is too short, and 21 characters are too long.
        if (username.length() < 5) {
            setStatusText(R.string.activity_edit_username_tip_length_least, R.color.c0_red);
            submitButton.setEnabled(false);
            usernameValid = false;
            return;
        }

        if (username.length() > 20) {
            submitButton.setEnabled(false);
            setStatusText(R.string.activity_edit_username_tip_length_most, R.color.c0_red);
            usernameValid = false;
            return;
        }

        // The full string must be a letter followed by 4 to 19 letters, digits or underscores, so
        // 5 to 20 characters in total. For example, "a_b12" matches, and "1abcd" fails on its
        // first character.
        String checkUrl = "^[a-zA-Z][\\w_]{4,19}";

        Pattern checkpattern = Pattern.compile(checkUrl);
        if (checkpattern.matcher(username).matches()) {
            //第一次校验格式通过
            LogUtil.debug("EditMyUserNameActivity", "checkUsername:" + checkpattern.matcher(username).matches());
            LogUtil.debug("EditMyUserNameActivity", "checkUsername:" + getString(R.string.activity_edit_username_tip_checking));
            setStatusText(R.string.activity_edit_username_tip_checking, R.color.c34_checking);
            // This is set before the server check starts so that check's success can enable the
            // button. Submit stays disabled until the answer arrives.
            usernameValid = true;
            submitButton.setEnabled(false);
            checkUsernameAvailable(username);
        } else {
            LogUtil.debug("EditMyUserNameActivity", "checkUsername:" + getString(R.string.activity_edit_username_tip_tip));
            submitButton.setEnabled(false);
            setStatusText(R.string.activity_edit_username_tip_tip, R.color.c0_red);
            usernameValid = false;
        }
    }



    public final void closeScreen() {
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    public final void uploadUserName() {

        // Trimmed and lowercased before sending, so "Alice1" is uploaded and stored as "alice1".
        String name = usernameEditText.getText().toString().trim().toLowerCase();

        AppLog.debug("EditMyUserNameActivity","handleUpload name:" + name);

        String checkUrl = "^[a-zA-Z][\\w_]{4,19}";

        Pattern checkpattern = Pattern.compile(checkUrl);
        // The pattern is re-checked on the lowercased name. A failure shows a toast and returns
        // before any progress dialog or network call.
        if (checkpattern.matcher(name).matches()) {

        } else {
            ToastUtil.showToast(this,R.string.activity_edit_username_tip_length);
            return;
        }

        // Every branch of onPostExecute dismisses this dialog.
        ProgressDialogUtil.show(context, false);

        new AsyncTask<Void, Void, String>() {

            // Results are strings because, besides these codes, the task can return a username
            // taken from the server.
            private static final String RESULT_SUCCESS = "1";
            private static final String RESULT_IO_ERROR = "2";
            private static final String RESULT_CLIENT = "3";
            private static final String RESULT_LEGAL = "4";

            @Override
            public String doInBackground(Void... voids) {

                String u = RESULT_SUCCESS;

                try {
                    // When accountManager is null, the upload is skipped and the result stays
                    // RESULT_SUCCESS, so the name is stored locally anyway.
                    if (accountManager != null) accountManager.setUserName(name);
                } catch (UserNameAlreadySetException e) {
                    LogUtil.debug("EditMyUserNameActivity", "UserNameAlreadySetException:" + e.getUserName());
                    try {
                        // The exception carries a JSON body that is parsed as a User. That user's
                        // username becomes the task result and lands in the default branch below.
                        User user = JsonUtil.fromJson(e.getUserName(), User.class);
                        return user.getUserName();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return RESULT_IO_ERROR;
                    }
                } catch (InvalidateUserNameException e) {
                    return RESULT_LEGAL;
                } catch (TimeOutException e) {
                    return RESULT_CLIENT;
                } catch (IOException e) {
                    u = RESULT_IO_ERROR;
                }

                return u;
            }

            @Override
            public void onPostExecute(String result) {

                super.onPostExecute(result);

                ProgressDialogUtil.dismiss();

                switch (result) {
                    case RESULT_SUCCESS:
                        // On success, the lowercased name is stored and the username setting flag
                        // is set to 1.
                        PreferenceUtil.setUserName(context, name);
                        PreferenceUtil.setSettingUsername(context, 1);
                        closeScreen();
                        break;
                    case RESULT_IO_ERROR:
                        ToastUtil.showToast(context, R.string.userinfo_upload_error);
                        break;
                    case RESULT_CLIENT:
                        ToastUtil.showToast(context, R.string.userinfo_upload_busy);
                        break;
                    case RESULT_LEGAL:
                        ToastUtil.showToast(context, R.string.activity_edit_username_tip_tip_notlegal);
                        break;
                    default:
                        // The account already has a username, so the server's name is stored
                        // instead of the typed one. The screen closes only when the non-cancelable
                        // dialog emits true.
                        PreferenceUtil.setUserName(context, result);
                        PreferenceUtil.setSettingUsername(context, 1);

                        new AlertDialogBuilder(EditMyUserNameActivity.this).setTitle(R.string.activity_edit_username_tip_tip_useused)
                                .setMessage(R.string.activity_edit_username_tip_tip_used)
                                .setCancelable(false).show().subscribe(new ResultObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean bool) {
                                super.onNext(bool);
                                if (bool)
                                    closeScreen();
                            }
                        });
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void initViews() {
        // The field is prefilled before the watcher exists. The direct validateUsername call then
        // sees the stored name, leaves the status blank and keeps submit disabled.
        currentUserName = PreferenceUtil.getUserName(this);
        usernameEditText = (EditText) findViewById(R.id.edittext_username);
        submitButton = (TextView) findViewById(R.id.tv_save);
        statusText = (TextView) findViewById(R.id.statusText);

        if (!TextUtils.isEmpty(currentUserName)) {
            usernameEditText.setText(currentUserName);
            usernameEditText.setSelection(currentUserName.length());
        }

        accountManager = AccountManagerFactory.create(this);
        submitButton.setEnabled(false);
        validateUsername(usernameEditText.getText().toString().trim());
    }

    public final void setStatusText(int resId, int colorId) {
        statusText.setText(resId);
        // The color resource is resolved through ThemeColors rather than directly from resources.
        statusText.setTextColor(ThemeColors.getInstance().getColor(colorId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_save:
                // The upload runs only after the user confirms; cancelling leaves the screen
                // unchanged.
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(R.string.activity_edit_username_after_modify_user_cannot_to_modify)

                        .setMessageColor(ThemeColors.getInstance().getColor(R.color.c0_red)).show(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        uploadUserName();
                    }
                });

                break;
        }
    }

}
