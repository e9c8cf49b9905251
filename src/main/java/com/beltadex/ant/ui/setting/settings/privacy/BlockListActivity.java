/*
 * Shows the account's server-side blacklist and lets the user unblock entries. Each onResume
 * reloads the list on a background thread. Every server user becomes a Recipient: its profile is
 * written to the recipient database, its avatar download is queued, and it is marked blocked
 * locally. The UI thread then swaps the collected recipients into the shared list that the adapter
 * displays. Unblocking goes from onUnblockClick to a confirmation dialog, then to setBlacklisted
 * to remove the member on the server, then to setFriendState to update local state, broadcast the
 * change and drop the row. All list and view changes happen on the main thread in onPostExecute.
 */
package com.beltadex.ant.ui.setting.settings.privacy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.crypto.ProfileKeyUtil;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.databinding.BlackListViewBinding;
import com.beltadex.ant.jobs.RetrieveProfileAvatarJob;
import com.beltadex.ant.recipients.Recipient;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import app.common.core.ui.contacts.friends.adapter.BlackListAdapter;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.ui.view.letterView.LetterSideBarListener;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.ToastUtil;
import lib.im.app.util.ConversationCleaner;
import app.ant.core.util.RandomStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.push.User;

public class BlockListActivity extends PassphraseRequiredActionBarActivity implements BlackListAdapter.Listener {

    public final ActivityLifecycleHelper helper = new ActivityLifecycleHelper();
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter's reference to it stays the same object.
     */
    public List<Recipient>              recipients;
    public SignalServiceAccountManager  accountManager;
    public BlackListViewBinding         binding;
    public BlackListAdapter             adapter;
    /**
     * Written from the loading background thread, and stays null until a fetch completes without
     * throwing.
     */
    public List<User>                    blackList     = null; //所有的黑名单好友

    @Override
    public void onPreCreate() {
        helper.onCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.onResume(this);

        // Runs on every resume, including the first one after onCreate, so setupAdapter must
        // already have created the list and the adapter.
        loadBlackList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {

        binding = BlackListViewBinder.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Created before any load, because both background tasks below call into this manager.
        accountManager = AccountManagerFactory.createManager(this);

        setupAdapter();
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public final void setupAdapter() {
        recipients = new ArrayList<>();
        adapter = new BlackListAdapter(this, AvatarCacheFactory.with(ApplicationContext.getInstance()), recipients);

        adapter.setListener(this);

        binding.blackList.setAdapter(adapter);
        // Both side bar callbacks are empty, so only the side bar's own behaviour runs when a
        // letter is touched.
        binding.letterSideBar.attach(binding.blackList, adapter, binding.letterHint, new LetterSideBarListener() {
            @Override
            public void onLetterChanged(String letter, int position) {

            }

            @Override
            public void onTouchUp() {

            }
        });

        binding.setHasItems(recipients.isEmpty());
    }

    @Override
    public void onUnblockClick(int position) {
        final Recipient recipient = recipients.get(position);
        ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.cancel_blacklist), getResources().getString(R.string.remove_blacklist_tips),
                getResources().getString(R.string.submit), getResources().getString(R.string.cancel));
        dialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.red_1_color));
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // The recipient is taken from recipients when the dialog opens, not when Confirm
                // is tapped.
                setBlacklisted(recipient, false);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Shows a progress dialog and fetches on the thread pool. The task returns true on success, or
     * false if anything throws, including a database or key error for a single entry. Entries
     * processed before an exception stay in loaded, so after a failure toast the list shows that
     * partial set.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadBlackList() {
        ProgressDialogUtil.show(this);
        new AsyncTask<Void, Void, Boolean>() {
            private final List<Recipient> loaded = new ArrayList<>();

            @Override
            public Boolean doInBackground(Void... params) {
                try {
                    // The chained assignment stores the server list both in the field and in a
                    // local used by the loop.
                    List<User> blackList = BlockListActivity.this.blackList = accountManager.getBlackList();

                    // Entries are collected here and replace the shown list on the UI thread, so
                    // repeated resumes do not duplicate entries. An empty or null server list
                    // leaves it empty.

                    if (blackList != null && blackList.size() > 0) {

                        for (int i = 0; i < blackList.size(); i++) {

                            // Each entry's number is turned into an Address. Its profile key,
                            // name, avatar and remark name then overwrite the recipient's stored
                            // profile.
                            Recipient recipient = Recipient.from(BlockListActivity.this, Address.fromSerialized(blackList.get(i).getNumber()), true);

                            DatabaseFactory.getRecipientDatabase(BlockListActivity.this).updateProfile(recipient,
                                    ProfileKeyUtil.getProfileKeyBytes(blackList.get(i).getProfileKey()),
                                    blackList.get(i).getName(), blackList.get(i).getAvatar(),
                                    blackList.get(i).getRemarkName());

                            loadProfileAvatar(recipient, blackList.get(i).getAvatar());
                            // Sets the blocked flag locally for every listed user, with false as
                            // the final argument; setFriendState passes true when unblocking.
                            ConversationCleaner.setBlocked(BlockListActivity.this,recipient,true,false);

                            loaded.add(recipient);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // Dismissal of the progress dialog is delayed by 500 ms, while the list update
                // below runs immediately.
                RandomStringUtil.postDelayed(() -> ProgressDialogUtil.dismiss(), 500);

                if (!aBoolean) {
                    ToastUtil.showToast(BlockListActivity.this, R.string.blacklist_op_failed);
                }

                recipients.clear();
                recipients.addAll(loaded);
                adapter.setData(recipients);

                binding.setHasItems(recipients.isEmpty());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    public final void loadProfileAvatar(Recipient recipient, String avatar) {
        ApplicationContext.from(this).getJobManager().add(new RetrieveProfileAvatarJob(this, recipient, avatar));
    }

    /**
     * Result code 1 means the server call succeeded and 2 means it threw. With enable false, as
     * onUnblockClick passes, the member is deleted from the server blacklist. Local state changes
     * only after a success.
     */
    @SuppressLint("StaticFieldLeak")
    public final void setBlacklisted(final Recipient recipient, boolean enable) {
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            public Integer doInBackground(Void... params) {
                try {

                    if (enable) {
                        accountManager.addBlackListMember(recipient.getAddress().serialize());
                    } else {
                        accountManager.deleteBlackListMember(recipient.getAddress().serialize());
                    }


                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();

                    return 2;
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                ProgressDialogUtil.dismiss();

                super.onPostExecute(integer);


                // Only code 1 goes on to local updates. On code 2 the row stays in the list and a
                // toast is shown.
                switch (integer) {
                    case 1:  //操作成功

                        setFriendState(recipient, enable);

                        break;

                    case 2:
                        ToastUtil.showToast(BlockListActivity.this, R.string.blacklist_op_failed);
                        break;
                }

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 更新黑名单中的好友数据和界面
     */
    @SuppressLint("StaticFieldLeak")
    public final void setFriendState(Recipient recipient, boolean enable) {
        // Updates the local blocked flag and sends the friend-data broadcast off the main thread.
        // Removal from recipients, the adapter refresh and the empty-state binding happen
        // afterwards in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                ConversationCleaner.setBlocked(BlockListActivity.this,recipient,enable,true);

                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(BlockListActivity.this);
                lbm.sendBroadcast(new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE"));

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                //更新黑名单列表数据
                recipients.remove(recipient);
                adapter.setData(recipients);

                binding.setHasItems(recipients.isEmpty());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
