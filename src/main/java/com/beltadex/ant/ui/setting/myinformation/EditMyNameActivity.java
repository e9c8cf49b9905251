/*
 * Lets the user change their profile display name. initViews loads the stored name and disables
 * the save button, and onCreate then fills the field with that name. A text watcher caps the
 * trimmed input at 20 units, as measured by TextLengthLimiter, and toggles the save button.
 * Clicking save runs saveName. It shows a progress dialog and, on a pool thread, sends the name
 * with the profile key, stores it locally and queues a MultiDeviceProfileKeyUpdateJob. The
 * main-thread callback dismisses the dialog and then either finishes the screen or shows an error
 * toast. initViews must run before setupListeners, because the listeners use the views it looks
 * up.
 */
package com.beltadex.ant.ui.setting.myinformation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.crypto.ProfileKeyUtil;
import com.beltadex.ant.jobs.MultiDeviceProfileKeyUpdateJob;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.widget.text.limit.TextLengthLimiter;

import java.io.IOException;

import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

public class EditMyNameActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {
    public static final String TAG = EditMyNameActivity.class.getSimpleName();

    public final ActivityLifecycleHelper themeDelegate = new ActivityLifecycleHelper();

    public TextView saveButton;
    public EditText nameEditText;
    public String currentName;

    public final void setupListeners() {
        saveButton.setOnClickListener(EditMyNameActivity.this);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed text drives both the length cap and the button state, so input made
                // only of spaces counts as empty.
                String nickName = editable.toString().trim();
                if (TextLengthLimiter.INSTANCE.getLength(nickName) > 0 && TextLengthLimiter.INSTANCE.getLength(nickName) > 20) {
                    // Replacing the text fires afterTextChanged again with the truncated value.
                    // That value is within the limit, so the nesting stops after one round.
                    nameEditText.setText(TextLengthLimiter.INSTANCE.truncate(nickName, 20));
                    // Puts the cursor back at the end after setText.
                    nameEditText.setSelection(nameEditText.getText().toString().length());
                }
                // This call receives the string from before truncation, after the nested callback
                // has already handled the truncated one. Both strings are non-empty, so the button
                // ends up enabled.
                updateSaveButton(nickName);
            }
        });
    }

    /**
     * Save is enabled only for non-empty text with no newline; for example "" disables it and
     * "Ann" enables it.
     */
    public final void updateSaveButton(String nickName) {
        if (nickName.equals("") || nickName.contains("\n") || nickName.contains("\n")) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    @Override
    public void onPreCreate() {
        themeDelegate.onCreate(this);
    }

    @Override
    public void onCreate(@Nullable Bundle icicle, boolean ready) {

        setContentView(R.layout.activity_edit_name);

        initViews();

        setupListeners();

        // The watcher is already attached, so prefilling the stored name also enables save, even
        // though the name has not changed.
        if (!TextUtils.isEmpty(currentName)) {
            nameEditText.setText(currentName);
            nameEditText.setSelection(nameEditText.getText().length());
        }
    }

    public final void closeScreen() {
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    public final void saveName() {

        // An empty field sends null rather than an empty string; otherwise surrounding whitespace
        // is stripped before sending and storing.
        String name = TextUtils.isEmpty(nameEditText.getText().toString()) ? null : nameEditText.getText().toString().trim();

        // Every result path in onPostExecute dismisses this dialog.
        ProgressDialogUtil.show(this, false);

        new AsyncTask<Void, Void, Integer>() {

            private static final int RESULT_SUCCESS = 1;
            private static final int RESULT_IO_ERROR = 2;
            private static final int RESULT_CLIENT = 3;

            private Context context = EditMyNameActivity.this;

            @Override
            public Integer doInBackground(Void... voids) {
                byte[] profileKey = ProfileKeyUtil.getProfileKey(context);

                try {
                    // When manager is null, the remote call is skipped, but the name is still
                    // stored locally and the task reports success.
                    if(manager!=null)  manager.setProfileName(profileKey, name);

                    // The name is stored only after the remote call returns without an exception,
                    // so a failed upload leaves the local name unchanged.
                    PreferenceUtil.setProfileName(context,name);

                } catch (TimeOutException e) {
                    // A timeout maps to the busy toast; any other IOException maps to the
                    // upload-error toast.
                    return RESULT_CLIENT;
                } catch (IOException e) {
                    return RESULT_IO_ERROR;
                }

                // The job is queued only on the success path, after the local store.
                ApplicationContext.from(context).getJobManager().add(new MultiDeviceProfileKeyUpdateJob(context));

                return RESULT_SUCCESS;
            }

            @Override
            public void onPostExecute(Integer result) {

                super.onPostExecute(result);

                ProgressDialogUtil.dismiss();

                // Error results leave the screen open so the user can try again.
                if (result == RESULT_SUCCESS) {
                    closeScreen();
                } else if (result == RESULT_IO_ERROR) {
                            ToastUtil.showToast(EditMyNameActivity.this, R.string.userinfo_upload_error);
                } else if (result == RESULT_CLIENT) {
                            ToastUtil.showToast(EditMyNameActivity.this, R.string.userinfo_upload_busy);

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void initViews() {
        // This is read here but applied in onCreate, after setupListeners has attached the
        // watcher.
        currentName = PreferenceUtil.getProfileName(this);
        nameEditText = (EditText) findViewById(R.id.nicknameEditText);
        saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save) {
            saveName();
        }
    }
}
