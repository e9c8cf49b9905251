/*
 * Searches the server for a user by the trimmed text of the search box and opens
 * UserDetailActivity for the match. The lookup runs on AsyncTask's thread pool behind a progress
 * dialog that onPostExecute dismisses; failures become a toast.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.internal.push.User;

import java.io.IOException;

/**
 * Finds a user by number, user name, email or mobile and opens their profile, where a friend
 * request can be sent.
 */
public class AddFriendActivity extends PassphraseRequiredActionBarActivity {

    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.add_friend_activity);
        searchInput = findViewById(R.id.add_friend_search);
        findViewById(R.id.add_friend_search_button).setOnClickListener(v -> search());
    }

    @SuppressLint("StaticFieldLeak")
    private void search() {
        String query = searchInput.getText().toString().trim();
        // An empty or all-space query returns before any dialog or request starts.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    // The task's result is either the found User or a string resource id;
                    // onPostExecute tells them apart by type.
                    return AccountManagerFactory.createAccountManager(AddFriendActivity.this).searchFriend(query);
                } catch (NotFoundException e) {
                    // A missing user gets its own message; any other I/O failure gets the
                    // try-later one.
                    return R.string.user_not_found;
                } catch (IOException e) {
                    return R.string.operation_error_try_later;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Dismissed first, on both the success and the error path.
                ProgressDialogUtil.dismiss();
                if (result instanceof User) {
                    Intent intent = new Intent(AddFriendActivity.this, UserDetailActivity.class);
                    // Only the user's number is passed on, under the key EXTRA_TARGET_USERID.
                    intent.putExtra("EXTRA_TARGET_USERID", ((User) result).getNumber());
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(AddFriendActivity.this, (Integer) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
