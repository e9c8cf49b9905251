package com.beltadex.ant.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.AtRange;
import com.beltadex.ant.beans.AtRecord;
import com.beltadex.ant.beans.ConversationQuote;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.events.CloseConversationEvent;
import com.beltadex.ant.mms.TempAttachmentManager;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.error.SafetyNumberChangeDialog;
import com.beltadex.ant.ui.group.controllers.GroupMemberViewHelper;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.database.DatabaseFactory;
import app.main.core.database.helper.MentionHelper;
import app.main.core.database.model.GroupRecord;
import com.app.core.util.TraceLog;
import lib.im.app.sms.OutgoingMessage;
import shared.app.core.ui.widget.dialog.AlertDialogBuilder;
import app.shared.core.ui.conversation.controller.CallManager;
import app.shared.core.ui.conversation.controller.DraftState;
import app.shared.core.ui.conversation.controller.MessageController;
import app.main.core.ui.conversation.input.AttachmentList;
import app.shared.core.ui.conversation.input.InputState;
import app.shared.core.ui.conversation.panel.bottom.BottomPanel;
import com.beltadex.ant.view.chat.state.ChatStateManager;
import app.core.main.chat.conversation.state.ConversationMediaState;
import app.main.core.ui.dialog.SendProgressDialog;
import app.main.core.ui.widget.keyboard.InputToggleListener;
import app.main.core.ui.widget.keyboard.KeyboardWatcher;
import app.common.core.util.GroupPermissionUtil;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import gallery.entity.MediaEntity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.messages.SignalServiceMark;

import ui.theme.skin.core.widget.ThemeAware;
import theme.support.core.base.manager.ThemeManager;

public class ConversationFragment extends BaseFragment implements RecipientModifiedListener,
        ThemeAware, SafetyNumberChangeDialog.ChangeCallback {

    public static final String TAG = ConversationFragment.class.getSimpleName();
    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so the
     * class must be loaded on a thread with a Looper.
     */
    public static Handler mainHandler = new Handler();
    public boolean boldPending;
    public BottomPanel bottomPanel;
    public boolean conversationInitializing;
    public boolean isClosing;
    public boolean keyboardVisible;
    public List<MediaEntity> mediaEntities;
    public Runnable hideRunnable;
    public Runnable onPauseTask;
    public StickerRecord pendingSticker;
    public Intent pendingIntent;
    public List<Contact> contacts;
    public ThemeManager themeManager;
    public ConversationViewBinding binding;
    public AttachmentList attachments;
    public KeyboardWatcher keyboardWatcher;
    public SignalServiceAccountManager accountManager;
    public TempAttachmentManager attachmentManager;
    public BroadcastReceiver broadcastReceiver;
    public Future loadFuture;
    public InputState inputState;
    public boolean isTyping;
    public CallManager callManager = new CallManager();
    public ConversationMediaState conversationState = new ConversationMediaState();
    public DraftState draftState = new DraftState();
    public MessageController messageController = new MessageController(this);
    public InputToggleListener keyboardListener = visible -> onInputToggle(visible);
    public HashSet<Disposable> disposables = new HashSet<>();
    /**
     * Records which send is deferred while a mention or bold prompt is handled.
     */
    public SendStatus sendStatus = SendStatus.DEFAULT;
    public MentionHelper atHandler = new MentionHelper(Collections.emptyList());
    public boolean firstLoadDone = false;

    public enum SendStatus{
        DEFAULT,
        SEND_MESSAGE,
        SEND_GALLERY_MEDIAS,
        SEND_STICKER,
        SEND_SHARE,
        SEND_CONTACTOR,
        SEND_AUDIO,
        SEND_FAILED,
        SEND_MULTI_FAILED,
    }

    public final void registerReceivers() {
        // The action strings must match the senders exactly, so keep their spelling as it is.
        final IntentFilter intentFilter = new IntentFilter("ACTION_EXTRA_BEEN_DROP_GROUP");
        intentFilter.addAction("BROARCAST_ACTION_DISSOLVE");
        intentFilter.addAction("BROARCAST_ACTION_IM_TYPING_MESSAGE");
        intentFilter.addAction("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
        intentFilter.addAction("BROARCAST_ACTION_EXIT_GROUP_SUCCES");
        intentFilter.addAction("BROADCAST_ACTION_ONLINE_STATUS_CHANGE");
        intentFilter.addAction("BROARCAST_ACTION_USER_TYPING_MESSAGE");
        intentFilter.addAction("BROADCAST_ACTION_ON_UNREAD_MSG_COUNT_CHANGE");
        intentFilter.addAction("BROADCAST_ACTION_SHOW_ONLINE");
        intentFilter.addAction("ACTION_GROUP_SETTING_CHANGE");
        intentFilter.addAction("BROADCAST_ACTION_HIDE_CONVERSATION");
        intentFilter.addAction("BROARCAST_ACTION_NEW_UPDATE_GROUP_CHATRIGHT");
        // Each call creates a new receiver and stores it in broadcastReceiver.
        broadcastReceiver = new BroadcastReceiver() {
            // Clears the typing flag and refreshes the view; used by the delayed task below.
            private void clearTypingState() {
                getConversationState(ConversationFragment.this).typingFlag.set(false);
                getConversationMonitor(ConversationFragment.this).updateTypingView();
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.log("conversation", "onReceive intent.getAction():" + intent.getAction() + "  "
                        + intent.getStringExtra("ACTION_EXTRA_GROUP_ID") + "  "
                        + intent.getIntExtra("ACTION_EXTRA_BANNED", -1));
                // Every branch below dereferences recipient, so broadcasts that arrive before
                // updateRecipient sets it are ignored.
                if (getConversationState(ConversationFragment.this).recipient == null) {
                    return;
                }

                // The action checks are separate ifs, not else-ifs. Every check is tested, but an
                // intent carries one action, so at most one branch runs.
                if("BROARCAST_ACTION_NEW_UPDATE_GROUP_CHATRIGHT".equals(intent.getAction())) {
                    getConversationMonitor(ConversationFragment.this).bindList();

                    String loginNumber = PreferenceUtil.getLoginAccount(ApplicationContext.getInstance());
                    String groupNumber = getBinding(ConversationFragment.this).getRecord().recipient.getAddress().getNumber();
                    // The toast is shown only while sending is enabled and the user is neither a
                    // manager per the helper nor a manager per GroupPermissionUtil.
                    if (isSendingEnabled(ConversationFragment.this)) {
                        boolean isManager = GroupMemberViewHelper.isCurrentUserManager(groupNumber);

                        if (!isManager && !GroupPermissionUtil.isManagerOf(groupNumber, loginNumber)) {
                            ToastUtil.show(context, R.string.toast_cannot_reply_message);
                        }
                    }
                }

                if ("ACTION_EXTRA_BEEN_DROP_GROUP".equals(intent.getAction())) {
                    String groupId = intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
                    String groupMember = intent.getStringExtra("ACTION_EXTRA_GROUP_MEMBER");
                    if (getConversationState(ConversationFragment.this).recipient.getAddress().getIdentifier().equals(groupId)) {
                        // The screen closes only when the dropped member is the logged-in account.
                        if (PreferenceUtil.getLoginAccount(getBinding(ConversationFragment.this).getRoot().getContext()).equals(groupMember)) {
                            ToastUtil.show(getBinding(ConversationFragment.this).getRoot().getContext(), R.string.toast_you_dropped_group);
                            //当前群聊天已经删除，需要将聊天现实界面kill
                            EventBusUtils.post(new CloseConversationEvent());
                        }
                    }
                }
                //退群和解散群时，关闭当前聊天界面
                if ("BROARCAST_ACTION_EXIT_GROUP_SUCCES".equals(intent.getAction())) {
                    String groupId = intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
                    if (getConversationState(ConversationFragment.this).recipient.getAddress().getIdentifier().equals(groupId)){
                        EventBusUtils.post(new CloseConversationEvent());
                    }
                }
                if ("BROARCAST_ACTION_DISSOLVE".equals(intent.getAction())) {
                    String groupId = intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
                    if (getConversationState(ConversationFragment.this).recipient.getAddress().getIdentifier().equals(groupId)){
                        EventBusUtils.post(new CloseConversationEvent());
                    }
                }
                if ("BROARCAST_ACTION_IM_TYPING_MESSAGE".equals(intent.getAction())) {
                    String senderId = intent.getStringExtra("ACTION_USER_ID");
                    String selfId = getConversationState(ConversationFragment.this).recipient.getAddress().getIdentifier();

                    // ACTION_USER_ID must be present, because it is the target of the equals call.
                    // This branch sets typingActive only and does not refresh the typing view.
                    if (senderId.equals(selfId)) {
                        // A missing extra reads as 0, meaning not typing; any non-zero value means
                        // typing.
                        int i = intent.getIntExtra("ACTION_USER_TYPING", 0);
                        boolean isTyping = i != 0;
                        getConversationState(ConversationFragment.this).typingActive = isTyping;
                    }
                }
                // A settings change applies when either the user id or the sender id matches this
                // recipient.
                if ("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE".equals(intent.getAction()) || "ACTION_GROUP_SETTING_CHANGE".equals(intent.getAction())) {
                    String userId = intent.getStringExtra("ACTION_USER_ID");
                    String sendId = intent.getStringExtra("ACTION_SENDER_ID");
                    String recipientId = getConversationState(ConversationFragment.this).recipient.getAddress().getIdentifier();
                    if (recipientId.equals(userId) || recipientId.equals(sendId)) {
                        getConversationState(ConversationFragment.this).bindRecipient(getBinding(ConversationFragment.this));
                        getConversationMonitor(ConversationFragment.this).bindList();
                        // With recipient data, the tray is reloaded if it exists, and a group
                        // conversation is finished while the composer is active. Without it, text
                        // input is set up again.
                        if (getConversationState(ConversationFragment.this).hasRecipientData()) {
                            if (getAttachmentTray(ConversationFragment.this) != null) {
                                getAttachmentTray(ConversationFragment.this).reload();
                            }
                            if (getConversationState(ConversationFragment.this).recipient.isGroupRecipient() && isMessageComposerActive()) {
                                finishConversation();
                            }
                        } else {
                            initTextInput(ConversationFragment.this);
                        }
                    }
                }
                if ("BROARCAST_ACTION_USER_TYPING_MESSAGE".equals(intent.getAction()) && !getConversationState(ConversationFragment.this).recipient.isBlocked()) {
                    String senderId = intent.getStringExtra("ACTION_USER_ID");
                    String groupId = intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
                    int i = intent.getIntExtra("ACTION_USER_TYPING", 0);
                    // Only one-to-one events, with no group id, update the indicator, and only
                    // when they come from this conversation's recipient.
                    if (TextUtils.isEmpty(groupId)) {
                        if (getConversationState(ConversationFragment.this).recipient.getAddress().getIdentifier().equals(senderId)) {
                            getConversationState(ConversationFragment.this).typingFlag.set(i != 0);
                            getConversationMonitor(ConversationFragment.this).updateTypingView();
                        }
                    }

                    // 6秒后清除正在输入状态
                    Handler handler = new Handler();
                    // Earlier delayed clears are never cancelled, so the indicator is cleared 6000
                    // ms after every broadcast of this action, even one that just set it or came
                    // from a group. LocalBroadcastManager delivers on the main thread, so this
                    // handler posts there.
                    handler.postDelayed(() -> clearTypingState(), 6000L);
                }

                if ("BROADCAST_ACTION_ONLINE_STATUS_CHANGE".equals(intent.getAction())) {
                    LogUtil.log("testuseronlinestate", "receive com.beltadex.ant.broadcast");
                    getConversationMonitor(ConversationFragment.this).refreshOnlineStatus();
                }

                if ("BROADCAST_ACTION_ON_UNREAD_MSG_COUNT_CHANGE".equals(intent.getAction())) {
                    int unreadCount = intent.getIntExtra("ACTION_UNREAD_COUNT", 0);
                    // 1000 shows as "999+", 0 or less (also a missing extra) shows as empty, and
                    // 42 shows as "42".
                    getConversationState(ConversationFragment.this).unreadCount.set(unreadCount > 999 ? "999+" : unreadCount <= 0 ? "" : String.valueOf(unreadCount));
                }

                if ("BROADCAST_ACTION_HIDE_CONVERSATION".equals(intent.getAction())) {
                    String userId = intent.getStringExtra("USER_ID");
                    if (getConversationState(ConversationFragment.this).recipient.getAddress().getIdentifier().equals(userId))
                        EventBusUtils.post(new CloseConversationEvent());
                }

                if ("BROADCAST_ACTION_SHOW_ONLINE".equals(intent.getAction())) {
                    // System users never show online status. The return is safe here because this
                    // is the last branch.
                    if (Constant.isSystemUser(getConversationState(ConversationFragment.this).recipient.getAddress().getIdentifier())) return;
                    String userID = intent.getStringExtra("USER_ID");
                    // TextUtils.equals tolerates a missing USER_ID. Group conversations never show
                    // online status.
                    if (!getConversationState(ConversationFragment.this).recipient.isGroupRecipient() &&
                            TextUtils.equals(getConversationState(ConversationFragment.this).recipient.getAddress().getIdentifier(), userID))
                        getConversationMonitor(ConversationFragment.this).showOnlineStatus();
                }

            }
        };

        // The receiver is local, so only in-process broadcasts arrive. getActivity() must be
        // non-null, so call this only while attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * The listener is moved from the old recipient to the new one, so only the current recipient
     * notifies this fragment. The new recipient must not be null.
     */
    public final void updateRecipient(Recipient recipient) {
        if (conversationState.recipient != null)
            conversationState.recipient.removeListener(this);

        conversationState.recipient = recipient;
        conversationState.recipient.addListener(this);
        conversationState.bindRecipient(binding);
        TraceLog.e("testrecipientupdate", "recipient update->" + conversationState.hasRecipientData());
    }

    public void onMessageSent(long threadId) {
        // Runs only after afterInit has set isTyping and while the fragment is attached.
        if (isTyping && !isDetached()) {
            boldPending = false;
            boolean threadChanged = threadId != conversationState.threadId;
            conversationState.threadId = threadId;

            // When the send moves the conversation to a different thread, the list is detached and
            // this thread becomes the visible one for notifications. The list is re-attached in
            // both cases.
            if (threadChanged) {
                TraceLog.e("testconversationinit", "init.refresh....");
                binding.messageList.detachMessages();
                MessageNotifier.setVisibleThread(threadId);
                ApplicationContext.getInstance().setLastCheckTime(threadId);
            }

            binding.messageList.attachMessages();
            attachmentManager.clearAttachments();
            binding.editorView.setInputEnabled(false,false);

            // With an invalid session, the attachments are cleared and input disabled, but the
            // composer toggles below keep their state.
            if (!PreferenceUtil.isSessionValid(getContext())) return;

            conversationState.albumPreview.set(false);
            conversationState.boldState.set(false);
            conversationState.linkPreview.set(false);
            conversationState.stickerState.set(false);
            conversationState.dialogMode.set(0);
            conversationState.toolListVisible.set(false);
            conversationState.emojiVisible.set(false);
            binding.editorView.getToolListNumber().setActive(false);
            binding.editorView.getToolListBullet().setActive(false);
        }
    }

    public void afterInit() {
        TraceLog.e("testforwardmsg", "afterInit->" + conversationState.forwardMsg);
        Optional<GroupRecord> groupRecord = DatabaseFactory.getInstance(ApplicationContext.getInstance()).getGroup(conversationState.recipient.getAddress().getIdentifier());

        // A group with no stored record or an empty name is loaded first. In that case none of the
        // listener, receiver or list setup below runs here.
        if (conversationState.recipient.isGroupRecipient() &&
                (!groupRecord.isPresent() || TextUtils.isEmpty(groupRecord.get().getGroupName()))) {
            loadConversation();
        } else {
            conversationState.recipient.addListener(this);
            ChatStateManager.getInstance().onConversationOpen(binding.getRoot().getContext(), conversationState.recipient);
            registerReceivers();
            messageController.bindList();
            setupAtMentions();
            initNotifyAndDrafts();
            onAfterInitRefresh();
        }

        // Set on both paths, so onMessageSent works from this point on.
        isTyping = true;
    }

    @SuppressLint("StaticFieldLeak")
    public final void sendMessage(boolean sendNow, int subScriptionId, String body, long expiresIn) {
        List<SignalServiceMark> marks = new ArrayList<>();
        // Without a valid session, marks stay an empty list, so the marks JSON becomes "".
        if (PreferenceUtil.isSessionValid(getContext())) {
            marks = buildSignalServiceMarks();
        }

        // The sender state and the pending flag are set before the permission check below.
        binding.sender.setState(3);
        conversationState.sendPending.set(true);
        AtRecord atRecord = binding.editorView.getEditText().getAtMentionData();


        String messageText = binding.editorView.getEditText().getTextTrimmed();
        final OutgoingMessage message =
                new OutgoingMessage(conversationState.recipient, messageText, 0L, subScriptionId, 4);

        message.setRecipient(conversationState.recipient);

        if (atRecord != null) { //有@数据
            message.setAtRecordJson(new Gson().toJson(atRecord));
        }

        if (marks != null && marks.size() > 0) {
            message.setMarksJson(new Gson().toJson(marks));
        } else {
            message.setMarksJson("");
        }

        // The body argument is stored as the at-range JSON and expiresIn as the timestamp; the
        // text that is sent comes from the editor, not from body.
        message.setAtRangeJson(body);
        message.setTimestamp(expiresIn);

        final String localNumber = PreferenceUtil.getLoginAccount(getContext());
        String groupId = conversationState.recipient.getAddress().getNumber();
        boolean isManager = GroupMemberViewHelper.isCurrentUserManager(groupId);
        if(conversationState.recipient.isGroupRecipient()) {
            // A group send needs the current user to be a manager per GroupMemberViewHelper or the
            // creator per GroupPermissionUtil. Otherwise a toast and an EventMessage carrying the
            // group identifier are posted, and nothing is sent.
            if (!isManager && !GroupPermissionUtil.isCreatorOf(groupId, localNumber)) {
                ToastUtil.show(getContext(), 2131822240);
                EventBusUtils.post(new EventMessage(1071, message.getRecipient().getAddress().getIdentifier()));
                return;
            }

            // Group and one-to-one messages use different send methods. Both run on the io()
            // scheduler and report on the main thread, and this subscription is not added to
            // disposables.
            Flowable.<Long>create(emitter -> sendSignalMessage(message, emitter), BackpressureStrategy.LATEST)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Long>() {});
        }else{
            Flowable.<Long>create(emitter -> sendSignalMessageAsync(message,emitter), BackpressureStrategy.LATEST)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Long>() {});
        }
    }

    /**
     * The marks and the sticker refresh run on the calling thread when this is called. The draft
     * save runs only once the returned Flowable is subscribed, on the newThread() scheduler.
     */
    public Flowable closeAndSaveDraft() {
        final List<SignalServiceMark> finalMarks = buildSignalServiceMarks();
        binding.stickerPacks.refresh();

        return Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> emitter) {
                TraceLog.e("testclose", "before close------------------------------------->");
                // -1 clears the last-check thread while no conversation is open.
                ApplicationContext.getInstance().setLastCheckTime(-1L);

                if (getConversationState(ConversationFragment.this).recipient != null) {
                    Recipient r = getConversationState(ConversationFragment.this).recipient;
                    TraceLog.e("testclose", "before close 1------------------------------------->");
                    r.removeListener(ConversationFragment.this);

                    // A draft is kept for an existing thread, or for a new thread that already has
                    // messages.
                    boolean haveDraft = !getConversationState(ConversationFragment.this).isNewThread || DatabaseFactory.getMessageDatabase(getBinding(ConversationFragment.this).getRoot().getContext()).getThreadCount(getConversationState(ConversationFragment.this).threadId) > 0;

                    List<AtRange> ranges = getBinding(ConversationFragment.this).editorView.getEditText().getAtRangeData();
                    String rangeJson = "";
                    // Null or empty ranges are saved as "".
                    if (!CollectionUtils.isEmpty(ranges)) {
                        rangeJson = new Gson().toJson(ranges);
                    }

                    // A quote is saved only when its type is 1; empty marks are saved as "".
                    ChatStateManager.getInstance().saveDraft(getBinding(ConversationFragment.this).getRoot().getContext(),
                            haveDraft,
                            getConversationState(ConversationFragment.this).recipient,
                            getConversationState(ConversationFragment.this).threadType,
                            getConversationState(ConversationFragment.this).threadId,
                            getBinding(ConversationFragment.this).editorView.getEditText().getTextTrimmed(),
                            rangeJson,
                            getConversationState(ConversationFragment.this).quoteRef.get() != null && getConversationState(ConversationFragment.this).quoteRef.get().getQuoteType() == 1 ? (ConversationQuote) getConversationState(ConversationFragment.this).quoteRef.get() : null,
                            finalMarks != null && finalMarks.size() > 0 ? new Gson().toJson(finalMarks) : "");
                }

                TraceLog.e("testclose", "before close 2------------------------------------->");
                // Subscribers get the value and completion before notifications are cleared,
                // because the clearing runs after onComplete on the same background thread.
                emitter.onNext(0);
                emitter.onComplete();


                ChatStateManager.getInstance().clearNotifications(getBinding(ConversationFragment.this).getRoot().getContext(),
                        getConversationState(ConversationFragment.this).threadId);
            }
        }, BackpressureStrategy.LATEST).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Attach 点开始发送图片视频
     *
     * @param mediaEntities 图片视频路径数据
     */
    public final void sendGalLeryMedias(final List<MediaEntity> mediaEntities, Runnable onSuccess, Runnable onPauseTask) {
        // 底部栏显示的话，先隐藏底部栏
        if (binding.inputLayout.isShowing() && inputState.getSize() == 0) {
            // When the input layout is shown with no input state, the pending panel is cleared and
            // the gif button reset.
            messageController.clearPending();
            binding.gifButton.setSelected(false);
        }

        // tryBoldHandle runs only when tryAtHandle returns false. If either one returns true, the
        // send is deferred: the arguments are kept in fields, with onSuccess kept as hideRunnable,
        // and dispatchSendStatus resumes it later.
        if (atHandler.tryAtHandle(true) ||
                atHandler.tryBoldHandle(true)) {
            sendStatus = SendStatus.SEND_GALLERY_MEDIAS;
            this.mediaEntities = mediaEntities;
            this.hideRunnable = onSuccess;
            this.onPauseTask = onPauseTask;
            dispatchSendStatus();
            return;
        }

        emptyHook();
        binding.messageList.showProgress();
        binding.sender.setEnabled(false);
        binding.attachmentPanel.setEnabled(false);
        // The buttons come back after 1000 ms, and also in onComplete and onError.
        ApplicationContext.getInstance().postDelayedToHandler(this::enableSendButtons,1000);
        //依次发送图片视频数据
        final SendProgressDialog dialog = new SendProgressDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.toast_media_xml));
        // The dialog cannot be dismissed by the user; only the observer closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // Filled by sendMediaEntities; its size is shown in the missing-file dialog.
        final HashSet failedFiles = new HashSet<>();

        final ResultObserver<Integer> observer = new ResultObserver<Integer>() {
            @Override
            public void onNext(Integer current) {
                if (dialog != null) {
                    // Progress is scaled to reach only 90% through onNext: 3 of 10 files gives 3 *
                    // 0.9 / 10 = 0.27. With an empty list this is a float division by zero, which
                    // yields NaN rather than throwing. mediaEntities here is the parameter, not
                    // the field.
                    dialog.setProgress(current * 0.9f / mediaEntities.size());
                }
            }

            @Override
            public void onComplete() {
                getBinding(ConversationFragment.this).sender.setEnabled(true);
                getBinding(ConversationFragment.this).attachmentPanel.setEnabled(true);
                super.onComplete();
                // When the fragment is detached or inactive, the dialog stays open, onSuccess does
                // not run and the observer is not removed.
                if (!ConversationFragment.this.isDetached() && isFragmentActive(ConversationFragment.this)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if(null != onSuccess){
                        onSuccess.run();
                    }
                    getSubscriptions(ConversationFragment.this).remove(this);
                }
            }

            @Override
            public void onError(Throwable e) {
                getBinding(ConversationFragment.this).sender.setEnabled(true);
                getBinding(ConversationFragment.this).attachmentPanel.setEnabled(true);
                super.onError(e);
                e.printStackTrace();
                if (!ConversationFragment.this.isDetached() && isFragmentActive(ConversationFragment.this)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // A "file_not_exist" error shows how many files failed, then runs onPauseTask
                    // once the dialog completes. Other errors show a toast and set the sender
                    // state.
                    if(TextUtils.equals("file_not_exist",e.getMessage())){
                        new AlertDialogBuilder(ConversationFragment.this.getContext())
                                .setMessage(ConversationFragment.this.getContext().getString(R.string.messageavigatorconvogroup_exist, failedFiles.size()))
                                .showAsync()
                                .subscribe(new ResultObserver<Boolean>() {
                            @Override
                            public void onComplete() {
                                if(null != onPauseTask){
                                    onPauseTask.run();
                                }
                            }
                        });
                    }else{
                        ToastUtil.show(ConversationFragment.this.getContext(), R.string.messageavigatorconvittemp_sending_failedplease);
                        getBinding(ConversationFragment.this).sender.setState(2);
                    }
                    getSubscriptions(ConversationFragment.this).remove(this);
                }
            }
        };

        //耗时和循环IO操作，放在后台线程处理
        Flowable.<Integer>create(emitter -> sendMediaEntities(mediaEntities, dialog, failedFiles, emitter), BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // ResultObserver is a Disposable, so it can be tracked here.
        disposables.add(observer);
    }

}
