/*
 * Lets a user rename a group, starting from the current name passed in the "group_name" extra and
 * addressing the group by "group_id". A text watcher caps the trimmed name at 30 units, as
 * measured by TextLengthLimiter, and toggles the confirm button. A click passes two permission
 * gates, one in onClick and one in submitGroupName, and rejects an empty trimmed name. A
 * background task then sends the name to the server and stores it in the local group database. On
 * success the activity returns the new name to its caller with RESULT_OK.
 */
package com.beltadex.ant.ui.group;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.beltadex.ant.ui.group.controllers.GroupMemberViewHelper;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import app.common.core.util.GroupPermissionUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.widget.text.limit.TextLengthLimiter;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;

public class EditGroupNameActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    private EditText nameInput;
    private ImmersiveTitleBar titleBar;
    private TextView confirmButton;
    private String groupId;
    private SignalServiceAccountManager accountManager;
    /**
     * Gets onCreate from onPreCreate and onResume from onResume, so it sees both lifecycle points
     * of this screen.
     */
    private final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    @Override
    public void onPreCreate() {
        lifecycleHelper.onCreate(EditGroupNameActivity.this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_add_member);
        // initViews assigns this field again, so the manager used by submitGroupName is the one
        // created there.
        accountManager = AccountManagerFactory.createManager(this);
        initViews();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume(EditGroupNameActivity.this);
    }

    private void bindListeners(){
        confirmButton.setOnClickListener(this);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit counts units from TextLengthLimiter.getLength on the trimmed text, not
                // String.length(), so the two counts can differ for the same name.
                final int nickNameMaxLen=30;
                TextLengthLimiter l=TextLengthLimiter.INSTANCE;
                final String str=nameInput.getText().toString().trim();
                final int len=l.getLength(str);
                if(len>nickNameMaxLen)
                {
                    // setText fires this watcher again, so a nested call sees the shortened text.
                    // The cursor is then moved to the end of the replacement.
                    nameInput.setText(l.truncate(nameInput.getText().toString().trim(),nickNameMaxLen));
                    nameInput.setSelection(nameInput.getText().toString().length());
                }
                // Gets the untrimmed text, while initViews passes trimmed text. Whitespace-only
                // input therefore enables the button here, and onClick then rejects it as empty.
                updateButtonState(s.toString());
            }
        });
    }
    /**
     * Enables the button for any non-empty string: "" disables it, but " " enables it.
     */
    private void updateButtonState(String value) {
        if (value.equals("")) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

    private void initViews() {
        nameInput = findViewById(R.id.edit_text);
        titleBar = findViewById(R.id.title_bar);
        confirmButton = findViewById(R.id.confirm_button);

        titleBar.setTitle(R.string.ConversationActivity_name_this_group);

        String groupName = getIntent().getStringExtra("group_name");
        groupId = getIntent().getStringExtra("group_id");

        if (!TextUtils.isEmpty(groupName)) {
            nameInput.setText(groupName);
            nameInput.setSelection(nameInput.getText().length());
        }
        // This replaces the manager created in onCreate just before initViews ran.
        accountManager = AccountManagerFactory.createManager(this);
        // With no prefilled name the button starts disabled and stays so until something is typed.
        updateButtonState(nameInput.getText().toString().trim());
    }

    @SuppressLint("StaticFieldLeak")
    private void submitGroupName(String groupName){
        // The group creator passes straight through. Anyone else passes only if the local group
        // database marks them as admin. Otherwise the screen closes before any progress dialog is
        // shown.
        if(!GroupPermissionUtil.isCreatorOf(groupId, PreferenceUtil.getLocalNumber(ApplicationContext.getInstance()))){
            if(DatabaseFactory.getGroupDatabase(getApplicationContext()).isGroupAdmin(groupId,PreferenceUtil.getLocalNumber(getApplicationContext())))
            {
            }
            else {
                ToastUtil.showToast(this, getString(R.string.no_permission_to_edit));
                finish();
                return;
            }
        }
        // Shown before the task starts; onPostExecute dismisses it for every result code.
        ProgressDialogUtil.show(EditGroupNameActivity.this);
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            // Stays "" unless the ServiceErrorException branch fills it; only result 6 displays
            // it.
            private String errorMessage = "";
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // The server is updated first. If that call throws, the local database update
                    // is skipped and the stored name stays as it was.
                    accountManager.setGroupName(groupId, groupName);
                    DatabaseFactory.getGroupDatabase(EditGroupNameActivity.this).updateGroupName(groupId, groupName);
                } catch (AuthorizationFailedException e) {
                    e.printStackTrace();
                return 2;
            } catch (ServiceErrorException e) {
                // The exception message is inserted into the localized set_session_limit_failed
                // format.
                errorMessage = String.format(getString(R.string.set_session_limit_failed), e.getMessage());
                return 6;
            } catch (Exception e){
                e.printStackTrace();
                return 3;
            }
            return 1;
        }

            @Override
            protected void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                // Result 2 closes the screen without a toast or a result. Results 6 and 3 show a
                // toast and keep the screen open, so the user can press confirm again.
                switch (result) {
                    case 1:
                        Intent intent = new Intent();
                        // The new name goes back under the same "group_name" key this screen reads
                        // at start.
                        intent.putExtra("group_name", groupName);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 2:
                        finish();
                        break;
                    case 6:
                        ToastUtil.showToast(EditGroupNameActivity.this, errorMessage);
                        break;
                    case 3:
                        ToastUtil.showToast(EditGroupNameActivity.this, R.string.set_session_failed);
                        break;
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm_button) {
            String user_id = PreferenceUtil.getLocalNumber(ApplicationContext.getInstance());
            // Rejects the user only when both checks fail. submitGroupName then applies its own
            // creator-or-database-admin check, so a submit has to pass both gates.
            if(!GroupMemberViewHelper.isCurrentUserManager(groupId)&&!GroupPermissionUtil.isGroupAdmin(groupId,user_id)){
                ToastUtil.showToast(getBaseContext(), R.string.no_permission_to_edit);
                finish();
                return;
            }
            String groupName = nameInput.getText().toString().trim();
            // Needed because the button can be enabled by whitespace-only text, which trims to "".
            if(TextUtils.isEmpty(groupName)){
                ToastUtil.showToast(this, R.string.group_name_empty);
                return;
            }
            submitGroupName(groupName);
        }
    }
}
