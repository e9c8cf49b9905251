/*
 * Shows and edits one contact's settings: profile and remarks, online state, custom status, mute,
 * disappearing-message timer, block, friend removal and safety number. onCreate reads the address
 * and flags from the intent. initViews then resolves the Recipient, and bindClickListeners routes
 * taps to onClick and registers this screen for recipient changes; bindClickListeners dereferences
 * recipient, so this order is required. Each onResume reloads the views through refreshContactInfo
 * and looks up the remote identity again. Server changes run off the main thread in AsyncTasks or
 * an Rx chain, write the local database and then redraw labels, while onModified, EventBus events
 * and a 50-second timer push later changes into the views.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.VerifyIdentityActivity;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.crypto.IdentityKeyParcelable;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.IdentityDatabase;
import com.beltadex.ant.events.CloseConversationEvent;
import com.beltadex.ant.events.ClosePageEvent;
import com.beltadex.ant.events.RefreshCustomStatusEvent;
import com.beltadex.ant.jobs.RetrieveProfileJob;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.search.SearchChatHistoryActivity;
import com.beltadex.ant.sticker.bean.IStickerData;
import com.beltadex.ant.ui.ShowAvatarActivity;
import com.beltadex.ant.ui.chatfile.ChatAttachsOverviewActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.util.event.EventBusUtils;

import app.base.core.ConversationActions;
import app.main.core.avatar.AvatarFileUtils;
import com.beltadex.ant.contactshare.ContactShareUtils;
import com.beltadex.ant.database.DatabaseFactory;
import app.common.core.database.GroupDatabase;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.sticker.data.StickerManager;
import app.base.core.ui.dialog.AsyncTaskChain;
import app.base.core.ui.dialog.ExpireTimerDialog;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import lib.im.app.util.ConversationCleaner;
import com.beltadex.ant.util.DateFormatUtil;
import com.beltadex.ant.util.DensityUtil2;
import lib.ant.core.util.DeviceInfoUtil;
import lib.im.app.util.ExpireTimeFormatter;
import app.base.core.util.IdentityUtils;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.OnlineStatusFormatter;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.rx.ResultObserver;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.theme.ThemeColors;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.internal.push.CommonGroup;
import org.whispersystems.signalservice.internal.push.CustomStatus;
import org.whispersystems.signalservice.internal.push.ReqSameGroups;

import rlottie.RLottieDrawable;

/**
 * @描述 联系人设置
 */
public class FriendDetailActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener, RecipientModifiedListener {
    /**
     * Resolved in initViews from recipientAddress and replaced in onModified by the updated
     * instance; every label and action reads it, so it must be set before bindClickListeners or
     * refreshContactInfo run.
     */
    private Recipient         recipient;
    private Context           context;
    /**
     * Built once in onCreate and used for the mute, block and friend-removal server calls; common
     * groups and the expiry timer go through the account manager from ApplicationContext instead.
     */
    private SignalServiceAccountManager accountManager;

    private Address        recipientAddress;       // 联系人地址
    /**
     * When no identity record is found, true keeps the verify row visible but disabled and false
     * hides it (see onResume).
     */
    private boolean        canHaveSafetyNumber;    // 是否拥有安全码
    /**
     * -1 when the intent carries no thread; passed to chat-history search and history clearing,
     * and read from the intent again on every refreshContactInfo.
     */
    private long           threadId;               // 聊天线程ID
    private boolean        isCreateThread;         // 是否为新创建的线程

    private AvatarImageView   avatarView;              // 联系人头像
    private TextView     profileNameView;        // 联系人昵称
    private TextView     remarksView;            // 联系人备说
    private TextView      onlineStatusView;       // 在线状态
    private Switch        blockSwitch;            // 联系人屏蔽状态
    private TextView      deleteFriendView;       // 解除好友
    private TextView     userNameView;           // 用户名
    private View          blockView;              // 拉黑用户
    private View          verifyIdentityView;     // 验证安全码
    private TextView      mobileView;             // 联系人手机号
    private TextView      muteStatusSubView;      // 免打扰总标签
    private TextView      expireMessagesView;     // 消息自动销毁状态
    private TextView      muteStatusView;                  // 免打扰状态子阐述
    private ImageView      stickerView;                  // 自定义状态贴纸
    private TextView commonGroupCountView;                  // 共同群聊数量

    private EmojiTextView stickerEmojiView;
    private TextView      customStatusNameView;
    private LinearLayout   customStatusLayout;

    /**
     * Starts as an empty object so the common-group screen receives a non-null extra even before
     * loadCommonGroups has stored a result from its background thread.
     */
    private CommonGroup commonGroup = new CommonGroup();

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        // The layout must be in place before initViews, whose findViewById calls would otherwise
        // find nothing.
        setContentView(R.layout.fragment_friend_detail);
        context             = this;
        accountManager      = AccountManagerFactory.createManager(this);
        recipientAddress    = getIntent().getParcelableExtra("recipient_address");
        canHaveSafetyNumber = getIntent().getBooleanExtra("can_have_safety_number", false);
        threadId    = getIntent().getLongExtra("thread_id", -1);
        isCreateThread    = getIntent().getBooleanExtra("is_create_thread", false);
        // initViews has to come first because it resolves recipient, which bindClickListeners
        // registers itself on.
        initViews();
        bindClickListeners();

        // Matched by unregister in onDestroy; enables the custom-status and close-page subscribers
        // below.
        EventBusUtils.register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Detaches the listener added in bindClickListeners so later recipient changes stop
        // reaching this destroyed screen.
        if (null != recipient) {
            recipient.removeListener(this);
        }
        // Stops the repeating online-status timer started by scheduleOnlineStatusCheck.
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()){
            timeoutDisposable.dispose();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from remarks or other screens reloads the labels
        // and restarts the online-status timer.
        refreshContactInfo();
        //刷新安全码
        IdentityUtils.getRemoteIdentity(this, this.recipient)
                .addListener(new ListenableFuture.IdentityObserver<Optional<IdentityDatabase.IdentityRecord>>() {
                    @Override
                    public void onSuccess(Optional<IdentityDatabase.IdentityRecord> result) {
                        // With a record, the listener set in bindClickListeners (which onClick has
                        // no case for) is replaced by one that opens verification for this
                        // identity key, and the row is enabled.
                        if (result.isPresent()) {
                            if (verifyIdentityView != null) {
                                verifyIdentityView.setOnClickListener(new FriendDetailActivity.VerifyIdentityClickListener(result.get()));
                            }
                            if (verifyIdentityView != null) {
                                verifyIdentityView.setEnabled(true);
                            }
                        } else if (canHaveSafetyNumber) {
                            // No record, but a safety number is possible: the row stays visible
                            // and is disabled.
                            if (verifyIdentityView != null) {
                                if (verifyIdentityView != null) {
                                    verifyIdentityView.setEnabled(false);
                                }
                            }
                        } else {
                            // No record and no possible safety number: the row is removed from the
                            // layout.
                            if (verifyIdentityView != null) {
                                verifyIdentityView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ExecutionException e) {
                        // A failed lookup hides the row, the same as when no safety number is
                        // possible.
                        if (verifyIdentityView != null) {
                            verifyIdentityView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 设置免打扰
     */
    @SuppressLint("StaticFieldLeak")
    private void toggleDoNotDisturb() {
        LogUtil.info("FriendDetailActivity", "changeDisturb");
        ProgressDialogUtil.show(this);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Flips the do-not-disturb flag: when isNoDisturb is true 0 is sent, otherwise
                    // 1, keeping the current mute-until time. The server goes first and the local
                    // row is written only if it succeeds, so an IOException leaves the database
                    // and labels unchanged.
                    accountManager.setMute(recipient.getMuteeUntil(), recipient.getAddress().serialize(), recipient.isNoDisturb() ? 0L : 1L);
                    DatabaseFactory.getRecipientDatabase(FriendDetailActivity.this).setMute(recipient, recipient.getMuteeUntil(), recipient.isNoDisturb() ? 0L : 1L);
                    // Tells conversation-list listeners to redraw so the list shows the new flag.
                    DatabaseFactory.getThreadDatabase(FriendDetailActivity.this).notifyConversationListListeners();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                ProgressDialogUtil.dismiss();
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    // Labels are redrawn only on success, from the current recipient state.
                    refreshMuteLabels();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 显示删除好友弹窗样式
     */
    private void showDeleteFriendDialog() {
        LogUtil.info("FriendDetailActivity", "showDelFriendDialog user:" + recipient.getProfileName());
        // The message is the disband_friend_content template filled with the recipient's display
        // name; confirming starts deleteFriend and cancelling does nothing.
        ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.disband_friend),
                String.format(getString(R.string.disband_friend_content), recipient.getName()), getResources().getString(R.string.ok),
                getResources().getString(R.string.cancel));
        dialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.ant_primary));
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                deleteFriend(recipient);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * 拉黑联系人
     *
     * @param target 联系人
     * @param blocked  联系人屏蔽状态
     */
    @SuppressLint("StaticFieldLeak")
    private void setBlocked(final Recipient target, final boolean blocked) {
        ProgressDialogUtil.show(this, false);

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Result codes: 1 when the server add or remove call returned, 2 on any exception,
                // which only shows an error toast and leaves the switch as it was.
                try {
                    if (blocked) {
                        accountManager.addBlackListMember(target.getAddress().serialize());
                    } else {
                        accountManager.deleteBlackListMember(target.getAddress().serialize());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                super.onPostExecute(result);
                switch (result) {
                    case 1:

                        // The local block state is changed only after the server accepted it, so
                        // the switch follows the server result.
                        setMuted(target, blocked);

                        break;
                    case 2:
                        ToastUtil.showToast(FriendDetailActivity.this, R.string.change_recipient_block_status_error_toast);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    @SuppressLint("StaticFieldLeak")
    private void setMuted(final Recipient target, final boolean muted) {
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Applies the block state locally on a background thread; the switch is set
                // afterwards on the main thread to match muted.
                ConversationCleaner.setBlocked(FriendDetailActivity.this, target, muted, true);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                ProgressDialogUtil.dismiss();
                super.onPostExecute(aVoid);
                if (muted == true) {
                    blockSwitch.setChecked(true);
                } else {
                    blockSwitch.setChecked(false);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 删除好友
     *
     * @param target 联系人
     */
    @SuppressLint("StaticFieldLeak")
    private void deleteFriend(final Recipient target) {
        ProgressDialogUtil.show(this, false);

        new AsyncTask<Void, Void, Integer>() {
            @Nullable
            @Override
            protected Integer doInBackground(Void... voids) {
                // Result codes: 2 when delFriend succeeds, 1 when the server throws
                // NotFoundException, 3 for any other failure. In cases 1 and 2 the local
                // conversation is deleted and a CloseConversationEvent posted, so both end in the
                // same cleanup in onPostExecute.
                try {
                    accountManager.delFriend(target.getAddress().serialize());
                    // 解除成功，则删除聊天线程
                    ConversationCleaner.deleteConversation(FriendDetailActivity.this, target.getAddress().serialize(), true);

                    EventBusUtils.post(new CloseConversationEvent(true));

                } catch (NotFoundException e) {
                    // 解除好友关系
                    ConversationCleaner.deleteConversation(FriendDetailActivity.this, target.getAddress().serialize(), true);

                    EventBusUtils.post(new CloseConversationEvent(true));
                    return 1;
                } catch (Exception e) {
                    // Any other exception keeps the conversation and friendship and only leads to
                    // an error toast.
                    return 3;
                }
                return 2;
            }

            @Override
            protected void onPostExecute(@Nullable Integer result) {
                ProgressDialogUtil.dismiss();
                switch (result) {
                    case 1:
                    case 2:

                        // Broadcasts the removed user id locally, deletes the cached avatar file,
                        // then opens the home screen and closes this one.
                        Intent intent = new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
                        intent.putExtra("ACTION_USER_ID", target.getAddress().serialize());
                        LocalBroadcastManager.getInstance(FriendDetailActivity.this).sendBroadcast(intent);
                        AvatarFileUtils.delete(FriendDetailActivity.this, target.getAddress()); // 删除联系人本地头像
                        Intent mainIntent = new Intent(FriendDetailActivity.this, AntHomeActivity.class);

                        startActivity(mainIntent);

                        finish();

                        break;
                    case 3:
                        ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.delete_friend_error_toast));
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 拉黑联系人提示框
     */
    @SuppressLint("StaticFieldLeak")
    private void showBlockDialog() {
        new AsyncTask<Void, Void, Pair<Integer, Integer>>() {
            @Override
            protected Pair<Integer, Integer> doInBackground(Void... voids) {
                // Only picks the two string resource ids; the dialog is built in onPostExecute on
                // the main thread. This task uses execute, the serial executor, unlike the
                // thread-pool tasks here.
                return new Pair<>(R.string.AndroidManifest__block_this_recipient, R.string.RecipientPreferenceActivity_you_will_no_longer_receive_messages_and_calls_from_this_contact);
            }

            @Override
            protected void onPostExecute(Pair<Integer, Integer> content) {
                ConfirmDialog dialog = new ConfirmDialog(FriendDetailActivity.this, getResources().getString(content.first), getResources().getString(content.second),
                        getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
                dialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.ant_primary));
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming blocks the current recipient; the switch moves only after
                        // setBlocked's server and local steps have finished.
                        setBlocked(recipient, true);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        }.execute();
    }

    /**
     * 读取共同群
     */
    @SuppressLint("StaticFieldLeak")
    private void loadCommonGroups() {
        // Runs only for non-group recipients. If the call throws, commonGroup keeps its previous
        // value. If the result or its list is null, the count view is left as is.
        new AsyncTask<Void, Void, CommonGroup>() {
            @Override
            protected CommonGroup doInBackground(Void... voids) {
                try {
                    ReqSameGroups reqSameGroups = new ReqSameGroups();
                    List<String> numbers = new ArrayList<>();
                    numbers.add(recipient.getAddress().serialize());
                    reqSameGroups.setNumber(numbers);

                    // Kept in the field as well as returned so a later same_group tap passes the
                    // newest result; the field is written on the background thread.
                    commonGroup    = ApplicationContext.getInstance().getCommunicationModule().provideSignalAccountManager().getCommonGroup(reqSameGroups);

                    return commonGroup;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(CommonGroup response) {
                if (response == null || response.getGroupInfos() == null) {
                    return;
                }

                // Shows the number of groups shared with the contact, e.g. a list of 3 group infos
                // gives the text 3.
                commonGroupCountView.setText(response.getGroupInfos().size()+"");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 解除屏蔽联系人弹窗
     *
     */
    private void showUnblockDialog() {
        // Confirming calls setBlocked with false, which removes the contact from the server
        // blacklist and then clears the local block.
        ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.put_remove), getResources().getString(R.string.put_remove_tips),
                getResources().getString(R.string.put_remove_enter_btn), getResources().getString(R.string.cancel));
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                setBlocked(recipient, false);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private void showMuteDialog() {
        // Shows the progress dialog, runs muteRecipient with the emitted time and dismisses the
        // dialog on the result. An absent time means the server call failed, so the labels stay as
        // they were.
        AsyncTaskChain.start(this)
                .doOnNext(time -> showLoading(time))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(time -> Optional.fromNullable(muteRecipient(time)))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Optional<Long>>() {
                    @Override
                    public void onNext(Optional<Long> time) {
                        ProgressDialogUtil.dismiss();
                        if (time.isPresent()) {
                            refreshMuteLabels();
                        }
                    }
                });
    }

    @SuppressLint("StaticFieldLeak")
    private void showExpireDialog() {
        // For a push group recipient the dialog appears only when isGroupWithPendingIdentity finds
        // an active stored group; one-to-one contacts always get it.
        if (isPushGroupRecipient() && !isGroupWithPendingIdentity()) {
            return;
        }
        // Opens on the recipient's current timer; the chosen value goes to updateExpireTime, which
        // skips the server when it is unchanged.
        ExpireTimerDialog dialog = new ExpireTimerDialog(FriendDetailActivity.this, recipient.getExpireMessages());
        dialog.setOnClickListener(expireTime -> updateExpireTime(expireTime));

        dialog.show();
    }

    /**
     * The emitted time is ignored; this step only shows the progress dialog before the background
     * work.
     */
    private void showLoading(Long time) throws Exception {
        ProgressDialogUtil.show(this);
    }

    /**
     * Runs on the io scheduler from showMuteDialog. Returns muteUntil once server and local
     * database both store it with flag 1, or null on IOException, which the chain wraps as an
     * absent Optional so the labels are left alone.
     */
    private Long muteRecipient(Long muteUntil) throws Exception {
        try {

            accountManager.setMute(muteUntil, recipient.getAddress().serialize(), 1L);
            DatabaseFactory.getRecipientDatabase(FriendDetailActivity.this).setMute(recipient, muteUntil, 1L);
            DatabaseFactory.getThreadDatabase(FriendDetailActivity.this).notifyConversationListListeners();

            return muteUntil;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void unmuteRecipient() {
        unmuteRecipientAsync();
    }

    @SuppressLint("StaticFieldLeak")
    private void unmuteRecipientAsync() {
        ProgressDialogUtil.show(this);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Clears both the mute-until time and the flag with 0, server first; an
                    // IOException skips the database write and the label refresh.
                    accountManager.setMute(0L, recipient.getAddress().serialize(), 0L);
                    DatabaseFactory.getRecipientDatabase(context).setMute(recipient, 0L, 0L);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                ProgressDialogUtil.dismiss();
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    refreshMuteLabels();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads only recipient, so it shows whatever state the current Recipient instance holds.
     */
    private void refreshMuteLabels() {
        // 免打扰状态
        if (recipient.isMuted()) {

            SimpleDateFormat dateFormat = DateFormatUtil.getDateFormat(context, dynamicLanguage.getCurrentLocale());

            // -1 is shown as an unlimited mute; any other value is formatted as a date in the
            // current locale's format and placed in the mute_till text.
            if (recipient.getMuteeUntil() == -1) {
                muteStatusView.setText(getResources().getString(R.string.mute_status_forever));
            } else {
                muteStatusView
                        .setText(String.format(getString(R.string.mute_till), dateFormat.format(new java.sql.Date(recipient.getMuteeUntil()))));
            }

            // Each branch sets both the main label and the hint under it, so neither keeps text
            // from the other state.
            muteStatusSubView.setText(getString(R.string.expand_to_cancel));
        } else {

            muteStatusView.setText(getResources().getString(R.string.do_not_disturb_off));
            muteStatusSubView.setText(getString(R.string.mute_to_disturb));
        }
    }

    private void refreshOnlineStatus() {
        String address = recipient.getAddress().serialize();
        // Status is hidden when the contact is blocked, has the hidden-status flag or is not a
        // friend. The database reads run on the caller's thread, which for timer ticks is the
        // interval's background thread, and only the view update is posted to the UI thread.
        boolean hidden = recipient.isBlocked() || DatabaseFactory.getRecipientDatabase(this).isStatusHidden(address) || !DatabaseFactory.getRecipientDatabase(this).isFriend(address) ;
        Pair onlineStatus = OnlineStatusFormatter.format(this, hidden, recipient.getOnlineStatus());
        runOnUiThread(() -> applyOnlineStatus(onlineStatus));
    }

    // 复制用户名
    private boolean copyUserName(View view) {
        // Returning true marks the long press as handled, so no click follows it.
        DeviceInfoUtil.copyToClipboard(getApplicationContext(), recipient.getUserName());
        ToastUtil.showToast(FriendDetailActivity.this, R.string.copy_success);
        return true;
    }

    private void applyOnlineStatus(Pair onlineStatus) {
        // Pair is raw: first must be the CharSequence label and second a Boolean; true gives the
        // green color, false the gray one.
        int color = ThemeColors.getInstance().getColor((Boolean) onlineStatus.second ? R.color.ant_green_primary : R.color.ant_gray_9);
        onlineStatusView.setTextColor(color);
        onlineStatusView.setText((CharSequence) onlineStatus.first);
    }

    /**
     * Handle of the repeating online-status timer; replaced in scheduleOnlineStatusCheck and
     * disposed in onDestroy.
     */
    private Disposable timeoutDisposable;

    private void scheduleOnlineStatusCheck() {
        // Disposing first keeps at most one timer running, because refreshContactInfo calls this
        // on every resume.
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
        // The first tick comes 50 seconds after subscribing and then every 50 seconds; each tick
        // reruns refreshOnlineStatus.
        timeoutDisposable = Flowable.interval(50L, TimeUnit.SECONDS)
                .subscribe(tick -> onOnlineStatusTick(tick), err -> onOnlineStatusError(err));
    }

    private void onOnlineStatusError(Throwable tick) throws Exception {
        // An error ends the interval stream, so a new timer is started to keep the status
        // refreshing.
        scheduleOnlineStatusCheck();
    }

    private void onOnlineStatusTick(Long tick) throws Exception {
        refreshOnlineStatus();
    }

    /**
     * 修改消息销毁时间
     *
     * @param expireTime 销毁时间
     */
    private void updateExpireTime(int expireTime) {

        ProgressDialogUtil.show(this, false);

        new AsyncTask<Void, Void, Integer>() {

            // Set only for result 6, from the server's error message, and read in onPostExecute.
            private String errorMessage = "";

            @Override
            protected Integer doInBackground(Void... voids) {

                // The server is called only when the stored timer differs from expireTime. An
                // unchanged value skips the call but still returns 1 and refreshes the label.
                if (DatabaseFactory.getRecipientDatabase(context)
                        .getRecipientSettings(recipient.getAddress())
                        .expireMessages != expireTime) {
                    try {
                        ApplicationContext.getInstance()
                                .getCommunicationModule()
                                .provideSignalAccountManager()
                                .setExpirationUpdateTime(recipient.getAddress().serialize(), String.valueOf(expireTime));
                    } catch (ServiceErrorException e) {

                        // Result codes: 1 unchanged or saved, 6 server error shown with its
                        // message, 0 IOException shown with a generic message.
                        errorMessage = String.format(getString(R.string.setting_update_expire_time_error), e.getMessage());

                        return 6;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();

                switch (result) {
                    case 1:
                        // A positive time is formatted by ExpireTimeFormatter; 0 or below shows
                        // the disabled text.
                        if (expireTime > 0) {
                            expireMessagesView.setText(ExpireTimeFormatter.format(context, expireTime));
                        } else {
                            expireMessagesView.setText(getString(R.string.ExpirationDialog_disappearing_messages_are_disabled));
                        }

                        break;
                    case 6:
                        ToastUtil.showToast(FriendDetailActivity.this, errorMessage);
                        break;
                    case 0:
                    default:
                        ToastUtil.showToast(FriendDetailActivity.this, R.string.setting_update_expire_time_error_common);
                        break;
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openChatAttachments() {
        ChatAttachsOverviewActivity.launch(this, recipientAddress);
    }

    private void bindClickListeners() {
        // Every view here goes to onClick; verifyIdentityView has no case there, so it does
        // nothing until onResume replaces its listener.
        verifyIdentityView.setOnClickListener(this);
        blockView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        deleteFriendView.setOnClickListener(this);
        findViewById(R.id.remarks).setOnClickListener(this);
        findViewById(R.id.chat_attachs).setOnClickListener(this);
        findViewById(R.id.clear_records).setOnClickListener(this);
        findViewById(R.id.disappearing_messages).setOnClickListener(this);
        findViewById(R.id.mute).setOnClickListener(this);
        findViewById(R.id.private_msg).setOnClickListener(this);
        findViewById(R.id.disturb).setOnClickListener(this);
        findViewById(R.id.single_call).setOnClickListener(this);
        findViewById(R.id.report).setOnClickListener(this);
        findViewById(R.id.same_group).setOnClickListener(this);

        // The long press copies the user name rather than going through onClick.
        findViewById(R.id.user_name_content).setOnLongClickListener(v -> {
            return copyUserName(v);
        });

        // Recipient changes then arrive in onModified; the listener is removed in onDestroy.
        recipient.addListener(this);
    }

    /**
     * 分享联系人名片
     */
    private void shareContactCard() {
        List<Contact>      contacts = new ArrayList<>();
        List<Contact.Phone> phones   = new ArrayList<>();

        // Shares one contact named only by the profile name, whose single phone entry is the
        // serialized address with a custom type and empty label.
        phones.add(new Contact.Phone(recipient.getAddress().serialize(), Contact.Phone.Type.CUSTOM, ""));

        contacts.add(new Contact(new Contact.Name(recipient.getProfileName(), null, null, null, null, null), null, phones, null, null, null));
        ContactShareUtils.shareContacts(this, contacts);

    }

    @Override
    public void onClick(View v) {

        // 快速点击判断
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            //进入备注页面
            case R.id.remarks:
                RemarksActivity.startRemarksActivity(this, recipient);
                break;
            //举报
            case R.id.report:
                ReportActivity.start(context, recipient.getAddress().serialize());
                break;
            //跳转聊天记录
            case R.id.private_msg:
                // Passes threadId, which is -1 when the intent carried none.
                SearchChatHistoryActivity.start(context, threadId,recipient.getAddress().serialize());
                break;
            //分享名片
            case R.id.single_call:
                shareContactCard();
                break;
            //跳转群聊列表
            case R.id.same_group:
                // Sends the current commonGroup, which stays the empty initial object until
                // loadCommonGroups stores a result.
                startActivity(new Intent(FriendDetailActivity.this, GroupCommonListActivity.class)
                        .putExtra("GROUP_COMMON", commonGroup));
                break;
            case R.id.disturb:

                toggleDoNotDisturb();
                break;
            //联系人头像
            case R.id.rl_avatar:
                // Opens the full avatar only when the recipient has a profile avatar and its file
                // exists locally; otherwise the tap does nothing.
                if (!TextUtils.isEmpty(recipient.getProfileAvatar()) && AvatarFileUtils.getAvatarFile(this, recipient.getAddress()).exists()){
                    Intent intent = new Intent(this, ShowAvatarActivity.class);
                    intent.putExtra("address",recipient.getAddress().serialize());
                    startActivity(intent);
                }

                break;
            //删除好友
            case R.id.delete_friend:
                showDeleteFriendDialog();
                break;
            //查看聊天文件
            case R.id.chat_attachs:
                openChatAttachments();
                break;
            case R.id.disappearing_messages:
                showExpireDialog();
                break;
            case R.id.mute:
                // A muted contact is unmuted at once; an unmuted one first picks a time in the
                // mute dialog.
                if (recipient.isMuted()) {
                    unmuteRecipient();
                } else {
                    showMuteDialog();
                }
                break;
            //拉黑好友
            case R.id.add_to_blacklist:
                // Chooses the unblock or block dialog from the recipient's current block state.
                if (recipient.isBlocked()) {
                    showUnblockDialog();
                } else {
                    showBlockDialog();
                }

                break;
            case R.id.clear_records:
                // Clears the history of threadId and passes finish as the completion callback.
                ConversationActions.clearHistory(this, recipient, threadId, () -> finish());
                break;
        }
    }

    @Override
    public void onModifyAvatar(Recipient recipient) {

    }

    @Override
    public void onModified(final Recipient updatedRecipient) {
        LogUtil.info("testuseronlinestate", "receive recipient modify");
        // Only an update equal to the shown recipient replaces the field and redraws; the view
        // work is posted with runOnUiThread so it runs on the main thread whichever thread
        // delivers the callback.
        if (updatedRecipient.equals(this.recipient)) {
            this.recipient = updatedRecipient;
            runOnUiThread(() -> {
                blockSwitch.setChecked(updatedRecipient.isBlocked());
                refreshMuteLabels();
                if (updatedRecipient.getExpireMessages() > 0) {
                    expireMessagesView.setText(ExpireTimeFormatter.format(FriendDetailActivity.this, updatedRecipient.getExpireMessages()));
                } else {
                    expireMessagesView.setText(getString(R.string.ExpirationDialog_disappearing_messages_are_disabled));
                }
            });
        }
        //刷新在线状态
        refreshOnlineStatus();
    }


    public Recipient getRecipient() {
        return recipient;
    }

    private boolean isGroupWithPendingIdentity() {

        // Returns true only for a group recipient whose stored group record exists and is active;
        // one-to-one contacts always give false.
        if (!isGroupRecipient()) {

            return false;

        }

        Optional<app.main.core.database.model.GroupRecord> group = DatabaseFactory.getGroupDatabase(this).getGroup(getRecipient().getAddress().serialize());

        return group.isPresent() && group.get().isActive();
    }

    private boolean isGroupRecipient() {

        // False when recipient has not been resolved yet.
        return getRecipient() != null && getRecipient().isGroupRecipient();
    }

    private boolean isPushGroupRecipient() {

        return getRecipient() != null && getRecipient().isPushGroupRecipient();
    }


    private void initViews() {

        stickerView = findViewById(R.id.sticker_view);
        stickerEmojiView = findViewById(R.id.custom_status_emoji);
        customStatusNameView = findViewById(R.id.custom_status_name);
        customStatusLayout = findViewById(R.id.custom_status_layout);

        // Resolved here so that bindClickListeners and refreshContactInfo, which run afterwards,
        // can use it.
        recipient           = Recipient.from(this, recipientAddress, true);
        avatarView          = findViewById(R.id.rl_avatar);
        profileNameView     = findViewById(R.id.profile_name);
        blockSwitch         = findViewById(R.id.friend_block_switch);
        deleteFriendView    = findViewById(R.id.delete_friend);
        userNameView        = findViewById(R.id.user_name);
        blockView           = findViewById(R.id.add_to_blacklist);
        verifyIdentityView  = findViewById(R.id.verify_identity_container);
        remarksView         = findViewById(R.id.remarks_name_content);
        onlineStatusView    = findViewById(R.id.online_status);
        mobileView          = findViewById(R.id.mobile_number);
        muteStatusSubView   = findViewById(R.id.mute_status_sub);
        expireMessagesView  = findViewById(R.id.expire_status);
        muteStatusView      = findViewById(R.id.mute_status);
        commonGroupCountView      = findViewById(R.id.common_group_count);

        // When the address equals the locally stored number, the block and remove-friend rows are
        // hidden.
        if (recipient.getAddress().serialize().equals(PreferenceUtil.getLocalNumber(this))){
            blockView.setVisibility(View.GONE);
            deleteFriendView.setVisibility(View.GONE);
        }
    }

    private void refreshContactInfo() {

        if (!recipient.isGroupRecipient()) {
            loadCommonGroups();
        }

        // Queues a RetrieveProfileJob on every resume.
        ApplicationContext.getInstance().getJobManager().add(new RetrieveProfileJob(ApplicationContext.getInstance(), recipient));

        threadId    = getIntent().getLongExtra("thread_id", -1);

        // Only checks the switch here; unchecking it is left to setMuted and onModified.
        if (recipient.isBlocked()) {
            blockSwitch.setChecked(true);
        }

        // The remove-friend row is only made visible here, so otherwise its visibility comes from
        // the layout or initViews.
        if (DatabaseFactory.getRecipientDatabase(this).isFriend(recipient.getAddress().serialize())) {
            deleteFriendView.setVisibility(View.VISIBLE);
        }

        avatarView.setAvatar(AvatarCacheFactory.with(this), recipient, true);

        String userName = recipient.getUserName();
        // An empty user name leaves the view's existing text.
        if (!TextUtils.isEmpty(userName)) {
            userNameView.setText(userName);
        }


        // Without remarks the remark line shows the profile name and the separate name line is
        // hidden; with remarks the remark is shown and the profile name appears below it in the
        // friend_remarks_user_name template.
        if (TextUtils.isEmpty(recipient.getRemarks())){
            remarksView.setText(recipient.getProfileName());
            profileNameView.setVisibility(View.GONE);
        }else {
            remarksView.setText(recipient.getRemarks());//设置备注
            profileNameView.setText(String.format(getString(R.string.friend_remarks_user_name),recipient.getProfileName()));//设置昵称
            profileNameView.setVisibility(View.VISIBLE);
        }
        mobileView.setText(recipient.getMobile()); //设置电话

        refreshMuteLabels(); // 免打扰状态

        // 好友消息自动销毁状态
        if (recipient.getExpireMessages() > 0) {
            // Same rule as updateExpireTime: a positive timer is formatted, otherwise the disabled
            // text is shown.
            expireMessagesView.setText(ExpireTimeFormatter.format(FriendDetailActivity.this, recipient.getExpireMessages()));
        } else {
            expireMessagesView.setText(getString(R.string.ExpirationDialog_disappearing_messages_are_disabled));
        }

        refreshOnlineStatus();

        // Starts the periodic refresh after the immediate one above.
        scheduleOnlineStatusCheck();

        refreshCustomStatus();
    }

    private void refreshCustomStatus() {

        // The custom status comes from local preferences for this address; null hides the whole
        // block.
        CustomStatus cs = PreferenceUtil.getCustomStatus(this,recipientAddress.serialize());

        if (cs != null) {

            customStatusLayout.setVisibility(View.VISIBLE);
            customStatusNameView.setText(cs.getName());

            // emoji
            if (TextUtils.isEmpty(cs.getStickerOriginKey())) {

                // An empty sticker origin key means an emoji status: the emoji view is shown and
                // the image view hidden.
                stickerEmojiView.setVisibility(View.VISIBLE);
                stickerView.setVisibility(View.GONE);

                stickerEmojiView.setText(cs.getEmoji());

            } else { // 动态贴纸

                stickerEmojiView.setVisibility(View.GONE);
                stickerView.setVisibility(View.VISIBLE);

                // Adapts the stored status to IStickerData; each getter reads the captured
                // CustomStatus when called.
                IStickerData stickerData = new IStickerData() {

                    @Override
                    public String getOriginalPathKey() {
                        return cs.getStickerOriginKey();
                    }

                    @Override
                    public int getStickerType() {
                        return cs.getStickerType() ;
                    }

                    @Override
                    public String getThumbnailPathKey() {
                        return cs.getStickerThumbnailKey();
                    }
                };

                // Loads asynchronously; StickerLoadObserver sets the drawable and handles retries.
                loadStickerDrawable(stickerView, stickerData);

            }

        } else {

            Drawable drawable = stickerView.getDrawable();

            // Stops an animated sticker that may still be running before its layout is hidden.
            if (drawable instanceof RLottieDrawable) {
                ((RLottieDrawable) drawable).stop();
            }

            customStatusLayout.setVisibility(View.GONE);
        }
    }

    public final void loadStickerDrawable(ImageView view, IStickerData stickerData) {

        // Public and final so StickerRetryRunnable can call it again; each call subscribes a new
        // StickerLoadObserver for the same view and data.
        StickerManager.getInstance()
                .loadSticker(this, stickerData, "50_50")
                .subscribe(new StickerLoadObserver(this, view, stickerData));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCustomStatusEvent event) {

        // Refreshes only for events whose which field equals this fixed value; others are ignored.
        if (event.which == 403) {

            refreshCustomStatus();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(ClosePageEvent closePageRequestEvent) {
        // Finishes only when the event key matches this fixed value.
        if (closePageRequestEvent.key == 51421) {
            finish();
        }
    }


    /**
     * 验证安全号码点击监听
     */
    private class VerifyIdentityClickListener implements View.OnClickListener {
        /**
         * Captured from the identity lookup in onResume; a later resume installs a new listener
         * with a fresh record.
         */
        private final IdentityDatabase.IdentityRecord identityRecord;

        VerifyIdentityClickListener(IdentityDatabase.IdentityRecord identityRecord) {
            this.identityRecord = identityRecord;
        }

        @Override
        public void onClick(View v) {
            Intent verifyIntent = new Intent(context, VerifyIdentityActivity.class);
            verifyIntent.putExtra("address", recipient.getAddress());
            verifyIntent.putExtra("recipient_identity", new IdentityKeyParcelable(identityRecord.getIdentityKey()));
            // True only when the stored status is VERIFIED; any other status sends false.
            verifyIntent.putExtra("verified_state", identityRecord.getVerifiedStatus() == IdentityDatabase.VerifiedStatus.VERIFIED);
            startActivity(verifyIntent);

        }
    }

}
