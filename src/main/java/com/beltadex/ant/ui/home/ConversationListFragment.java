/*
 * Shows the home screen's conversation list in a swipeable RecyclerView and runs the
 * per-conversation actions: pin, mark read/unread, mute, clear and delete. A
 * ConversationDataLoader holds the rows and reports changes through a listener that turns them
 * into ChatListAdapter notifications, and the adapter reads the rows back through
 * getConversations. Each swipe action does its database, server or job work in an AsyncTask, then
 * refreshes the affected row through dataLoader.refreshThread. onInitView wires the views,
 * adapter, loader, receiver and EventBus, then starts observing. onFragmentResume picks a full
 * reload or an incremental update from a 60-second staleness check, and setListVisible starts or
 * stops a background thread that reloads every 3 seconds.
 */
package com.beltadex.ant.ui.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.conversation.ConversationDataLoader;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.ThreadDatabase;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.dialog.ActionDialog;
import com.beltadex.ant.dialog.ConfirmActionDialog;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.events.ClearAllChatEvent;
import com.beltadex.ant.events.CloseConversationEvent;
import com.beltadex.ant.events.OpenConversationEvent;
import com.beltadex.ant.events.ThemeUpdatingEvent;
import com.beltadex.ant.jobs.DeleteMessageJob;
import com.beltadex.ant.jobs.MultiDeviceCloudDiskChangeJob;
import com.beltadex.ant.jobs.MultiDeviceTopUpdataJob;
import com.beltadex.ant.log.EventLog;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.task.fragment.FragmentTaskRunner;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.home.adapters.ChatListAdapter;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.NetworkStateChangedEvent;
import com.beltadex.ant.view.chat.state.ChatStateManager;
import com.beltadex.ant.view.menu.popup.ConversationPopupMenu;
import com.beltadex.ant.widget.WrapContentLinearLayoutManager;
import lib.im.base.AppLogger;

import ui.kit.base.res.layout.InflaterProvider;
import ui.theme.skin.core.widget.ThemeAware;
import com.beltadex.ant.theme.ThemeColors;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.messages.multidevice.CloudKeyChangeMessage;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.DeleteCleanMessage;
import org.whispersystems.signalservice.internal.push.DeleteMessage;
import org.whispersystems.signalservice.internal.push.ReqDeleteCleanMessage;
import org.whispersystems.signalservice.internal.push.ReqDeleteMessage;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos;

/**
 * 首页的会话列表。
 */
public class ConversationListFragment extends BaseFragment
                                      implements ChatListAdapter.ConversationSource, ThemeAware {
    /**
     * emptyView and emptyHintView always change visibility together: both are shown when the
     * adapter has zero items and both are hidden otherwise, in onDataSetsChanged and onRefreshed.
     */
    public View emptyView;
    public View emptyHintView;
    public SwipeRecyclerView recyclerView;
    /**
     * Read from the "archive" argument in onInitView, and false when no arguments are given.
     */
    public boolean archived;
    public int displayMode = 1;
    public Locale locale;
    /**
     * The FutureTask that runs runWaitLoop on its own thread. startWaitLoop creates it and
     * stopWaitLoop cancels it and sets it back to null; setListVisible ignores every call while it
     * is null.
     */
    public FutureTask loadTask;
    /**
     * -1 means no pending thread. The data loader reads this value through the listener's
     * getPendingThreadId.
     */
    public long pendingThreadId = -1L;
    public ConversationPopupMenu popupMenu;
    public SignalServiceAccountManager accountManager;
    /**
     * Registered for local broadcasts in onInitView and unregistered in onDestroyView.
     */
    public BroadcastReceiver threadChangeReceiver;
    public ConversationDataLoader dataLoader; // 会话列表项的数据
    /**
     * Set to true in onDestroyView and back to false in onInitView, so restartObserver does not
     * resume observation once the view has been torn down.
     */
    public boolean observerStopped;
    public ChatListAdapter chatListAdapter; // 会话列表项的显示
    /**
     * Volatile because runWaitLoop reads it on a background thread, while the main thread writes
     * it in setListVisible, onActivityCreated and onFragmentResume.
     */
    public volatile boolean listVisible;
    /**
     * SystemClock.elapsedRealtime() of the last full reload. Resetting it to 0 makes the next
     * resume take the full-reload branch whenever the device has been up more than 60000 ms.
     */
    public long lastRefreshTime;

    /**
     * Built from AntHomeActivity.instance in onCreateView, handed to the adapter in onInitView and
     * destroyed in onDestroyView.
     */
    public InflaterProvider themeContext;
    public boolean themeUpdating; // 换肤时为true

    /**
     * 创建某个会话的滑动菜单。里面包含置顶、标记已读/未读、免打扰、删除等操作
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // All four menu items share this width and fill the row's full height.
            int width = getResources().getDimensionPixelSize(R.dimen.swipe_menu_item_width);

            // 生成置顶菜单
            ChatMessage item = getConversations().get(position);
            // The label reflects the current state: an already pinned row offers unpin, and any
            // other row offers pin.
            String top = getString(item.isPinned() ? R.string.conversation_list_unpin : R.string.conversation_list_pin);
            // The left menu holds only this item, which is why menuClickListener treats every
            // left-side click as pin without checking the menu position.
            SwipeMenuItem swipeDeleteItem = new SwipeMenuItem(getContext()).setBackgroundColor(ThemeColors.getInstance().getColor(R.color.swipe_menu_pin)).setText(top).setTextSize(15).setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            leftMenu.addMenuItem(swipeDeleteItem);

            // 清除标为未读的标记
            if (item.getUnreadCount() > 0 && item.isMarkedUnread()) {
                // Building the menu has a side effect. A row that is manually marked unread and
                // also has real unread messages loses the manual mark, and the recomputed total
                // unread count is broadcast locally so that count listeners update.
                DatabaseFactory.getThreadDatabase(getContext()).setUnreadMark(item.getThreadId(), 0L);
                Intent intent = new Intent("BROADCAST_ACTION_ON_UNREAD_MSG_COUNT_CHANGE");
                intent.putExtra("ACTION_UNREAD_COUNT", DatabaseFactory.getThreadDatabase(getView().getContext()).getUnreadCount());
                LocalBroadcastManager.getInstance(getView().getContext()).sendBroadcast(intent);
            }
            // 生成标记已读/未读菜单
            SwipeMenuItem swipeMarkItem = new SwipeMenuItem(getContext()).setBackgroundColor(ThemeColors.getInstance().getColor(R.color.swipe_menu_mark_read)).setText(item.getUnreadCount() == 0 && !item.isMarkedUnread() ? getString(R.string.conversation_list_mark_unread) : getString(R.string.conversation_list_mark_read)).setTextSize(15).setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // The order of the right-side items matters: mark (0), mute (1) and delete (2) match
            // the indices in menuClickListener's switch. The label says mark unread only when the
            // row has zero unread messages and no manual mark; for example, unreadCount 3 gives
            // mark read.
            rightMenu.addMenuItem(swipeMarkItem);

            // 生成免打扰菜单
            String rawOfffMode = getString(item.getRecipient().isMuted() ? R.string.conversation_list_unmute : R.string.conversation_list_mute);
            SwipeMenuItem swipeRawOffModeItem = new SwipeMenuItem(getContext()).setBackgroundColor(ThemeColors.getInstance().getColor(R.color.swipe_menu_mute)).setText(rawOfffMode).setTextSize(15).setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // The mute item goes second, so it is menu position 1.
            rightMenu.addMenuItem(swipeRawOffModeItem);

            // 生成删除会话菜单
            SwipeMenuItem swipeDeleteItem2 = new SwipeMenuItem(getContext()).setBackgroundColor(ThemeColors.getInstance().getColor(R.color.swipe_menu_delete)).setText(getString(R.string.conversation_list_delete)).setTextSize(15).setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // The delete item goes last, so it is menu position 2.
            rightMenu.addMenuItem(swipeDeleteItem2);
        }
    };

    /**
     * 点了某个会话的删除、免打扰等按钮的listener
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            menuBridge.closeMenu(); // 关闭已经打开的列表项菜单
            int direction = menuBridge.getDirection();// 左侧还是右侧的菜单
            int menuPosition = menuBridge.getPosition(); // 菜单项的位置

            // position is the adapter position and indexes straight into the loader's list, so
            // adapter and loader must describe the same rows.
            ChatMessage cm = getConversations().get(position);

            if (direction == -1) { // 右侧的菜单
                switch (menuPosition) {
                case 0: { // 标记已读/未读
                    ThreadDatabase threadDb = DatabaseFactory.getThreadDatabase(getContext());
                    // Same test as the menu label. With unreadCount 0 and no mark, the manual mark
                    // is set to 1. With unreadCount 3 or an existing mark, the mark is cleared and
                    // ChatStateManager marks the thread read.
                    if (cm.getUnreadCount() <= 0 && !cm.isMarkedUnread()) {
                        DatabaseFactory.getThreadDatabase(getContext()).setUnreadMark(cm.getThreadId(), 1L);
                    } else {
                        threadDb.setUnreadMark(cm.getThreadId(), 0L);
                        ChatStateManager.getInstance().markRead(getContext(), cm.getThreadId());
                    }
                    // The total unread count is recomputed from the database after the change and
                    // broadcast locally.
                    Intent intent = new Intent("BROADCAST_ACTION_ON_UNREAD_MSG_COUNT_CHANGE");
                    intent.putExtra("ACTION_UNREAD_COUNT", DatabaseFactory.getThreadDatabase(getView().getContext()).getUnreadCount());
                    LocalBroadcastManager.getInstance(getView().getContext()).sendBroadcast(intent);
                    // Only this thread is re-read, so the row and its next swipe label show the
                    // new state.
                    dataLoader.refreshThread(cm.getThreadId());
                    break;
                }
                case 1: // 免打扰
                    // Toggles the mute state from the recipient's current state. Both branches
                    // show a progress dialog and finish by refreshing the row.
                    if (cm.getRecipient().isMuted()) {
                        unmuteConversation(cm.getRecipient());
                    } else {
                        muteConversation(cm.getRecipient());
                    }
                    break;
                case 2: // 删除会话
                    // Nothing is deleted here. The dialog picks clear or delete handlers according
                    // to the address type.
                    showDeleteDialog(cm.getThreadId(), cm.getRecipient().getAddress());
                    break;
                default:
                    break;
                }
            } else if (direction == 1) { // 左侧的置顶菜单
                // setConversationTop reads isPinned itself to decide whether to pin or unpin.
                setConversationTop(cm);
            }
        }
    };

    /**
     * 点击了某个会话之后
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The row's thread id is only a fallback. It is replaced by a lookup for the recipient
            // below, and kept if that lookup throws.
            long threadId = getConversations().get(position).getThreadId();
            ChatMessage cm = getConversations().get(position);

            ThreadDatabase threadDb = DatabaseFactory.getThreadDatabase(getContext());
            // Opening a conversation clears only the manual unread mark here; the unread counter
            // itself is cleared in memory one second later.
            if (cm.isMarkedUnread()) {
                threadDb.setUnreadMark(cm.getThreadId(), 0L);
            }

            System.out.println("onItemClick:" + threadId);

            Recipient recipient = cm.getRecipient();
            try {
                // getView() must be non-null here; any exception from the lookup is printed and
                // the row's id is used instead.
                threadId = DatabaseFactory.getThreadDatabase(getView().getContext()).getThreadIdFor(recipient);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bundle describes the target conversation. It is wrapped in an Intent and posted
            // as an OpenConversationEvent, and no activity is started from here; whichever
            // subscriber handles the event opens the conversation.
            final Bundle bundle = new Bundle();
            bundle.putParcelable("address", recipient.getAddress());
            bundle.putLong("thread_id", threadId);
            bundle.putInt("distribution_type", cm.getDistributionType());
            bundle.putLong("timing", System.currentTimeMillis());
            bundle.putLong("last_seen", cm.getLastSeen());
            bundle.putInt("starting_position", -1);
            bundle.putBoolean("high_light", false);

            Intent intent = new Intent();
            intent.putExtras(bundle);

            EventBusUtils.post(new OpenConversationEvent(intent));

            // The badge is zeroed 1000 ms after the click, using the position captured at click
            // time.
            recyclerView.postDelayed(() -> clearUnreadCount(cm, position) ,1000);
        }

        /**
         * 清除某个会话中的未读消息的数量。
         * @param cm 会话项
         * @param position 会话的序号
         */
        private void clearUnreadCount(ChatMessage cm, int position) {
            // Changes only the in-memory row object; no unread state is written to the database
            // here.
            cm.setUnreadCount(0);
            chatListAdapter.notifyItemChanged(position);
        }
    };

    /**
     * Passed to the loader as its restart callback in loadConversations. It reloads and observes
     * again unless the view is stopped or the fragment is being removed or is detached.
     */
    private void restartObserver() throws Exception {
        AppLogger.log("testthreaddbnotify", "observer terminated......." + observerStopped + " - " + isRemoving() + " - " + isDetached());
        if (observerStopped || isRemoving() || isDetached()) {
            return;
        }
        // reload must come before loadConversations so that observation starts again from fresh
        // data.
        dataLoader.reload();
        loadConversations();
    }

    /**
     * Runs on the thread created by startWaitLoop. While listVisible is true, it does a full
     * reload every 3 seconds if the user can see the page, and otherwise checks again every 100
     * ms. An interrupt from stopWaitLoop only cuts the current sleep short; the loop ends once
     * listVisible reads false.
     */
    private void runWaitLoop() {
        while (listVisible) {
            EventLog.log("testreceive", "show list page load->" + userVisible + " - " + listVisible);
            if (userVisible) {
                // Called off the main thread, so dataLoader.reload runs on this background thread
                // as well.
                markListRefreshed();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 收到会话变化广播时调用，目前不做处理
    public final void refreshList() {
    }

    /**
     * Creates the loader if it is missing, then starts observing with a task runner bound to this
     * fragment and an empty finish handler. restartObserver is the callback that re-arms
     * observation. Any exception is printed and swallowed.
     */
    public final void loadConversations() {
        try {
            if (dataLoader == null) {
                createDataLoader();
            }
            dataLoader.observe(FragmentTaskRunner.getInstance().bind(this).onFinish(result -> {}),
                          () -> restartObserver());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result codes: 1 means success and shows no toast, 0 means IOException, 2 means timeout and 6
     * means a service error whose message is shown. The server call runs first, so if it throws,
     * the local thread is left untouched.
     */
    @SuppressLint("StaticFieldLeak")
    public final void clearOfficialThread(final long threadId) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            public String errorMessage = "";
            @Override
            public void onPreExecute() {
                ProgressDialogUtil.show(ConversationListFragment.this.getActivity());
            }

            @Override
            public Integer doInBackground(Void... params) {
                try {
                    // The server-side clear must succeed before the local thread is cleared with
                    // the "1" argument.
                    accountManager.clearOffialMessages();
                    DatabaseFactory.getThreadDatabase(getContext()).clearThread(threadId, "1");
                } catch (ServiceErrorException e) {
                    // errorMessage is written on the background thread and read in onPostExecute,
                    // which AsyncTask runs after doInBackground returns.
                    errorMessage = String.format(getString(R.string.server_error_s), e.getMessage());
                    return 6;
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return 2;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
                return 1;
            }

            @Override
            public void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                // A result of 1 matches none of these branches, so success only dismisses the
                // progress dialog.
                if (result == 2) {
                    ToastUtil.showToast(getContext(), R.string.request_timeout);
                } else if (result == 6) {
                    ToastUtil.showToast(getContext(), errorMessage);
                } else if (result == 0) {
                    ToastUtil.showToast(getContext(), R.string.request_failed);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void revokeCloudDisk(final long threadId, final Address communicator) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            public String errorMessage = "";
            @Override
            public void onPreExecute() {
                ProgressDialogUtil.show(ConversationListFragment.this.getActivity());
            }

            @Override
            public Integer doInBackground(Void... params) {
                try {
                    // If the server revoke throws, none of the local deletions, the sync job or
                    // the preference changes happen.
                    accountManager.revokeAllMessageInCloudDisk();
                    DatabaseFactory.getSmsDatabase(getContext()).deleteThread(threadId);
                    DatabaseFactory.getSmsDatabase(getContext()).deleteMessagesFor(communicator.serialize());
                    DatabaseFactory.getMmsDatabase(getContext()).deleteMessagesFor(communicator.serialize());
                    DatabaseFactory.getMmsDatabase(getContext()).deleteThread(threadId);
                    DatabaseFactory.getThreadDatabase(getContext()).clearThread(threadId, "2");
                    // A DELETE change with haveCloud false is queued as a multi-device job, so
                    // other linked devices learn that the cloud disk was removed.
                    SignalServiceProtos.SyncMessage.CloudKeyChange cloudKeyChange = SignalServiceProtos.SyncMessage.CloudKeyChange.newBuilder()
                            .setHaveCloud(false).setType(SignalServiceProtos.SyncMessage.CloudKeyChange.Type.DELETE).build();
                    CloudKeyChangeMessage cloudKeyChangeMessage = new CloudKeyChangeMessage(cloudKeyChange);
                    MultiDeviceCloudDiskChangeJob job = new MultiDeviceCloudDiskChangeJob(ApplicationContext.getInstance(),cloudKeyChangeMessage);
                    ApplicationContext.from(ApplicationContext.getInstance()).getJobManager().add(job);
                    // Local preferences record the cloud disk as disabled with state 1, and
                    // CloseConversationEvent(true) is posted from this background thread.
                    PreferenceUtil.setCloudDiskEnabled(getContext(),false);
                    PreferenceUtil.setCloudDiskState(getContext(),1);
                    EventBusUtils.post(new CloseConversationEvent(true));
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.server_error_s), e.getMessage());
                    return 6;
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return 2;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
                return 1;
            }

            @Override
            public void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                if (result == 2) {
                    ToastUtil.showToast(getContext(), R.string.request_timeout);
                } else if (result == 6) {
                    ToastUtil.showToast(getContext(), errorMessage);
                } else if (result == 0) {
                    ToastUtil.showToast(getContext(), R.string.request_failed);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void deleteConversation(final long threadId, final Address address) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                ProgressDialogUtil.show(getActivity());
            }

            @Override
            public Void doInBackground(Void... params) {
                LogUtil.debug("addressdelete", address.serialize());
                MessageRecord messageRecord = DatabaseFactory.getMmsSmsDatabase(getActivity()).getLastMessage(threadId);
                ReqDeleteMessage reqDeleteMessage = new ReqDeleteMessage();
                ArrayList<DeleteMessage> deleteMessages = new ArrayList<>();
                DeleteMessage deleteMessage;
                String sender = PreferenceUtil.getLocalNumber(getContext());
                String groupId = "";
                String context;
                if (messageRecord == null) {
                    // With no last message, a placeholder goes out: local sender, empty group id,
                    // uuid and context, and message type 1.
                    deleteMessage = new DeleteMessage(sender, System.currentTimeMillis(), false, "", "", 1, "", true);
                } else {
                    // The sender is the local number for outgoing messages, and the other party's
                    // serialized address for incoming ones.
                    sender = messageRecord.isOutgoing() ? PreferenceUtil.getLocalNumber(getContext()) : messageRecord.getRecipient().getAddress().serialize();
                    context = "";
                    // A thread counts as a group when the record is a group message or the address
                    // starts with "__textsecure_group__!". Groups put the address in groupId;
                    // one-to-one chats put it in context instead.
                    if (!messageRecord.groupMessage && !address.serialize().startsWith("__textsecure_group__!")) {
                        context = address.serialize();
                    } else {
                        groupId = address.serialize();
                    }
                    deleteMessage = new DeleteMessage(sender, System.currentTimeMillis(), false, groupId, messageRecord.getMessageUuid(), messageRecord.getMessageType(), context, true);
                }
                deleteMessages.add(deleteMessage);
                reqDeleteMessage.setDeleteMessages(deleteMessages);
                // The job is only queued. The local deletion below goes ahead right away, without
                // waiting for the server request.
                DeleteMessageJob job = new DeleteMessageJob(getContext(), reqDeleteMessage);
                ApplicationContext.getInstance().getJobManager().add(job);
                DatabaseFactory.getThreadDatabase(getActivity()).deleteConversation(threadId, address.serialize());
                MessageNotifier.updateNotification(getActivity());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                ProgressDialogUtil.dismiss();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void showDeleteDialog(final long threadId, final Address address) {
        String deleteTitle = null ;
        String deleteMessage = null ;
        String cancelMessage = null ;
        final Address.Type type = address.getType();
        switch (type) {
            case ANT_OFFICIAL_NOTICE:
                deleteTitle = getString(R.string.delete_official_notice_title);
                deleteMessage = getString(R.string.delete_chat_message);
                cancelMessage = getString(R.string.delete_clear_messages);
                break;
            case GROUP:
                // Membership is checked against the local number, which chooses between
                // delete/clear texts and the not-member text.
                if (DatabaseFactory.getGroupDatabase(getContext()).isMember(address.serialize(), PreferenceUtil.getLocalNumber(getContext()))) {
                    deleteMessage = getString(R.string.delete_group_delete_chat);
                    cancelMessage = getString(R.string.delete_group_clear_messages);
                } else {
                    deleteMessage = getString(R.string.delete_group_not_member);
                }
                deleteTitle = getString(R.string.delete_group_title);
                break;
            case PERSON:
                deleteTitle = getString(R.string.delete_chat_title);
                deleteMessage = getString(R.string.delete_chat_message);
                cancelMessage = getString(R.string.delete_clear_messages);
                break;
            case CLOUD_DISK:
                deleteTitle = getString(R.string.delete_cloud_disk_title);
                deleteMessage = getString(R.string.delete_cloud_disk_message);
                break;
            default: break;
        }
        final ConfirmActionDialog dialog = new ConfirmActionDialog(getContext(), deleteTitle, deleteMessage, cancelMessage);
        // Clear: official notices use clearOfficialThread, which goes through the server; every
        // other type uses clearMessages. Delete: a cloud disk is revoked entirely, and every other
        // type uses deleteConversation.
        dialog.setListener(new ActionDialog.DialogActionListener() {
            @Override
            public void onClearAction() {
                if(type == Address.Type.ANT_OFFICIAL_NOTICE){
                    clearOfficialThread(threadId);
                }else {
                    clearMessages(threadId, address);
                }
            }

            @Override
            public void onDeleteAction() {
                if (type == Address.Type.CLOUD_DISK) {
                    revokeCloudDisk(threadId, address);
                }else {
                    deleteConversation(threadId, address);
                }
            }
        });
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    public final void muteConversation(Recipient recipient) {
        ProgressDialogUtil.show(getContext());
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                try {
                    accountManager.setMute(-1L, recipient.getAddress().serialize(), 1L);
                    DatabaseFactory.getRecipientDatabase(getContext()).setMute(recipient, -1L, 1L);
                    // Conversation-list listeners are notified from the background thread once the
                    // local mute is stored.
                    DatabaseFactory.getThreadDatabase(getContext()).notifyConversationListListeners();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            public void onPostExecute(final Boolean b) {
                ProgressDialogUtil.dismiss();
                if (b) {
                    MessageNotifier.updateNotification(getActivity());
                    // The thread id is looked up again from the recipient on the main thread, and
                    // only that row is refreshed.
                    dataLoader.refreshThread(DatabaseFactory.getThreadDatabase(getContext()).getThreadIdFor(recipient));
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void setConversationTop(ChatMessage cm) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                ThreadDatabase threadDb = DatabaseFactory.getThreadDatabase(getContext());
                if (cm.isPinned()) {
                    threadDb.setTop(cm.getThreadId(), 0L);
                    // Only unpinning rewrites the thread date; pinning leaves the date as it is.
                    threadDb.updateDate(cm.getThreadId(), Constant.getServerTime(System.currentTimeMillis()));
                } else {
                    DatabaseFactory.getThreadDatabase(getContext()).setTop(cm.getThreadId(), 1L);
                }
                MessageNotifier.updateNotification(getActivity());

                // Other devices receive the new pin state together with the server-adjusted
                // current time.
                MultiDeviceTopUpdataJob job = new MultiDeviceTopUpdataJob(getContext(), cm.getRecipient().getAddress().serialize(), cm.isPinned() ? 0 : 1,  Constant.getServerTime(System.currentTimeMillis()));
                ApplicationContext.from(getContext()).getJobManager().add(job);

                return null;
            }

            @Override
            public void onPostExecute(Void params) {
                // Runs after the database writes, so refreshThread reads the new pin state.
                dataLoader.refreshThread(cm.getThreadId());
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void unmuteConversation(Recipient recipient) {
        ProgressDialogUtil.show(getContext());
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                try {
                    accountManager.setMute(0L, recipient.getAddress().serialize(), 0L);
                    DatabaseFactory.getRecipientDatabase(getContext()).setMute(recipient, 0L, 0L);
                    DatabaseFactory.getThreadDatabase(getContext()).notifyConversationListListeners();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            public void onPostExecute(final Boolean b) {
                ProgressDialogUtil.dismiss();
                if (b) {
                    MessageNotifier.updateNotification(getActivity());
                    dataLoader.refreshThread(DatabaseFactory.getThreadDatabase(getContext()).getThreadIdFor(recipient));
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 创建会话列表的数据model。在这里接收数据变化的通知，并转发给adapter
     */
    public final void createDataLoader() {
        // Returns early if a loader already exists, so repeated calls from onInitView,
        // loadConversations and onFragmentResume keep the first loader.
        LogUtil.debug("initObserver", "initObserver");
        if (dataLoader != null){
            return;
        }

        // Every callback below returns early when there is no adapter. The structural ones also
        // skip while a theme change is running; onDataSetsChanged and onRefreshed do not check
        // themeUpdating.
        dataLoader = new ConversationDataLoader(getContext(), new ConversationDataLoader.ConversationDataListener() {
            @Override
            public void onItemInserted(int newPos) {
                if (themeUpdating) { return; }
                if (chatListAdapter == null) { return; }
                chatListAdapter.notifyItemInserted(newPos);
                // After an insert the whole range is notified again, so rows below the new one
                // rebind with their new positions.
                chatListAdapter.notifyItemRangeChanged(0, chatListAdapter.getItemCount());
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // If the list was scrolled to the top (first visible position 0), it scrolls back
                // to 0 so a row inserted at the top comes into view. With any other first visible
                // position the scroll stays where it is.
                int pos = layoutManager.findFirstVisibleItemPosition();
                if (pos == 0){
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onDataSetsChanged() {
                if (chatListAdapter == null) { return; }
                EventLog.log("testadapter", "onDataSetsChanged");
                if (chatListAdapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyHintView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRefreshed() {
                if (chatListAdapter == null) { return; }
                EventLog.log("testadapter", "refresh>");
                chatListAdapter.notifyDataSetChanged();
                if (chatListAdapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyHintView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                return chatListAdapter != null ? chatListAdapter.getItemCount() : 0;
            }

            @Override
            public long getPendingThreadId() {
                return pendingThreadId;
            }

            @Override
            public void onDataChanged() {
                if (themeUpdating) { return; }
                if (chatListAdapter == null)return;
                chatListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int position, int itemCount) {
                if(themeUpdating){
                    return;
                }
                if(chatListAdapter == null) return;
                chatListAdapter.notifyItemRangeChanged(position, itemCount);
            }

            @Override
            public void onItemRemoved(int pos) {
                if(themeUpdating){
                    return;
                }
                if(chatListAdapter == null){
                    return;
                }
                chatListAdapter.notifyItemRemoved(pos);
                // As with inserts, every remaining row is rebound after a removal.
                chatListAdapter.notifyItemRangeChanged(0, chatListAdapter.getItemCount());
            }

            @Override
            public void onItemChanged(int pos) {
                if(themeUpdating){
                    return;
                }
                if(chatListAdapter == null) return;
                chatListAdapter.notifyItemChanged(pos);
            }
        });
    }

    /**
     * 实现接口{@code ConversationSource}，为adapter提供会话数据
     */
    @Override
    public List<ChatMessage> getConversations(){
        // Before the loader exists this returns an immutable empty list, so the adapter and click
        // handlers can call it safely during setup.
        if (dataLoader == null) return Collections.emptyList();

        return dataLoader.getConversations();
    }

    /**
     * Precondition: dataLoader must be non-null. It is called on the main thread and from
     * runWaitLoop's background thread, and it records the time used by the 60-second check in
     * onFragmentResume.
     */
    public final void markListRefreshed(){
        dataLoader.reload();
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    @SuppressLint("StaticFieldLeak")
    public final void clearMessages(final long threadId, final Address address) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            public void onPreExecute() {
                ProgressDialogUtil.show(getActivity());
            }

            @Override
            public Integer doInBackground(Void... params) {
                LogUtil.debug("addressdelete", address.serialize());
                MessageRecord messageRecord = DatabaseFactory.getMmsSmsDatabase(getActivity()).getLastMessage(threadId);
                ReqDeleteCleanMessage reqDeleteMessage = new ReqDeleteCleanMessage();
                ArrayList<DeleteCleanMessage> deleteMessages = new ArrayList<>();
                String sender;
                // The sender is the local number for an outgoing last message or when there is no
                // last message, and otherwise the other party's serialized address.
                if (messageRecord != null && messageRecord.isOutgoing()) {
                    sender = PreferenceUtil.getLocalNumber(getContext());
                } else if (messageRecord != null) {
                    sender = messageRecord.getRecipient().getAddress().serialize();
                } else {
                    sender = PreferenceUtil.getLocalNumber(getContext());
                }
                String groupId = "";
                String localGroupNumber = "";
                // The group test matches deleteConversation: a group message record or the group
                // address prefix puts the address in groupId, and otherwise it goes into
                // localGroupNumber.
                if ((messageRecord != null && messageRecord.groupMessage) || address.serialize().startsWith("__textsecure_group__!")) {
                    groupId = address.serialize();
                    localGroupNumber = "";
                } else {
                    localGroupNumber = address.serialize();
                }
                // With no last message, an empty uuid and message type 1 stand in for the missing
                // record's values.
                DeleteCleanMessage deleteCleanMessage = messageRecord!=null ? new DeleteCleanMessage(sender, System.currentTimeMillis(), false, groupId, messageRecord.getMessageUuid(), messageRecord.getMessageType(), localGroupNumber, true, true) :
                                                                              new DeleteCleanMessage(sender, System.currentTimeMillis(), false,  groupId, "", 1, localGroupNumber, true, true);
                deleteMessages.add(deleteCleanMessage);
                reqDeleteMessage.setDeleteMessages(deleteMessages);
                DeleteMessageJob job = new DeleteMessageJob(getContext(), reqDeleteMessage);
                ApplicationContext.getInstance().getJobManager().add(job);

                DatabaseFactory.getThreadDatabase(getActivity()).deleteConversation(threadId, address.serialize());
                MessageNotifier.updateNotification(getActivity());
                return 1;
            }

            @Override
            public void onPostExecute(Integer result) {
                ProgressDialogUtil.dismiss();
                if (result == 2) {
                    ToastUtil.showToast(getContext(), R.string.request_timeout);
                } else if (result == 0) {
                    ToastUtil.showToast(getContext(), R.string.request_failed);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Read by the data loader through the listener's getPendingThreadId.
     */
    public void setPendingThreadId(long pendingThreadId) {
        this.pendingThreadId = pendingThreadId;
    }

    /**
     * 切换列表的可见状态：可见时启动后台轮询，不可见时停止轮询并重新加载。
     */
    public void setListVisible(boolean visible) {
        // Returns without even storing the flag while loadTask is null. Otherwise a visible list
        // starts a new polling thread, and a hidden list stops polling, reloads once and starts
        // observing again.
        EventLog.log("testreceive", "change state ->" + visible + " - " + loadTask);
        if (loadTask == null){
            return;
        }

        listVisible = visible;
        if (visible) {
            startWaitLoop();
        } else {
            stopWaitLoop();
            loadConversations();
        }
    }

    public final void startWaitLoop(){
        // Each call wraps runWaitLoop in a new FutureTask with a null result and starts it on a
        // new Thread.
        loadTask = new FutureTask<>(() -> runWaitLoop(), null);

        new Thread(loadTask).start();
    }

    public final void stopWaitLoop(){
        if (loadTask != null) {
            // cancel(true) interrupts the polling thread's sleep. The loop itself ends only when
            // listVisible is false, which setListVisible sets before calling this.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (dataLoader != null){
            // One final full reload when polling stops, provided a loader exists.
            markListRefreshed();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity is cast to AntHomeActivity, so this fragment assumes that host; the
        // initial flag comes from whether the host has loaded the chat list.
        this.listVisible = ((AntHomeActivity) getActivity()).isChatListLoaded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearAllChatEvent(ClearAllChatEvent event){
        // Delivered on the main thread; rereads the whole list after all chats are cleared.
        markListRefreshed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        themeContext = InflaterProvider.from(AntHomeActivity.instance); // 上下文是底层的Activity
        // The inflater provider and this fragment are both registered with the home activity's
        // lifecycle helper.
        AntHomeActivity.getLifecycleHelper().register(themeContext);
        AntHomeActivity.getLifecycleHelper().register(this);
        return themeContext.getInflater().inflate(R.layout.conversation_list_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Set first, so restartObserver callbacks arriving during teardown return early. The
        // receiver is unregistered through getView() before super.onDestroyView(), while the view
        // still exists.
        observerStopped = true;
        LocalBroadcastManager.getInstance(getView().getContext()).unregisterReceiver(threadChangeReceiver);
        super.onDestroyView();
        if (dataLoader != null) {
            dataLoader.release();
        }
        if (themeContext != null) {
            themeContext.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateChangedEvent(NetworkStateChangedEvent event) {
        if (event.isNetworkAvailable) {
            // A reconnect rebinds every row; losing the network changes nothing here.
            chatListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 换肤事件
     * @param event 换肤事件的载体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeUpdatingEvent(ThemeUpdatingEvent event) {
        themeUpdating = !event.complete; // 换肤未完成时不向adapter发送变化通知

        lastRefreshTime = 0L; // 下次显示时强制刷新列表
    }

    @Override
    public void onFragmentPause() {
        // The loader is paused until onFragmentResume unpauses it, and an open popup menu is
        // dismissed.
        super.onFragmentPause();
        if(dataLoader != null){
            dataLoader.setPaused(true);
        }
        if(popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    @Override
    public void onInitView() {
        // Order matters: views and listeners are wired first, then the adapter is created before
        // the loader so loader callbacks can reach it. lastRefreshTime is reset and EventBus
        // registered before observation starts in loadConversations.
        super.onInitView();
        observerStopped = false;
        recyclerView = (SwipeRecyclerView) getView().findViewById(R.id.recycler_view);
        emptyView = getView().findViewById(R.id.empty);
        emptyHintView = getView().findViewById(R.id.empty_hint);

        // 可以在这里监听会话列表被滑动、删除会话等事件
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager((getActivity())));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A change duration of 0 makes notifyItemChanged updates appear at once with no
        // cross-fade; add, move and remove animations take 150 ms.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setAddDuration(150);
        recyclerView.getItemAnimator().setMoveDuration(150);
        recyclerView.getItemAnimator().setRemoveDuration(150);

        final Bundle args = getArguments();
        if (args != null) {
            archived = args.getBoolean("archive", false);
        }

        locale = ((BaseActionBarActivity) getActivity()).getDynamicLanguage().getCurrentLocale();
        // Every server call in the swipe actions goes through this account manager.
        accountManager = AccountManagerFactory.createAccountManager(getContext());
        IntentFilter intentFilter = new IntentFilter("BROARCAST_ACTION_THREAD_CHANGE");
        threadChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast is acted on only while the fragment is still added.
                if(ConversationListFragment.this.isAdded()){
                    refreshList();
                }
            }
        };
        LocalBroadcastManager.getInstance(getView().getContext()).registerReceiver(threadChangeReceiver, intentFilter);
        // The adapter receives this fragment as its ConversationSource and the themed inflater
        // context.
        chatListAdapter = new ChatListAdapter(getContext(), this, themeContext);
        recyclerView.setAdapter(chatListAdapter);

        createDataLoader();

        lastRefreshTime = 0L;
        // Needed for the @Subscribe handlers for network, theme and clear-all events to be
        // delivered.
        EventBusUtils.register(this);

        loadConversations();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (getActivity() instanceof AntHomeActivity) {
            // listVisible is refreshed from the host only when the host is AntHomeActivity.
            this.listVisible = ((AntHomeActivity) getActivity()).isChatListLoaded();
        }

        AppLogger.log("testreceive", "show list page->" + listVisible + " - " + dataLoader + " - " + FragmentTaskRunner.getInstance().isRunning(this) + " - " + (SystemClock.elapsedRealtime() - lastRefreshTime));
        // Three cases. With no loader, create it, reload and observe. If a task bound to this
        // fragment is running, reload, and observe again only when the list is not visible.
        // Otherwise, 90 s since the last refresh exceeds 60000 ms and forces a full reload, while
        // 20 s only calls update().
        if (dataLoader == null){ // 首次加载，需要刷新
            createDataLoader();
            markListRefreshed();
            loadConversations();
        }
        else if (FragmentTaskRunner.getInstance().isRunning(this)) {
            markListRefreshed();
            if (!this.listVisible){
                loadConversations();
            }
        } else {
            if (SystemClock.elapsedRealtime() - lastRefreshTime > 60000) { // 该列表已经超过60秒没有刷新
                markListRefreshed();
            } else {
                dataLoader.update();
            }
            if (!listVisible) {
                loadConversations(); // 加载新数据
            }
        }
        // The loader is always unpaused last, whichever branch ran, undoing onFragmentPause.
        dataLoader.setPaused(false);
    }

    @Override
    public void refreshAdapter() {
        // A full rebind of every row, if the adapter has been created.
        if (chatListAdapter != null) chatListAdapter.notifyDataSetChanged();
    }


}
