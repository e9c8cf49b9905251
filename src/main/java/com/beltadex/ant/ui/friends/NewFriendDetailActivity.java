/*
 * Shows one pending friend request and lets the user accept it. start puts the requester's number,
 * name and verify messages into the intent, and onCreate reads them back. onCreate also hides the
 * accept button when the two are already friends. Accepting runs off the main thread: the server
 * call first, then the local request flag is cleared. Only when both succeed is the friend-data
 * broadcast sent and the screen closed.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.internal.push.AddFriendRequestData;

/**
 * One friend request: who asked, what they wrote, and a button to accept it. Accepting makes the
 * two friends on the server, clears the request here and tells the lists.
 */
public class NewFriendDetailActivity extends PassphraseRequiredActionBarActivity {

    /**
     * The requester's serialized address, set in onCreate from the intent and read again by the
     * accept task.
     */
    private String number;

    public static void start(Context context, AddFriendRequestData request) {
        Intent intent = new Intent(context, NewFriendDetailActivity.class);
        intent.putExtra("number", request.getNumber());
        intent.putExtra("name", request.getName());
        // The verify messages are optional; when absent the extra is left out and onCreate gets
        // null, which it treats as no text.
        if (request.getVerifyMessages() != null) {
            // Copied into an ArrayList because putStringArrayListExtra takes only that type.
            intent.putStringArrayListExtra("verify_messages", new java.util.ArrayList<>(request.getVerifyMessages()));
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.new_friend_detail_activity);
        number = getIntent().getStringExtra("number");
        String requestName = getIntent().getStringExtra("name");
        java.util.List<String> verifyMessages = getIntent().getStringArrayListExtra("verify_messages");
        Recipient recipient = Recipient.from(this, Address.fromSerialized(number), false);
        TextView name = findViewById(R.id.new_friend_name);
        TextView message = findViewById(R.id.new_friend_message);
        // An empty or null name in the request falls back to the recipient's own name.
        name.setText(TextUtils.isEmpty(requestName) ? recipient.getName() : requestName);
        StringBuilder messages = new StringBuilder();
        if (verifyMessages != null) {
            for (String line : verifyMessages) {
                // A newline goes only between lines, so ["hi", "me"] becomes "hi\nme" with no
                // trailing break.
                if (messages.length() > 0) messages.append('\n');
                messages.append(line);
            }
        }
        message.setText(messages);
        View accept = findViewById(R.id.new_friend_accept);
        // Someone who is already a friend has nothing to accept, so the button is hidden.
        accept.setVisibility(recipient.isMyFriend(this) ? View.GONE : View.VISIBLE);
        accept.setOnClickListener(v -> accept(recipient));
    }

    @SuppressLint("StaticFieldLeak")
    private void accept(Recipient recipient) {
        // Dismissed in onPostExecute whichever way the task ends.
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // The server call comes first; if it throws, the local flag in the next step
                    // stays set and the request remains pending here.
                    AccountManagerFactory.createAccountManager(NewFriendDetailActivity.this)
                            .responseAddFriend(number, 2);
                    DatabaseFactory.getRecipientDatabase(NewFriendDetailActivity.this).setAddFriendRequest(recipient, false);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean accepted) {
                ProgressDialogUtil.dismiss();
                if (accepted) {
                    // Sent only after both steps succeeded; receivers such as the contacts tab
                    // reload their lists on this action.
                    LocalBroadcastManager.getInstance(NewFriendDetailActivity.this)
                            .sendBroadcast(new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE"));
                    finish();
                } else {
                    ToastUtil.showToast(NewFriendDetailActivity.this, R.string.operation_error_try_later);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
