/*
 * Shows a non-friend's profile with a box to send a friend request. onCreate first redirects
 * friends and the account's own number to FriendDetailActivity, finishing before any layout is
 * set. Otherwise it shows the stored name at once and starts loadProfile. loadProfile asks the
 * server for the user, stores the returned name in the recipient table, then refreshes the views.
 * sendFriendRequest posts the typed message and maps the outcome to a result code that picks the
 * toast.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.internal.push.User;

import java.io.IOException;

/**
 * A user's profile, opened with the user's number (EXTRA_TARGET_USERID) from a chat, a group's
 * member list, the new-friend list or the friend search. A friend's profile is the friend detail
 * screen; anyone else is shown with their name and a request to become friends.
 */
public class UserDetailActivity extends PassphraseRequiredActionBarActivity {

    /**
     * Resolved once in onCreate from the extra and used by both background tasks.
     */
    private Recipient recipient;
    private TextView  nameView;
    private TextView  userNameView;
    private EditText  messageInput;
    private View      addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        String userId = getIntent().getStringExtra("EXTRA_TARGET_USERID");
        recipient = Recipient.from(this, Address.fromSerialized(userId), false);
        // Friends and the user's own profile go to the friend detail screen instead; finish plus
        // return keeps this activity from building its own layout.
        if (recipient.isMyFriend(this) || userId.equals(PreferenceUtil.getLocalNumber(this))) {
            Intent intent = new Intent(this, FriendDetailActivity.class);
            intent.putExtra("recipient_address", recipient.getAddress());
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.user_detail_activity);
        nameView     = findViewById(R.id.user_detail_name);
        userNameView = findViewById(R.id.user_detail_user_name);
        messageInput = findViewById(R.id.user_detail_message);
        addButton    = findViewById(R.id.user_detail_add);
        // The locally known name shows right away; loadProfile may replace it once the server
        // answers.
        nameView.setText(recipient.getName());
        addButton.setOnClickListener(v -> sendFriendRequest());
        loadProfile();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadProfile() {
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... voids) {
                try {
                    User user = AccountManagerFactory.createAccountManager(UserDetailActivity.this)
                            .searchFriend(recipient.getAddress().serialize());
                    // Stored here on the worker thread, before onPostExecute touches the views.
                    DatabaseFactory.getRecipientDatabase(UserDetailActivity.this).setProfileName(recipient, user.getName());
                    return user;
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(User user) {
                if (user == null) return;
                nameView.setText(recipient.getName());
                // When the server sends no user name, the line keeps whatever the layout gave it.
                if (!TextUtils.isEmpty(user.getUserName())) userNameView.setText(user.getUserName());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void sendFriendRequest() {
        // Read on the main thread before the task starts, since views are not touched from
        // doInBackground; trimmed, so "  hi " is sent as "hi".
        String message = messageInput.getText().toString().trim();
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    AccountManagerFactory.createAccountManager(UserDetailActivity.this)
                            .requestAddFriend(recipient.getAddress().serialize(), message);
                    // Result codes: 1 sent, 2 no such user, 3 any other I/O failure; onPostExecute
                    // maps each to a toast.
                    return 1;
                } catch (NotFoundException e) {
                    return 2;
                } catch (IOException e) {
                    return 3;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                if (result == 1) {
                    ToastUtil.showToast(UserDetailActivity.this, R.string.friend_request_sent);
                    // Disabled after a successful send so the same request is not posted twice;
                    // failures leave it enabled for a retry.
                    addButton.setEnabled(false);
                } else if (result == 2) {
                    ToastUtil.showToast(UserDetailActivity.this, R.string.user_not_found);
                } else {
                    ToastUtil.showToast(UserDetailActivity.this, R.string.operation_error_try_later);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
