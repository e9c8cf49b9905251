/*
 * Shows the recipients the local database lists as new friends and keeps that list in step with
 * the pending add-friend requests fetched from the server. onCreate builds the views, registers a
 * local broadcast receiver, draws the list from the database, then calls clearRedPoint. That
 * starts a background fetch which writes each request into the recipient database, caches its data
 * in addFriendRequests, and redraws the list. Tapping a row opens either a user detail page or a
 * request detail page. A long press offers accept or revoke, and both end by broadcasting a
 * friend-data change that this activity's receiver turns into another fetch. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.NewConversationActivity;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.jobs.MultiDeviceOperationUpdataJob;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.widget.adapter.NewFriendAdapter;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import app.ant.core.ui.listener.SafeClickListener;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.AppLog;
import com.beltadex.ant.util.PreferenceUtil;
import shared.app.core.util.MainThreadUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.DensityUtil2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.whispersystems.signalservice.api.messages.multidevice.OperationMessage;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.internal.push.AddFriendRequestData;
import org.whispersystems.signalservice.internal.push.User;

import utils.recyclerview.decoration.DefaultVerticalItemDecoration;

public class NewFriendListActivity extends PassphraseRequiredActionBarActivity {

    public ImmersiveTitleBar titleBar;

    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;

    public NewFriendAdapter adapter;
    public BroadcastReceiver receiver;

    public final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    public Context context;

    /**
     * Keyed by the number each server request carries. It is a synchronized map because the
     * AsyncTask fills it on a worker thread while click handlers and onPostExecute read it on the
     * main thread. Entries are only ever put here, so a later fetch overwrites a key with newer
     * data but never drops it.
     */
    public Map<String, AddFriendRequestData> addFriendRequests;

    /**
     * The order matters: initViews must run before refreshList touches emptyLayout and adapter,
     * and the receiver is registered before the first fetch so broadcasts sent during it are not
     * missed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {

        context = this;
        addFriendRequests = Collections.synchronizedMap(new HashMap<>());

        setContentView(R.layout.fragment_new_friend_list);

        initViews();

        registerFriendReceiver();

        initClickListeners();

        // Draws the cached database state at once; the fetch started by clearRedPoint redraws it
        // again once server data has been stored.
        refreshList();

        clearRedPoint();
    }

    private void onNewConversationClick(View v) {
        openNewConversation();
    }

    private void onAddFriendClick(View view) {
        startActivity(new Intent(context, AddFriendActivity.class));
    }

    /**
     * Only the floating button is wired here; list and add-friend clicks are set in initViews.
     */
    public final void initClickListeners() {

        findViewById(R.id.new_conversation_fab).setOnClickListener(v -> onNewConversationClick(v));
    }

    /**
     * A null or empty result shows the empty layout, yet the list is still handed to the adapter
     * so old rows are replaced.
     */
    public final void refreshList() {
        List<Recipient> users = DatabaseFactory.getRecipientDatabase(context).getNewFriends();
        if (CollectionUtils.isEmpty(users)) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        adapter.setData(users);
    }

    public final void clearRedPoint() {
        // false means the fetch only refreshes data and never opens a detail screen afterwards.
        fetchFriendRequests(false, null);
    }

    // Clears the new-friend red point locally and on linked devices, then reloads pending requests.
    @SuppressLint("StaticFieldLeak")
    public final void fetchFriendRequests(boolean openDetail, String userId) {

        ProgressDialogUtil.show(context, false);

        // Cleared before the network call, so the badge goes away even when the fetch later fails.
        PreferenceUtil.setNewFriendRedPoints(context, new HashSet<>());
        ApplicationContext.getInstance()
                .getJobManager()
                .add(new MultiDeviceOperationUpdataJob(this,
                        new OperationMessage()
                                .clearNewFriendRedPoint()));
        // Lets other listeners drop their badge. This action is not in this activity's own filter,
        // so it does not trigger another fetch here.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("BROARCAST_ACTION_ON_CLEAN_ADD_FRIEND_RED_POINT"));

        new AsyncTask<Void, Void, Boolean>() {
            // Stays empty unless the service reports an error, and onPostExecute uses that
            // emptiness to pick the generic toast instead.
            public String errorMessage = "";

            @Override
            public @Nullable Boolean doInBackground(Void... params) {
                try {
                    // A null list would make the loop throw, which the generic catch turns into a
                    // false result.
                    List<AddFriendRequestData> requestDatas =
                            AccountManagerFactory.createAccountManager(context).getAddFriendRequest();
                    for (AddFriendRequestData requestData : requestDatas) {
                        String number = requestData.getNumber();
                        // The click handler looks requests up by recipient.getAddress().getId(),
                        // so a cached request is found only when that id equals this number.
                        addFriendRequests.put(number, requestData);
                        Recipient recipient =
                                Recipient.from(context, Address.fromSerialized(number), false);
                        // Prevents writing the request again for a recipient the database already
                        // marks as a request.
                        if (!recipient.isAddFriendRequest()) {
                            DatabaseFactory.getRecipientDatabase(context).addFriendRequest(recipient);
                        }
                        // Server profile data fills in only when the recipient has no name, so an
                        // existing name, colour and avatar are kept.
                        if (TextUtils.isEmpty(recipient.getName())) {
                            recipient.setProfileName(requestData.getName());
                            recipient.setBkgColor(requestData.getBkgColor());
                            recipient.setProfileAvatar(requestData.getAvatar());
                        }
                        // Only the first verify message is stored; later ones are ignored.
                        if (requestData.getVerifyMessages() != null
                                && requestData.getVerifyMessages().size() > 0) {
                            DatabaseFactory.getRecipientDatabase(context)
                                    .setVerifyMessage(recipient,
                                            requestData.getVerifyMessages()
                                                    .get(0));
                        }
                    }
                    // Returns true even when the server returned no requests, so the list is still
                    // refreshed.
                    return true;
                } catch (ServiceErrorException e) {
                    this.errorMessage =
                            String.format(getString(R.string.account_service_error), e.getMessage());
                    return false;
                } catch (Exception e) {
                    LogUtil.error("NewFriendListActivity", "Error during account registration", e);
                    return false;
                }
            }

            @Override
            public void onPostExecute(@Nullable Boolean result) {
                ProgressDialogUtil.dismiss();
                // A null result counts as failure, the same as false.
                if (result != null && result) {
                    refreshList();
                    if (!openDetail) {
                        return;
                    }
                    // Example: a tapped non-friend whose id was missing from the cache triggers
                    // fetchFriendRequests(true, id). If the server now returned a request for that
                    // id, its detail screen opens; otherwise the plain user detail page opens.
                    if (addFriendRequests.containsKey(userId)) {
                        AddFriendRequestData addFriendRequestData = addFriendRequests.get(userId);
                        NewFriendDetailActivity.start(context, addFriendRequestData);
                    } else {
                        Intent intent = new Intent(context,
                                UserDetailActivity.class);
                        intent.putExtra("EXTRA_TARGET_USERID", userId);
                        startActivity(intent);
                    }
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.showToast(context, errorMessage);
                    } else {
                        ToastUtil.showToast(context, R.string.operation_error_try_later);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public final void openNewConversation() {
        startActivity(new Intent(this, NewConversationActivity.class));

    }

    /**
     * Both actions lead to clearRedPoint, so a new request or any friend-data change refetches
     * requests and redraws the list.
     */
    public final void registerFriendReceiver() {
        IntentFilter filter = new IntentFilter("BROARCAST_ACTION_ON_NEW_ADD_FRIEND");
        filter.addAction("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
        receiver = new BroadcastReceiver() {

            private void onNewAddFriend() {
                clearRedPoint();
            }

            private void onFriendDataChange() {
                clearRedPoint();
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.debug("NewFriendListActivity", "intent---" + intent.getAction());
                if (TextUtils.equals("BROARCAST_ACTION_ON_NEW_ADD_FRIEND", intent.getAction())) {
                    // Posted to the main thread because clearRedPoint shows a dialog and starts an
                    // AsyncTask.
                    MainThreadUtil.runOnMainThread(this::onNewAddFriend);
                } else if (TextUtils.equals("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE",
                        intent.getAction())) {
                    MainThreadUtil.runOnMainThread(this::onFriendDataChange);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @SuppressLint("StaticFieldLeak")
    public void sendFriendResponse(Recipient recipient) {

        // The Pair only signals success: a non-null pair holding two nulls means the call went
        // through, and null means it threw.
        new AsyncTask<Void, Void, Pair<String, User>>() {
            @Override
            public @Nullable Pair<String, User> doInBackground(Void... params) {
                try {
                    AccountManagerFactory.createAccountManager(context)
                            .responseAddFriend(recipient.getAddress().getId(), 2);
                } catch (Exception e) {
                    LogUtil.error("NewFriendListActivity", "Error during account registration", e);
                    return null;
                }
                return new Pair<>(null, null);
            }

            @Override
            public void onPostExecute(@Nullable Pair<String, User> result) {
                if (result == null) {
                    ToastUtil.showToast(context, R.string.operation_error_try_later);
                    return;
                }
                // On success the recipient stops being a request, and the broadcast reaches this
                // activity's receiver, which refetches and redraws.
                DatabaseFactory.getRecipientDatabase(context).setAddFriendRequest(recipient, false);
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE"));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public final void showFriendDialog(Recipient recipient) {

        // Chooses the dialog texts and the confirm branch below.
        boolean isFriend = DatabaseFactory.getRecipientDatabase(context).isFriend(recipient.getAddress().getId());

        ConfirmDialog dialog = new ConfirmDialog(this,
                getResources().getString(isFriend ? R.string.cannot_revoke_friend : R.string.enable_accept_friend_request),
                getResources().getString(isFriend ? R.string.confirm_to_delete_friend : R.string.confirm_to_accept),
                getResources().getString(R.string.yes));
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // For an existing friend, confirming only clears the request flag locally and
                // broadcasts; no server call is made.
                if (isFriend) {
                    DatabaseFactory.getRecipientDatabase(context).setAddFriendRequest(recipient, false);
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE"));
                } else {
                    sendFriendResponse(recipient);
                }
                // Dismissed after either branch, while the accept call is still running in the
                // background; cancel does nothing.
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    public final void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        titleBar = (ImmersiveTitleBar) findViewById(R.id.titleBar);

        adapter = new NewFriendAdapter(context);
        recyclerView.setAdapter(adapter);

        // Vertical spacing for the rows, converted from dp to pixels.
        recyclerView.addItemDecoration(
                new DefaultVerticalItemDecoration(DensityUtil2.dp2px(70f), 0));

        recyclerView.setLayoutManager(
                new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        adapter.setOnClickListener(new SafeClickListener() {
            @Override
            public void onViewClick(View v) {
                super.onViewClick(v);
                // Ignores a second tap in quick succession so a detail screen or fetch is not
                // started twice.
                if (DensityUtil2.isFastDoubleClick()) {
                    return;
                }
                Object object = v.getTag(R.id.adapter_data_tag_key);
                if (object instanceof Recipient) {
                    Recipient recipient = (Recipient) object;

                    boolean isFriend = DatabaseFactory.getRecipientDatabase(context)
                            .isFriend(recipient.getAddress().getId());
                    String userId = recipient.getAddress().getId();
                    // Friends go straight to the user page; non-friends use the cached request, or
                    // fetch first when it is missing.
                    if (isFriend) {
                        Intent intent = new Intent(context,
                                UserDetailActivity.class);
                        intent.putExtra("EXTRA_TARGET_USERID", userId);
                        startActivity(intent);
                    } else {
                        if (addFriendRequests.containsKey(userId)) {
                            AddFriendRequestData addFriendRequestData =
                                    addFriendRequests.get(userId);
                            NewFriendDetailActivity.start(context,
                                    addFriendRequestData);
                        } else {
                            fetchFriendRequests(true, userId);
                        }
                    }
                }
            }
        });
        adapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Object object = view.getTag(R.id.adapter_data_tag_key);
                if (object instanceof Recipient) {
                    Recipient recipient = (Recipient) object;
                    NewFriendListActivity.this.showFriendDialog(recipient);
                }
                // Consumes the long press even when the tag is not a Recipient, so no plain click
                // follows it.
                return true;
            }
        });
        findViewById(R.id.add_friend_layout).setOnClickListener(v -> onAddFriendClick(v));

    }

    @Override
    public void onPreCreate() {
        // Runs the lifecycle helper before the activity is built; onResume reports to the same
        // helper.
        lifecycleHelper.onCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the local broadcast manager drops its
        // reference to this activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
