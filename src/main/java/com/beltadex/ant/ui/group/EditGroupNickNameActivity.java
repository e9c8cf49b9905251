/*
 * Edits the local user's own nickname, or remark, inside a group, starting from the
 * "group_nick_name" extra. A text watcher caps the trimmed text at 20 units, as measured by
 * TextLengthLimiter. The confirm button is enabled only when the text differs from the nickname
 * stored in the group member database, or when the text is empty. A submit sends the remark to the
 * server, then writes a GroupMember row locally, and returns the nickname under "group_nick_name"
 * with RESULT_OK. No permission check runs before submitting.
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

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.GroupMember;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.widget.text.limit.TextLengthLimiter;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;

public class EditGroupNickNameActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    private EditText nameInput;
    private ImmersiveTitleBar titleBar;
    private TextView confirmButton;
    private String groupId;
    private SignalServiceAccountManager accountManager;

    private final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    @Override
    public void onPreCreate() {
        lifecycleHelper.onCreate(EditGroupNickNameActivity.this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_add_member);
        accountManager = AccountManagerFactory.createManager(this);
        initViews();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume(EditGroupNickNameActivity.this);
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
                // The cap here is 20 units, against 30 for group names. It is counted on the
                // trimmed text.
                final int nickNameMaxLen=20;
                TextLengthLimiter l=TextLengthLimiter.INSTANCE;
                final String str=nameInput.getText().toString().trim();
                final int len=l.getLength(str);
                if(len>nickNameMaxLen)
                {
                    nameInput.setText(l.truncate(nameInput.getText().toString().trim(),nickNameMaxLen));
                    nameInput.setSelection(nameInput.getText().toString().length());
                }
                // Gets the untrimmed text, so "Bob " and "Bob" compare differently inside
                // updateButtonState.
                updateButtonState(s.toString());
            }
        });
    }
    private void  updateButtonState(String value) {
        // Queries the stored nickname on every call, and every call comes from a text change or
        // from initViews.
        String name = DatabaseFactory.getGroupMemberDatabase(this).getMemberNickname(PreferenceUtil.getLocalNumber(this), groupId);
        // An empty value shows the "not set" hint and keeps the button enabled. onClick submits it
        // unchanged, so an empty remark can be sent.
        if(TextUtils.isEmpty(value)){
            nameInput.setHint(getString(R.string.not_set));
            confirmButton.setEnabled(true);
            return;
        }
        else if(TextUtils.equals(value,name)){
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

    private void initViews() {
        nameInput = findViewById(R.id.edit_text);
        titleBar = findViewById(R.id.title_bar);
        confirmButton = findViewById(R.id.confirm_button);

        titleBar.setTitle(R.string.EditGroupNickNameActivity_my_remark);
        String nickName = getIntent().getStringExtra("group_nick_name");
        groupId = getIntent().getStringExtra("group_id");

        if (!TextUtils.isEmpty(nickName)) {
            nameInput.setText(nickName);
            nameInput.setSelection(nameInput.getText().length());
        }
        // If the prefilled nickname matches the stored one, the button starts disabled.
        updateButtonState(nameInput.getText().toString().trim());
    }

    @SuppressLint("StaticFieldLeak")
    private void submitNickName(String nickName){
        ProgressDialogUtil.show(EditGroupNickNameActivity.this);
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            private String errorMessage = "";
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // The server is updated first. The local GroupMember row, keyed by the local
                    // number and groupId, is written only if that call returns normally.
                    accountManager.setGroupRemark(groupId, nickName);
                    GroupMember groupInfo=new GroupMember(PreferenceUtil.getLocalNumber(EditGroupNickNameActivity.this), groupId, nickName);
                    DatabaseFactory.getGroupMemberDatabase(EditGroupNickNameActivity.this).updateGroupMember(groupInfo);
                } catch (AuthorizationFailedException e) {
                    e.printStackTrace();
                return 2;
            } catch (ServiceErrorException e) {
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
                switch (result) {
                    case 1:
                        Intent intent = new Intent();
                        intent.putExtra("group_nick_name", nickName);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    // Unlike group renaming, an authorization failure shows the generic failure
                    // toast and keeps the screen open.
                    case 2:
                    case 3:
                        ToastUtil.showToast(EditGroupNickNameActivity.this, R.string.set_session_failed);
                        break;
                    case 6:
                        ToastUtil.showToast(EditGroupNickNameActivity.this, errorMessage);
                        break;
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm_button) {
            // No empty check here: trimmed whitespace becomes "" and is submitted as the remark.
            String nickName = nameInput.getText().toString().trim();
            submitNickName(nickName);
        }
    }
}
