/*
 * Shows one conversation as a scrolling message list and turns every gesture on it into work
 * elsewhere: replies, menus, deletes, forwards, translation, speech-to-text, downloads and page
 * changes. setupAdapter reads the owner fragment's conversation state, so setOwner,
 * setPagesController, setUiController and setGroupId must run first. It then builds the
 * ConversationDataHandler, the ConversationAdapter and the decoration, starts the first load and
 * registers with EventBus; release undoes these steps. The flags isTouching, isScrolling,
 * touchedSinceScroll, loadingInProgress and menuShowing are shared by the touch dispatcher, the
 * scroll listener and the insert-animation loop. Together they let new rows animate in only when
 * the user is not holding the list and is near its top. Deletes and forwards call
 * dataHandler.setTaskHandling(true) to hold list updates, and a later setTaskHandling(false),
 * scheduled by notifyDeleteFinished or called by resumeUpdates, releases them.
 */
package com.beltadex.ant.ui.chat.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.VerifyIdentityActivity;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.AttachmentId;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.beans.LocationInfo;
import com.beltadex.ant.beans.SpeechBean;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.beans.TGStickerRequest;
import com.beltadex.ant.chat.common.ConversationItem;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.crypto.IdentityKeyParcelable;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.IdentityDatabase;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.events.JoinGroupEvent;
import com.beltadex.ant.events.PreviewChatAlbumEvent;
import com.beltadex.ant.events.ScrollStateChangedEvent;
import com.beltadex.ant.events.SwitchStickerPlayStateEvent;
import com.beltadex.ant.events.SwitchStickerSpeechStateEvent;
import com.beltadex.ant.events.SwitchTranslationStateEvent;
import com.beltadex.ant.jobs.AttachmentDownloadJob;
import com.beltadex.ant.jobs.AttachmentUploadJob;
import com.beltadex.ant.jobs.DelReadMsgJob;
import com.beltadex.ant.jobs.DeleteMessageJob;
import com.beltadex.ant.jobs.GetCloudDiskMessagesJob;
import com.beltadex.ant.jobs.MmsDownloadJob;
import com.beltadex.ant.jobs.UpdateTypeMessageJob;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.network.exception.ApiException;
import com.beltadex.ant.network.exception.CustomException;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.BaseConversationItemLayout;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.multiple_pictures.ImageVideoView;
import com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder;
import com.beltadex.ant.ui.chat.data_handler.ConversationDataHandler;
import com.beltadex.ant.ui.chat.view_controller.ConversationAdapter;
import com.beltadex.ant.ui.chat.view_controller.ConversationRecyclerLayoutManager;
import com.beltadex.ant.ui.chat.ConversationRecyclerViewDecoration;
import com.beltadex.ant.ui.chatfile.PreviewAlbumActivity;
import com.beltadex.ant.ui.chatfile.PreviewDocActivity;
import com.beltadex.ant.ui.group.controllers.GroupMemberViewHelper;
import com.beltadex.ant.ui.map.MapFactory;
import com.beltadex.ant.ui.share.ForwardMessage;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.JoinGroupUtils;
import com.beltadex.ant.util.audio_converter.model.AudioFormat;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import app.shared.core.MessageView;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import app.shared.core.database.model.SmsRecord;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import app.shared.core.groups.GroupResendEntity;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.sticker.data.DataRepository;
import com.beltadex.ant.push.AccountManagerFactory;
import app.ant.core.sms.MessageSender;
import app.shared.core.tasks.ExecutorTask;
import app.shared.core.ui.chat.controllers.AnimationHelper;
import app.shared.core.ui.chat.controllers.MediaListener;
import app.shared.core.ui.chat.controllers.PagesController;
import app.shared.core.ui.chat.controllers.UiController;
import com.beltadex.ant.view.chat.state.ChatStateManager;
import app.shared.core.ui.options.OptionDialog;
import app.lib.core.ui.selection.SelectionEntry;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import app.shared.core.ui.widget.popup.IdentityConfirmDialog;
import app.shared.core.ui.widget.popup.MessageActionPopup;
import app.shared.core.ui.widget.popup.MultiSelectMenu;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import lib.im.app.util.Base64Utils;
import com.beltadex.ant.util.DensityUtil2;
import lib.ant.core.util.DeviceInfoUtil;
import app.common.core.util.GroupPermissionUtil;
import app.shared.core.util.ImageCompressor;
import com.beltadex.ant.util.Logger;
import app.ant.core.util.MessageDeleter;
import com.beltadex.ant.util.PreferenceUtil;
import app.shared.core.util.SaveAttachmentTask;
import com.beltadex.ant.util.ToastUtil;
import com.app.core.util.profile.ProfileSyncer;
import app.shared.core.util.audio.callback.AudioConvertListener;
import app.shared.core.util.concurrent.LifecycleUtil;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.rx.ResultObserver;
import app.ant.core.util.task.ProgressTask;

import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.Flowable;
import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.DelReadMsg;
import org.whispersystems.signalservice.internal.push.DeleteMessage;
import org.whispersystems.signalservice.internal.push.ReqDeleteMessage;
import org.whispersystems.signalservice.internal.push.SpeechResponse;
import org.whispersystems.signalservice.internal.push.Translate;
import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import org.greenrobot.eventbus.Subscribe;

public class ConversationRecyclerView extends RecyclerView {

    /**
     * Log tag for this class. It is passed to LogUtil and Logger calls below, next to several
     * fixed tags that are used only for log lines.
     */
    public final String tag = ConversationRecyclerView.class.getSimpleName();
    /**
     * Group id used by the delete paths to check admin rights and handed to MessageActionPopup. It
     * stays null until setGroupId is called.
     */
    public String groupId;
    public ConversationAdapter adapter;
    public ConversationDataHandler dataHandler;
    /**
     * Created in initView, so it exists from construction on. The adapter and dataHandler exist
     * only after setupAdapter and are swapped for new objects on every reloadConversation.
     */
    public ConversationRecyclerLayoutManager layoutManager;
    /**
     * True while the action popup or the batch menu is open. dispatchTouchEvent then returns true
     * without passing the event on, so the list neither scrolls nor clicks until the dismiss
     * listener clears the flag.
     */
    public boolean menuShowing;
    /**
     * The popup opened last by showActionMenu. dismissPopupIfNeeded closes it once its message no
     * longer exists in the database.
     */
    public MessageActionPopup actionPopup;
    /**
     * Written on every dispatchTouchEvent: true only for ACTION_DOWN, ACTION_MOVE and
     * ACTION_POINTER_DOWN, and false for any other action, including UP and CANCEL.
     */
    public boolean isTouching;
    /**
     * True from startInsertAnimation until the add-animation loop ends in onAddAnimationEnd or
     * cancelPendingLoad clears it. While it is set, scrollToLatest and reloadFromTopIfNeeded do
     * nothing, and canAddAnimation skips its position test.
     */
    public boolean loadingInProgress;
    /**
     * Records a startInsertAnimation call that arrived while an animation was running.
     * onAddAnimationEnd reads it to decide whether to loop, then clears it.
     */
    public boolean pendingRestart;
    /**
     * Background wait started by dispatchTouchEvent. It ends in onTouchReleased, and is cancelled
     * by a newer touch release or by onScrolled while the user is touching or dragging.
     */
    public FutureTask touchTask;

    /**
     * First slide URI of the media message deleted last, or null. notifyDeleteFinished posts it
     * with event code 1034.
     */
    public Uri lastMediaUri;
    public ConversationRecyclerViewDecoration decoration;

    /**
     * Set just before the first load subscribes and cleared in setupConversation. While it is set,
     * the scroll helpers call scheduleInit after positioning the list.
     */
    public boolean initialLoad;
    /**
     * Copy of isTouching taken on each non-idle scroll state change and cleared when the list goes
     * idle. When it is set, canAddAnimation refuses new-row animations unless loading is already
     * in progress.
     */
    public boolean touchedSinceScroll;
    /**
     * True from the end of setupAdapter until release. onScrolled, scrollToLatest,
     * scrollToMention, onTouchReleased and reloadFromTopIfNeeded check it.
     */
    public boolean isAttached;
    public ConfirmDialog dialog;
    /**
     * True from the first non-idle scroll state until idle. It is also polled from the background
     * thread in waitForTouchRelease.
     */
    public boolean isScrolling;
    public int retryCount;
    public AnimationHelper animationHelper;
    public ConversationFragment owner;
    /**
     * Holds only the newest subscription. Each async load assigns its observer here, so release
     * and cancelPendingLoad dispose that one and leave any older subscriptions to finish on their
     * own.
     */
    public DisposableSubscriber disposable;
    public PagesController pagesController;
    public UiController uiController;
    /**
     * These three flags are written while a forward list is built and read by the dialog listeners
     * after the loop. Each forward method resets them at its start.
     */
    public boolean hasUndownAttachments = false;
    public boolean hasMediaAttachment = false;
    public boolean hasResendable = false;

    /**
     * Drives paging and panel hiding from scroll events. Its private fields describe the current
     * gesture and are reset when the list goes idle.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private long lastScrollTime;
        private boolean userDragging;
        // Set when a gesture asked for an earlier page through requestPreviousLoad. The idle
        // handler then forces refreshCurrentData(false).
        private boolean loadTriggered;
        // Previous scroll state. A change from 0 (idle) to 1 (dragging) marks the start of a new
        // user gesture.
        private int lastState;
        // How many rows before a loaded edge a page request starts: 10 while dragging (state 1)
        // and 20 while settling (state 2).
        private int preloadOffset;
        private boolean scrolling;
        private boolean scrollActive;
        // Set when the state becomes 1 (dragging) and cleared at idle. It lets onScrolled treat a
        // drag as a touch even after isTouching has gone false.
        private boolean flingActive;
        private long lastCheckTime;

        // Throttled to one check per 50 ms of elapsed realtime, and only while both isScrolling
        // and the listener's own scrolling flag are set. With preloadOffset 10, requestPreviousLoad() fires once
        // the first visible position is at most 10 past dataHandler.getStartPosition() and dataHandler.getEndIndex() is
        // positive. Otherwise, requestNextLoad() fires when the last visible position minus 1 reaches within 10
        // of dataHandler.getEndPosition(), provided getEndPosition() is below getTotalCount() - 1.
        private void checkLoadMore() {
            if (isScrolling && SystemClock.elapsedRealtime() - lastCheckTime >= 50L && scrolling) {
                lastCheckTime = SystemClock.elapsedRealtime();
                if (layoutManager.findFirstVisibleItemPosition() <= dataHandler.getStartPosition() + preloadOffset && dataHandler.getEndIndex() > 0) {
                    dataHandler.requestPreviousLoad();
                    // Only this branch sets loadTriggered; requestNextLoad does not. So only a
                    // previous-page request forces the refresh when the list returns to idle.
                    loadTriggered = true;
                } else if (layoutManager.findLastVisibleItemPosition() - 1 >= dataHandler.getEndPosition() - preloadOffset && dataHandler.getEndPosition() < dataHandler.getTotalCount() - 1) {
                    dataHandler.requestNextLoad();
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Every state change is broadcast as a ScrollStateChangedEvent before any local
            // handling, so subscribers also see changes made while the list is not attached.
            EventBusUtils.post(new ScrollStateChangedEvent(newState));
            scrollActive = newState != SCROLL_STATE_IDLE;
            scrolling = newState != SCROLL_STATE_IDLE;
            // Back to idle clears all gesture flags. refreshCurrentData(false) is called only when
            // releasePendingRefresh did nothing and either this gesture triggered requestPreviousLoad() or
            // onScrolled has not run for over 30 s (30000 ms).
            if (newState == SCROLL_STATE_IDLE) {
                touchedSinceScroll = false;
                isScrolling = false;
                flingActive = false;
                userDragging = false;
                if (dataHandler != null && !releasePendingRefresh()
                        && (loadTriggered || SystemClock.elapsedRealtime() - lastScrollTime > 30000L)) {
                    dataHandler.refreshCurrentData(false);
                }
            } else {
                // Panels hide when the user is touching, or when no insert animation is running. A
                // scroll driven by the add animation alone, with no touch, leaves them open.
                if (isTouching || !loadingInProgress) {
                    uiController.hidePanels();
                }
                isScrolling = true;
                // Recomputed on each non-idle state. A drag (state 1) with the finger down sets
                // it; when the list goes to settling (state 2) after the finger lifts, isTouching
                // is false and so is this flag.
                touchedSinceScroll = isTouching;
                // isScrolling and scrolling are set above, before checkLoadMore runs, because that
                // method does nothing unless both are true. This is the only place the gesture
                // start is stamped.
                if (lastState == 0 && newState == 1) {
                    loadTriggered = false;
                    lastScrollTime = SystemClock.elapsedRealtime();
                    checkLoadMore();
                }
                if (newState == 1) {
                    preloadOffset = 10;
                    flingActive = true;
                } else {
                    preloadOffset = 20;
                }
            }
            lastState = newState;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs before the isAttached check, so the scroll-to-latest flag is refreshed on every
            // movement, including after release.
            updateLoadFlag();
            // Because this stamp is taken on every scrolled frame, the 30 s test at idle passes
            // only when a gesture produced no movement for that long.
            lastScrollTime = SystemClock.elapsedRealtime();
            if (!isAttached) {
                return;
            }
            // While the user touches or drags, a pending touch-release wait is cancelled and the
            // decoration is switched to its scrolling mode. onTouchReleased switches it back
            // later.
            if (isTouching || flingActive) {
                if (touchTask != null) {
                    touchTask.cancel(true);
                }
                decoration.setScrolling(true, ConversationRecyclerView.this);
            }
            checkLoadMore();
        }
    };
    /**
     * Time of the last URL click that onUrlClick accepted, used to drop clicks that follow within
     * 1500 ms.
     */
    public long lastLinkClickTime = 0L;
    /**
     * Callbacks from the message views, installed on the adapter in setupAdapter. Most of them
     * hide the input panels, then open a page or post an EventBus event.
     */
    public MediaListener itemActionListener = new MediaListener() {
        private void openProfile(String address) {
            pagesController.openProfile(owner, address);
        }

        private void openContact(MediaMmsMessageRecord messageRecord) {
            pagesController.openContact(owner, messageRecord.getSharedContacts().get(0));
        }

        private void openChatState(MessageRecord messageRecord) {
            // Sets the thread's last-seen marker to this message's date. It runs through
            // pagesController.runWhenIdle.
            ChatStateManager.getInstance().setLastSeen(owner.getConversationState().threadId, messageRecord.getDate());
        }

        private void openLocation(LocationInfo locationInfo) {
            MapFactory.getInstance().showLocation(owner.getActivity(), locationInfo);
        }

        @Override
        public void onQuoteClick(ContactShareRecord messageRecord) {
            // A record without a quote is logged and ignored, and one whose quote is marked
            // missing shows a toast. Otherwise the quoted message is looked up by quote id and
            // author and scrolled to.
            if (messageRecord.getQuote() == null) {
                LogUtil.warn(tag, "Received a 'quote clicked' event, but there's no quote...");
                return;
            }
            if (messageRecord.getQuote().isMissing()) {
                LogUtil.error(tag, "Clicked on a quote whose original message we never had.");
                ToastUtil.showToast(getContext(), R.string.ConversationFragment_quoted_message_not_found);
                return;
            }
            scrollToQuotedMessage(messageRecord.getQuote().getQuoteId(), messageRecord.getQuote().getAuthor());
        }

        @Override
        public void onMentionClick(String address) {
            // The thread id is looked up before the checks and handed to openMentionProfile only
            // when both checks pass.
            long threadId = DatabaseFactory.getThreadDatabase(getContext()).getThreadIdFor(owner.getConversationState().recipient);
            if (DatabaseFactory.getRecipientDatabase(getContext()).isBlocked(address)) {
                ToastUtil.showToast(getContext(), R.string.group_member_not_found);
                return;
            }
            // In a group with isForbidAddFriend set, the profile is refused when the address is
            // not a friend and the local number is not found as a member of this group.
            // onRecipientClick and onProfileClick apply the same rule.
            if (owner.getConversationState().recipient.isGroupRecipient()
                    && owner.getConversationState().recipient.isForbidAddFriend()
                    && !DatabaseFactory.getRecipientDatabase(getContext()).isFriend(address)
                    && !DatabaseFactory.getGroupDatabase(getContext()).isMember(owner.getConversationState().recipient.getAddress().getId(), PreferenceUtil.getLocalNumber(getContext()))) {
                ToastUtil.showToast(getContext(), R.string.group_forbid_view_member);
                return;
            }
            pagesController.openMentionProfile(owner, address, threadId);
        }

        @Override
        public void onItemLongClick(MessageRecord messageRecord, BaseConversationViewHolder holder, int x, int y) {
            // A long press reuses onItemClick, so it vibrates, applies the same checks and opens
            // the same action menu.
            onItemClick(messageRecord, holder, x, y);
        }

        @Override
        public void onStickerClick(StickerRecord sticker) {
            // Posted with code 1083 and the pack id as a Long. onUrlClick posts the same code for
            // numeric sticker links.
            EventBusUtils.post(new EventMessage(1083, Long.valueOf(sticker.getPackId())));
        }

        @Override
        public void onMenuRequested(MessageRecord messageRecord, BaseConversationViewHolder holder) {
            uiController.hidePanels();
            // Panels are hidden before showBatchMenu, which opens only for failed messages.
            showBatchMenu(messageRecord, holder);
        }

        @Override
        public void onRecipientClick(Recipient recipient) {
            if (DatabaseFactory.getRecipientDatabase(getContext()).isBlocked(recipient.getAddress().getId())) {
                ToastUtil.showToast(getContext(), R.string.group_member_not_found);
                return;
            }
            if (owner.getConversationState().recipient.isGroupRecipient()
                    && owner.getConversationState().recipient.isForbidAddFriend()
                    && !recipient.isMyFriend(getContext())
                    && !DatabaseFactory.getGroupDatabase(getContext()).isMember(owner.getConversationState().recipient.getAddress().getId(), PreferenceUtil.getLocalNumber(getContext()))) {
                ToastUtil.showToast(getContext(), R.string.group_forbid_view_member);
                return;
            }
            pagesController.openProfile(owner, recipient.getAddress().getId());
        }

        @Override
        public void onChatStateClick(MessageRecord messageRecord) {
            pagesController.runWhenIdle(owner, () -> openChatState(messageRecord));
        }

        @Override
        public void onPlayModeChange(MessageRecord messageRecord) {
            uiController.hidePanels();
            // Call type 0 is used for audio-call records and 1 for video-call records. Any other
            // record only hides the panels.
            if (messageRecord.isAudioCall()) {
                pagesController.startCall(owner, owner.getConversationState().recipient, 0);
            } else if (messageRecord.isVideoCall()) {
                pagesController.startCall(owner, owner.getConversationState().recipient, 1);
            }
        }

        @Override
        public void onDeleteMessage(MessageRecord messageRecord) {
            // Builds a one-entry ReqDeleteMessage whose sender is the local number for outgoing
            // messages and the record's recipient id otherwise. In a group the group id goes into
            // groupId and conversationId stays empty, in a direct chat the reverse, and both are
            // empty when there is no recipient.
            ReqDeleteMessage deleteMessageRequest = new ReqDeleteMessage();
            ArrayList<DeleteMessage> deleteMessages = new ArrayList<>();
            String userId = messageRecord != null
                    ? (messageRecord.isOutgoing() ? PreferenceUtil.getLocalNumber(getContext()) : messageRecord.getRecipient().getAddress().getId()) : "";
            String conversationId;
            String groupId;
            if (owner.getConversationState().recipient != null) {
                if (owner.getConversationState().recipient.isGroupRecipient()) {
                    groupId = owner.getConversationState().recipient.getAddress().getId();
                    conversationId = "";
                } else {
                    conversationId = owner.getConversationState().recipient.getAddress().getId();
                    groupId = "";
                }
            } else {
                groupId = "";
                conversationId = "";
            }
            // The third DeleteMessage argument is false here and in deleteMessagesRemote, but true
            // in deleteMessagesLocal.
            deleteMessages.add(new DeleteMessage(userId, System.currentTimeMillis(), false, groupId, messageRecord.getMessageUuid(), messageRecord.getMessageType(), conversationId, false));
            deleteMessageRequest.setDeleteMessages(deleteMessages);
            ApplicationContext.getInstance().getJobManager().add(new DeleteMessageJob(getContext(), deleteMessageRequest));

            // A second job carries the message uuid, the recipient id as sender and the timestamp
            // as a DelReadMsg.
            DelReadMsg delReadMsg = new DelReadMsg();
            DelReadMsg.ReadMsg readMsg = new DelReadMsg.ReadMsg();
            readMsg.setMsgUUID(messageRecord.getMessageUuid());
            readMsg.setSender(messageRecord.getRecipient().getAddress().getId());
            readMsg.setTimestamp(messageRecord.getTimestamp());
            ArrayList<DelReadMsg.ReadMsg> readMessages = new ArrayList<>();
            readMessages.add(readMsg);
            delReadMsg.setDeleteMessages(readMessages);
            ApplicationContext.getInstance().getJobManager().add(new DelReadMsgJob(getContext(), delReadMsg));
            // The row is removed from the list right away, without waiting for either job.
            dataHandler.removeMessage(messageRecord.getId(), messageRecord.isMms());
        }

        @Override
        public void onItemTap(MessageRecord messageRecord) {
            // Failed or pending messages are not offered for reply.
            if (!messageRecord.isFailed() && !messageRecord.isPending()) {
                replyToMessage(messageRecord);
            }
        }

        @Override
        public void onLocationClick(LocationInfo locationInfo) {
            uiController.hidePanels();
            // hidePanels runs first, and the map is opened in a later handler post.
            ApplicationContext.getInstance().postToHandler(() -> openLocation(locationInfo));
        }

        @Override
        public void onAudioSend(boolean isStart, MessageRecord messageRecord, Slide slide) {
            // The message and slide are passed as one SelectionEntry to adapter.applySelection.
            // isStart is handed through unchanged.
            adapter.applySelection(isStart, true, messageRecord, new SelectionEntry(messageRecord, slide));
        }

        // The block check reads the first phone number of the first contact; a contact without
        // one is not checked.
        @Override
        public void onContactClick(MediaMmsMessageRecord messageRecord) {
            if (!messageRecord.getSharedContacts().get(0).getPhoneNumbers().isEmpty()
                    && DatabaseFactory.getRecipientDatabase(owner.getContext())
                    .isBlocked(messageRecord.getSharedContacts().get(0).getPhoneNumbers().get(0).getNumber())) {
                ToastUtil.showToast(owner.getContext(), R.string.group_member_not_found);
                return;
            }
            uiController.hidePanels();
            // The block check reads the first shared contact only, and openContact opens that same
            // first contact.
            ApplicationContext.getInstance().postToHandler(() -> openContact(messageRecord));
        }

        @Override
        public void onRecipientSelect(Recipient recipient) {
            // Posted with code 1036 and the recipient's address id.
            EventBusUtils.post(new EventMessage(1036, recipient.getAddress().getId()));
        }

        @Override
        public void onDocumentClick(MessageRecord messageRecord, DatabaseAttachment attachment) {
            uiController.hidePanels();
            // The MediaRecord takes the conversation's address, not the sender's, together with
            // the message date and direction.
            MediaDatabase.MediaRecord mediaRecord = new MediaDatabase.MediaRecord(attachment, owner.getConversationState().recipient.getAddress(), messageRecord.getDate(), messageRecord.isOutgoing());
            PreviewDocActivity.launch(getContext(), mediaRecord, false);
        }

        @Override
        public void onAlbumClick(ContactShareRecord messageRecord) {
            uiController.hidePanels();
            Slide slide = messageRecord.getSlideDeck().getFirstSlide();
            // The album preview intent is not started here. It travels in a PreviewChatAlbumEvent,
            // so whoever handles that event launches it. Its extras describe only the first slide.
            Intent intent = new Intent(owner.getActivity(), PreviewAlbumActivity.class);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(slide.getUri(), slide.getContentType());
            intent.putExtra("address", owner.getConversationState().recipient.getAddress());
            intent.putExtra("outgoing", messageRecord.isOutgoing());
            intent.putExtra("date", messageRecord.getTimestamp());
            intent.putExtra("size", slide.asAttachment().getSize());
            intent.putExtra("form_conversation", true);
            intent.putExtra("left_is_recent", false);
            EventBusUtils.post(new PreviewChatAlbumEvent(intent));
        }

        @Override
        public void onProfileClick(String address) {
            if (DatabaseFactory.getRecipientDatabase(getContext()).isBlocked(address)) {
                ToastUtil.showToast(getContext(), R.string.group_member_not_found);
                return;
            }
            if (owner.getConversationState().recipient.isGroupRecipient()
                    && owner.getConversationState().recipient.isForbidAddFriend()
                    && !DatabaseFactory.getRecipientDatabase(getContext()).isFriend(address)
                    && !DatabaseFactory.getGroupDatabase(getContext()).isMember(owner.getConversationState().recipient.getAddress().getId(), PreferenceUtil.getLocalNumber(getContext()))) {
                ToastUtil.showToast(getContext(), R.string.group_forbid_view_member);
                return;
            }
            uiController.hidePanels();
            ApplicationContext.getInstance().postToHandler(() -> openProfile(address));
        }

        @Override
        public void onAttachmentPause(ContactShareRecord messageRecord) {
            Attachment attachment = messageRecord.getSlideDeck().getFirstSlide().asAttachment();
            // An outgoing attachment without a digest is paused through the static
            // AttachmentUploadJob.sPauseAttach, and its MMS row is deleted. Any other attachment
            // is added to the download job's pause list by attachment id.
            if (messageRecord.isOutgoing() && attachment.getDigest() == null) {
                AttachmentUploadJob.sPauseAttach = attachment;
                DatabaseFactory.getMmsDatabase(getContext()).delete(messageRecord.getId());
            } else {
                AttachmentDownloadJob.addPauseAttachment(attachment.getAttachmentId());
            }
        }

        @Override
        public void onMessageRead(MessageRecord messageRecord) {
            // Same effect as a tap in multi-select mode: selection is toggled and the read
            // timestamp is set to now.
            adapter.toggleMessageSelected(messageRecord);
            messageRecord.setReadTimestamp(System.currentTimeMillis());
        }

        @Override
        public void onBottomReached() {
            owner.onBottomReached();
        }

        // When isMmsNotification() is true, the whole message is downloaded. Otherwise the first slide is marked
        // with state 1 before its download job is queued.
        @Override
        public void onMediaDownload(ContactShareRecord messageRecord) {
            if (messageRecord.isMmsNotification()) {
                ApplicationContext.from(getContext().getApplicationContext()).getJobManager()
                        .add(new MmsDownloadJob(getContext().getApplicationContext(), messageRecord.getId(), messageRecord.getThreadId(), false));
            } else {
                Slide slide = messageRecord.getSlideDeck().getFirstSlide();
                DatabaseFactory.getAttachmentDatabase(getContext().getApplicationContext()).setTransferState(
                        messageRecord.getId(), slide.asAttachment(), 1);
                ApplicationContext.from(getContext().getApplicationContext()).getJobManager()
                        .add(new AttachmentDownloadJob(getContext().getApplicationContext(),
                                messageRecord.getId(), slide.asAttachment().getAttachmentId(), true));
            }
        }

        @Override
        public void onUrlClick(String url, MessageRecord messageRecord) {
            // Clicks less than 1500 ms after the last accepted one are dropped. With clicks at 0,
            // 1000 and 1600 ms, the second is dropped and the third passes, since 1600 - 0 >=
            // 1500.
            if (System.currentTimeMillis() - lastLinkClickTime < 1500L) {
                return;
            }
            lastLinkClickTime = System.currentTimeMillis();
            uiController.hidePanels();
            // The text after the last '/' is parsed as a Long pack id. A non-numeric tail throws,
            // is caught, and the URL then falls through to DeviceInfoUtil.openUrl below.
            if (url.startsWith("https://www.stickers.example/sticker/")) {
                int index = url.lastIndexOf("/");
                if (index != -1) {
                    index++;
                    try {
                        String packId = url.substring(index);
                        EventBusUtils.post(new EventMessage(1083, Long.valueOf(packId)));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (url.startsWith("https://t.me/addstickers/")) {
                int index = url.lastIndexOf("/");
                if (index != -1) {
                    index++;
                    try {
                        String packName = url.substring(index);
                        String senderId = messageRecord.isOutgoing() ? PreferenceUtil.getLocalNumber(getContext()) : messageRecord.getIndividualRecipient().getAddress().getId();
                        TGStickerRequest tgStickerRequest = new TGStickerRequest(senderId, packName);
                        EventBusUtils.post(new EventMessage(1084, tgStickerRequest));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (url.startsWith("http://192.168.31.100:88/g/join/")
                    || url.startsWith("http://203.0.113.1:88/g/join/")
                    || url.startsWith("https://g3.groups.example/g/join/")
                    || url.startsWith("https://g.groups.example/g/join/")) {
                String address = url.substring(url.lastIndexOf("/") + 1);
                if (!TextUtils.isEmpty(address)) {
                    EventBusUtils.post(new JoinGroupEvent(address, messageRecord.getRecipient() != null ? messageRecord.getRecipient().getAddress().getId() : null, JoinGroupUtils.Type.LINK));
                } else {
                    ToastUtil.showToast(getContext(), R.string.join_group_link_invalid);
                }
                return;
            }
            // Every URL that matched none of the branches above, or whose sticker parsing failed,
            // is opened as a link.
            DeviceInfoUtil.openUrl(getContext(), url);
        }

        // A record with isFailed() true is ignored when the conversation address passes the isBlocked check, or
        // when isFriendRequest() is true and the author fails the isFriend check. isSelectable() must also be true before the
        // menu opens.
        @Override
        public void onItemClick(MessageRecord messageRecord, BaseConversationViewHolder holder, int x, int y) {
            // The vibration comes before every check, so a press that is later ignored still
            // vibrates.
            DeviceInfoUtil.vibrate(getContext());
            if (messageRecord.isFailed()) {
                if (DatabaseFactory.getRecipientDatabase(getContext()).isBlocked(owner.getConversationState().recipient.getAddress().getId())) {
                    return;
                }
                if (messageRecord.isFriendRequest() && !DatabaseFactory.getRecipientDatabase(getContext()).isFriend(messageRecord.getIndividualRecipient().getAddress().getId())) {
                    return;
                }
            }
            if (!messageRecord.isSelectable()) {
                return;
            }
            showActionMenu(messageRecord, holder, x, y);
        }

        @Override
        public void onTextSelect(String text, MessageRecord messageRecord, BaseConversationViewHolder holder) {
            uiController.hidePanels();
            DeviceInfoUtil.vibrate(getContext());
            // Option 1 treats the selected text as a URL through onUrlClick, debounce included.
            // Option 2 copies the whole display body of the message, not just the selection. Any
            // other option does nothing.
            new OptionDialog(owner.getActivity()).show(text).subscribe(new ResultObserver<Integer>() {
                @Override
                public void onNext(Integer option) {
                    int value = option;
                    if (value != 1) {
                        if (value == 2) {
                            DeviceInfoUtil.copyToClipboard(ConversationRecyclerView.this.getContext(), messageRecord.getDisplayBody().toString());
                            ToastUtil.showToast(ConversationRecyclerView.this.getContext(), R.string.copied_to_clipboard);
                        }
                    } else {
                        onUrlClick(text, messageRecord);
                    }
                }
            });
        }

        @Override
        public void onMessageSeen(MessageRecord messageRecord) {
        }

        @Override
        public void onSpeakEnd(MessageRecord messageRecord) {
        }
    };
    /**
     * Slide under the touch point when an album message opened the action menu. It is reset only
     * for album messages. MessageActionPopup and menu item 20 read it.
     */
    public Slide selectedSlide = null;

    /**
     * All three constructors call initView, so the layout manager, the animation helper and the
     * swipe helper exist before setupAdapter runs.
     */
    public ConversationRecyclerView(Context context) {
        super(context);
        initView();
    }

    public ConversationRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConversationRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Undoes showActionMenu's SwitchStickerPlayStateEvent(false) and lets touches reach the list
     * again.
     */
    private void onActionMenuDismissed() {
        EventBusUtils.post(new SwitchStickerPlayStateEvent(true));
        menuShowing = false;
    }

    private void resetDataLoading() {
        // Reached only through the 100 ms delay in onAddAnimationEnd.
        dataHandler.refreshCurrentData(false);
    }

    /**
     * Decides what follows an add animation. If it was cancelled, or nothing is pending (no
     * pendingRestart and dataHandler.hasUnloadedItems() false), loading is cleared. refreshCurrentData(false) then follows 100 ms
     * later unless releasePendingRefresh already handled a held refresh. If more is pending and
     * the top is still animatable, it loops into insertNewItems. Otherwise loading is cleared and
     * refreshAsync() is called instead.
     */
    private void onAddAnimationEnd(boolean cancelled) {
        LogUtil.error("testanimator2", "end add anim->" + cancelled + " - " + pendingRestart + " - " + dataHandler.hasUnloadedItems() + " - " + canAddAnimation());
        if ((!pendingRestart && !dataHandler.hasUnloadedItems()) || cancelled) {
            loadingInProgress = false;
            if (!releasePendingRefresh()) {
                postDelayed(() -> resetDataLoading(), 100L);
            }
        } else if (canAddAnimation()) {
            insertNewItems();
        } else {
            loadingInProgress = false;
            dataHandler.refreshAsync();
        }
        // Cleared in every branch. A startInsertAnimation call during the next loop pass sets it
        // again.
        pendingRestart = false;
    }

    private void startAddAnimation(int insertedCount) {
        LogUtil.error("testanimator2", "add anim 1->" + insertedCount + " -  - " + canAddAnimation() + " - " + Thread.currentThread());
        // playAddAnimation reports only whether it was cancelled. insertedCount is used here just
        // for the log line.
        animationHelper.playAddAnimation(cancelled -> onAddAnimationEnd(cancelled));
    }

    /**
     * Finishes the first load 500 ms after scheduleInit. It re-adds the scroll listener removed in
     * onNext, refreshes the flag, subscribes to changes, marks the thread read and clears the
     * adapter's pending-load state. Without a recipient it returns at once and initialLoad stays
     * true.
     */
    private void setupConversation() {
        if (owner.getConversationState().recipient == null) {
            return;
        }
        initialLoad = false;
        // The listener was removed while the list was being positioned, so those jumps did not
        // request pages. It only comes back here.
        addOnScrollListener(scrollListener);
        updateLoadFlag();
        dataHandler.subscribeNotifications();
        ChatStateManager.getInstance().markRead(getContext(), owner.getConversationState().threadId);
        adapter.setPendingLoad(false);
        // GetCloudDiskMessagesJob is enqueued only for the conversation whose address is "2", and
        // only while PreferenceUtil.isCloudDiskMessagesSynced is false.
        if (TextUtils.equals("2", owner.getConversationState().recipient.getAddress().getId()) && !PreferenceUtil.isCloudDiskMessagesSynced(getContext())) {
            // Enqueued at most once per call, and only until the preference reports that sync as
            // done.
            ApplicationContext.getInstance().getJobManager().add(new GetCloudDiskMessagesJob(getContext()));
        }
    }

    /**
     * Switches the decoration back with setScrolling(false) only when a menu is showing or the list is fully
     * idle, meaning not scrolling and not touched. onScrolled passes setScrolling(true) for the opposite
     * state.
     */
    private void onTouchReleased() {
        LogUtil.error("testdecorationdraw1", "un touch list 1->" + isScrolling + " - " + isTouching);
        if (isAttached) {
            if (decoration != null && (menuShowing || (!isScrolling && !isTouching))) {
                decoration.setScrolling(false, this);
            }
        }
    }

    /**
     * Runs on a background thread as touchTask. It polls isScrolling every 10 ms until scrolling
     * stops, waits 400 ms more and posts onTouchReleased 200 ms later, so the decoration is reset
     * at least 600 ms after the last scroll.
     */
    private void waitForTouchRelease() {
        while (isScrolling) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
        }
        try {
            Thread.sleep(400L);
        } catch (InterruptedException e) {
        }
        ApplicationContext.getInstance().postDelayedToHandler(() -> onTouchReleased(), 200L);
        touchTask = null;
    }

    private void clearDataPending() {
        // Runs 100 ms after notifyDeleteFinished and releases the update hold taken at the start
        // of a delete or forward.
        dataHandler.setTaskHandling(false);
    }

    /**
     * Converts an absolute position into one relative to the loaded window. For example, with
     * initPos 150 and getLoadedOffset() at 100, the result is 50. TRUE selects the centred scroll in
     * handleInitResult.
     */
    private Pair mapLocatedPage(int position, Pair pair) throws Exception {
        decoration.setThresholdTime((Long) pair.first());
        return new Pair<>(position - dataHandler.getLoadedOffset(), Boolean.TRUE);
    }

    /**
     * A positive first value positions the list after the given record: a record with position = 7 yields
     * 8. Zero or less yields 0, which sends handleInitResult to the top-of-list path. FALSE marks
     * both results as plain item scrolls.
     */
    private Pair mapInitialPage(Pair pair) throws Exception {
        LogUtil.error(tag, "init load start lastseen->" + pair.first());
        if ((Long) pair.first() > 0L) {
            decoration.setLastSeen((Long) pair.first(), (MessageRecord) pair.second());
            return new Pair<>(((MessageRecord) pair.second()).position + 1, Boolean.FALSE);
        }
        decoration.setLastSeen((Long) pair.first(), null);
        return new Pair<>(0, Boolean.FALSE);
    }

    /**
     * Runs on the next frame after onDataSetChanged. It applies the handler's total count with a
     * full notify, closes a popup whose message is gone, then posts releasePendingRefresh.
     */
    private void reloadAfterChange() {
        prepareRefresh();
        decoration.clearHeaderCache();
        decoration.clearMarkerPosition();
        adapter.updateItemCount(dataHandler.getTotalCount(), true);
        dismissPopupIfNeeded();
        ApplicationContext.getInstance().postToHandler(() -> releasePendingRefresh());
    }

    /**
     * Reads the whole file into one array, sized by available() and filled by a single read, and
     * returns it Base64 encoded. A null file, a missing file or an I/O error returns null.
     */
    public static String readFileAsString(File file) {
        if (file == null) {
            return null;
        }
        String result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] data = new byte[fis.available()];
            fis.read(data);
            result = Base64Utils.encodeBytes(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * In a group, the user must be an admin or pass GroupPermissionUtil.isGroupAdmin. Otherwise only a toast
     * is shown. deleteMessagesRemote is used only when delFromRemote is true and the conversation
     * address is not "2"; every other case goes to deleteMessagesLocal.
     */
    private void confirmDelete(Set<MessageRecord> messageRecords, Boolean delFromRemote) throws Exception {
        String userId = PreferenceUtil.getLocalNumber(getContext());
        // isCurrentUserManager is checked first and GroupPermissionUtil.isGroupAdmin second.
        // Either one being true allows the delete; both use the groupId field.
        boolean isAdmin = GroupMemberViewHelper.isCurrentUserManager(groupId);
        if (owner.getConversationState().recipient.isGroupRecipient()) {
            if (!isAdmin && !GroupPermissionUtil.isGroupAdmin(groupId, userId)) {
                ToastUtil.showToast(getContext(), R.string.group_forbid_at_member);
            } else if (delFromRemote && !TextUtils.equals("2", owner.getConversationState().recipient.getAddress().getId())) {
                deleteMessagesRemote(messageRecords);
            } else {
                deleteMessagesLocal(messageRecords);
            }
        } else if (delFromRemote && !TextUtils.equals("2", owner.getConversationState().recipient.getAddress().getId())) {
            deleteMessagesRemote(messageRecords);
        } else {
            deleteMessagesLocal(messageRecords);
        }
    }

    /**
     * Handles a mixed selection. selectionEntries are single attachments removed from messages
     * that stay, and messageRecords are whole messages. In a group only an admin may proceed;
     * otherwise a toast shows and nothing is deleted. Whole messages follow the same remote or
     * local rule as confirmDelete.
     */
    private void dispatchDeleteSelected(Set<SelectionEntry> selectionEntries, Set<MessageRecord> messageRecords, Boolean delFromRemote) throws Exception {
        String userId = PreferenceUtil.getLocalNumber(getContext());
        boolean isAdmin = GroupMemberViewHelper.isCurrentUserManager(groupId);
        if (owner.getConversationState().recipient.isGroupRecipient()) {
            if (!isAdmin && !GroupPermissionUtil.isGroupAdmin(groupId, userId)) {
                ToastUtil.showToast(getContext(), R.string.group_forbid_at_member);
            } else {
                if (selectionEntries != null && selectionEntries.size() > 0) {
                    // Held until notifyDeleteFinished schedules setTaskHandling(false), 100 ms after the
                    // deletion finishes.
                    dataHandler.setTaskHandling(true);
                    ArrayList<UpdateTypeMessage.ScratchableLatexDelete> deleteMessages = new ArrayList<>();
                    // Collects the messages that the selected attachments belong to, so each
                    // message gets one ScratchableLatexDelete however many of its attachments were
                    // chosen.
                    Set<MessageRecord> messageRecordSet = new HashSet<>();
                    for (SelectionEntry selectionEntry : selectionEntries) {
                        messageRecordSet.add(selectionEntry.getRecord());
                    }
                    for (MessageRecord messageRecord : messageRecordSet) {
                        UpdateTypeMessage.ScratchableLatexDelete scratchableLatexDelete = new UpdateTypeMessage.ScratchableLatexDelete();
                        scratchableLatexDelete.setCleanTime(System.currentTimeMillis());
                        // A remote delete sets cleanBoth to false, and any other delete sets it to
                        // true.
                        scratchableLatexDelete.setCleanBoth(!delFromRemote);
                        scratchableLatexDelete.setConvId(owner.getConversationState().recipient.getAddress().getId());
                        scratchableLatexDelete.setMsgTime(messageRecord.getTimestamp());
                        // Group records name the local user as sender, and other records the
                        // recipient's id.
                        if (messageRecord.getRecipient().isGroupRecipient()) {
                            scratchableLatexDelete.setSender(userId);
                        } else {
                            scratchableLatexDelete.setSender(messageRecord.getRecipient().getAddress().getId());
                        }
                        scratchableLatexDelete.setMsgUUID(messageRecord.getMessageUuid());
                        scratchableLatexDelete.setTimestamp(messageRecord.getTimestamp());
                        ArrayList<String> attachmentIds = new ArrayList<>();
                        for (SelectionEntry selectionEntry : selectionEntries) {
                            if (selectionEntry.getRecord().getMessageUuid().equals(messageRecord.getMessageUuid())) {
                                // Entries with a non-empty location are listed in the request.
                                // Entries without one are removed from the local attachment
                                // database only and are not reported.
                                if (!TextUtils.isEmpty(selectionEntry.getSlide().asAttachment().getLocation())) {
                                    attachmentIds.add(selectionEntry.getSlide().asAttachment().getLocation());
                                    continue;
                                }
                                DatabaseFactory.getAttachmentDatabase(getContext()).deleteAttachment(selectionEntry.getSlide().asAttachment().getAttachmentId());
                            }
                        }
                        // A message whose selected attachments all lacked a location adds nothing
                        // to the request.
                        if (attachmentIds.size() > 0) {
                            scratchableLatexDelete.setAttachmentIds(attachmentIds);
                            deleteMessages.add(scratchableLatexDelete);
                            MessageDeleter.deleteAttachments(ApplicationContext.getInstance(), messageRecord.getId(), attachmentIds);
                        }
                    }
                    sendUpdateTypeMessage(deleteMessages);
                    // When whole messages are also being deleted, their delete task calls
                    // notifyDeleteFinished, so it is skipped here.
                    if (messageRecords == null || messageRecords.size() == 0) {
                        notifyDeleteFinished();
                    }
                }
                if (messageRecords != null && messageRecords.size() > 0) {
                    if (delFromRemote && !TextUtils.equals("2", owner.getConversationState().recipient.getAddress().getId())) {
                        deleteMessagesRemote(messageRecords);
                    } else {
                        deleteMessagesLocal(messageRecords);
                    }
                }
            }
        } else {
            if (selectionEntries != null && selectionEntries.size() > 0) {
                dataHandler.setTaskHandling(true);
                // In the conversation with address "2", partial deletes go through MessageSender.revokeAttachments
                // with the attachment locations instead of a ScratchableLatexDelete message.
                if (TextUtils.equals("2", owner.getConversationState().recipient.getAddress().getId())) {
                    Set<MessageRecord> messageRecordSet = new HashSet<>();
                    for (SelectionEntry selectionEntry : selectionEntries) {
                        messageRecordSet.add(selectionEntry.getRecord());
                    }
                    for (MessageRecord messageRecord : messageRecordSet) {
                        ArrayList<String> locations = new ArrayList<>();
                        for (SelectionEntry selectionEntry : selectionEntries) {
                            if (selectionEntry.getRecord().getMessageUuid().equals(messageRecord.getMessageUuid())) {
                                locations.add(selectionEntry.getSlide().asAttachment().getLocation());
                            }
                        }
                        MessageSender.revokeAttachments(getContext(), owner.getConversationState().recipient, messageRecord.getId(), true, "", false, locations);
                    }
                } else {
                    ArrayList<UpdateTypeMessage.ScratchableLatexDelete> deleteMessages = new ArrayList<>();
                    Set<MessageRecord> messageRecordSet = new HashSet<>();
                    for (SelectionEntry selectionEntry : selectionEntries) {
                        messageRecordSet.add(selectionEntry.getRecord());
                    }
                    for (MessageRecord messageRecord : messageRecordSet) {
                        UpdateTypeMessage.ScratchableLatexDelete scratchableLatexDelete = new UpdateTypeMessage.ScratchableLatexDelete();
                        scratchableLatexDelete.setCleanTime(System.currentTimeMillis());
                        scratchableLatexDelete.setCleanBoth(!delFromRemote);
                        // In a direct chat the conversation id joins the local number and the peer
                        // id with ':' — a local number 100 and a peer 200 give "100:200". For the
                        // "1" and "2" addresses the bare id is used and cleanBoth is forced to
                        // true.
                        if (!TextUtils.equals("1", owner.getConversationState().recipient.getAddress().getId())
                                && !TextUtils.equals("2", owner.getConversationState().recipient.getAddress().getId())) {
                            scratchableLatexDelete.setConvId(PreferenceUtil.getLocalNumber(getContext()) + ":" + owner.getConversationState().recipient.getAddress().getId());
                        } else {
                            scratchableLatexDelete.setConvId(owner.getConversationState().recipient.getAddress().getId());
                            scratchableLatexDelete.setCleanBoth(true);
                        }
                        // The sender is the record recipient's id, unless that recipient is "1" or
                        // "2"; then it is the local number.
                        if (!TextUtils.equals("1", messageRecord.getRecipient().getAddress().getId())
                                && !TextUtils.equals("2", messageRecord.getRecipient().getAddress().getId())) {
                            scratchableLatexDelete.setSender(messageRecord.getRecipient().getAddress().getId());
                        } else {
                            scratchableLatexDelete.setSender(PreferenceUtil.getLocalNumber(getContext()));
                        }
                        scratchableLatexDelete.setMsgTime(messageRecord.getTimestamp());
                        scratchableLatexDelete.setMsgUUID(messageRecord.getMessageUuid());
                        scratchableLatexDelete.setTimestamp(messageRecord.getTimestamp());
                        ArrayList<String> attachmentIds = new ArrayList<>();
                        for (SelectionEntry selectionEntry : selectionEntries) {
                            if (selectionEntry.getRecord().getMessageUuid().equals(messageRecord.getMessageUuid())) {
                                if (!TextUtils.isEmpty(selectionEntry.getSlide().asAttachment().getLocation())) {
                                    attachmentIds.add(selectionEntry.getSlide().asAttachment().getLocation());
                                    continue;
                                }
                                DatabaseFactory.getAttachmentDatabase(getContext()).deleteAttachment(selectionEntry.getSlide().asAttachment().getAttachmentId());
                            }
                        }
                        if (attachmentIds.size() > 0) {
                            scratchableLatexDelete.setAttachmentIds(attachmentIds);
                            deleteMessages.add(scratchableLatexDelete);
                            MessageDeleter.deleteAttachments(ApplicationContext.getInstance(), messageRecord.getId(), attachmentIds);
                        }
                    }
                    sendUpdateTypeMessage(deleteMessages);
                }
                if (messageRecords == null || messageRecords.size() == 0) {
                    notifyDeleteFinished();
                }
            }
            if (messageRecords != null && messageRecords.size() > 0) {
                if (delFromRemote && !TextUtils.equals("2", owner.getConversationState().recipient.getAddress().getId())) {
                    deleteMessagesRemote(messageRecords);
                } else {
                    deleteMessagesLocal(messageRecords);
                }
            }
        }
    }

    /**
     * Dismiss handler of the batch menu. It has the same effect as onActionMenuDismissed.
     */
    private void onStickerPlayStateReset() {
        EventBusUtils.post(new SwitchStickerPlayStateEvent(true));
        menuShowing = false;
    }

    /**
     * Batch-menu ids: 1 asks to delete only this message, 2 resends it, 3 resends every message
     * collected by showBatchMenu, and 4 opens the send-failure page. Other ids are ignored.
     */
    private void onMenuAction(MessageRecord messageRecord, List<MessageRecord> selectedMessages, int itemId) {
        if (itemId != 1) {
            if (itemId != 2) {
                if (itemId != 3) {
                    if (itemId == 4) {
                        uiController.hidePanels();
                        pagesController.openSendFailure(owner, messageRecord, owner.getConversationState().recipient);
                    }
                } else {
                    resendMessages(selectedMessages);
                }
            } else {
                resendMessage(messageRecord);
            }
        } else {
            Set<MessageRecord> messageRecords = new HashSet<>();
            messageRecords.add(messageRecord);
            showDeleteConfirm(messageRecords);
        }
    }

    private void reloadFromTopIfNeeded() {
        // Runs 150 ms after scheduleScrollToLatest, so the state may have changed since that call.
        if (!loadingInProgress && isAttached) {
            decoration.clearHeaderCache();
            scrollToLatest();
        }
    }

    private void reloadIfInitialTask() {
        if (initialLoad) {
            scheduleInit();
        }
    }

    /**
     * Jumps straight to the position computed by mapInitialPage, without centring. The 200 ms
     * delay gives the layout time before scheduleInit.
     */
    private void scrollToFirst(int offset) {
        LogUtil.error("testconv", "scroll to first->" + offset);
        scrollToPosition(offset);
        postDelayed(() -> reloadIfInitialTask(), 200L);
    }

    // Brings the item at adapterPosition to the vertical center of the list.
    private void centerOnItem(int adapterPosition, int highlightPosition) {
        // Finds the child for adapterPosition by counting back from the last child's position tag.
        // With 10 children (lastIndex 9) and the last tag at 30, position 27 is child 6. A
        // position past the last tag would give an index beyond lastIndex, so the jump is retried
        // later instead.
        int lastIndex = getChildCount() - 1;
        // With one child or none, nothing is centred; only the highlight and the init check run.
        if (lastIndex > 0) {
            View child = getChildAt(lastIndex);
            if (adapterPosition != ((Integer) child.getTag(R.id.conversation_item_position)).intValue()) {
                int index = lastIndex - (((Integer) child.getTag(R.id.conversation_item_position)).intValue() - adapterPosition);
                if (index > lastIndex) {
                    scrollToPositionDelayed(adapterPosition);
                    return;
                }
                // A position more rows back than there are children gives a negative index, and
                // getChildAt then returns null, so the centring is skipped.
                child = getChildAt(index);
            }
            if (child != null) {
                // Moves the child's centre to the list's centre. With a height of 1000 and a child
                // at top 700 with height 100, the centre is 750, so scrollBy(0, 250) runs.
                scrollBy(0, -(getHeight() / 2 - (child.getTop() + child.getHeight() / 2)));
            }
        }
        // Highlights the original position, not the adapter-adjusted one used for the scroll.
        adapter.pulseHighlightItem(highlightPosition);
        if (initialLoad) {
            scheduleInit();
        }
    }

    private void scrollToPositionNow(int position) {
        stopScroll();
        // Positions below half the current child count are shown from the top without centring.
        // With 12 children, position 5 goes to the top. Larger positions are mapped with adapter.toAdjustedPosition
        // and centred 5 ms later, after the jump has been laid out.
        if (position < getChildCount() / 2) {
            scrollToPosition(0);
            adapter.pulseHighlightItem(position);
            if (initialLoad) {
                scheduleInit();
            }
            return;
        }
        int adapterPosition = adapter.toAdjustedPosition(position);
        scrollToPosition(adapterPosition);
        postDelayed(() -> centerOnItem(adapterPosition, position), 5L);
    }

    /**
     * No action runs when getMmsSmsDatabase(context).hasMessage() is false for this message; only a toast appears.
     * dismissPopupIfNeeded uses the same check to close an open popup.
     */
    private void onMenuItemClick(Context context, MessageRecord messageRecord, Set<MessageRecord> messageRecords, int itemId) {
        if (!DatabaseFactory.getMmsSmsDatabase(context).hasMessage(messageRecord.getMessageUuid())) {
            ToastUtil.showToast(context, R.string.message_not_found);
            return;
        }
        switch (itemId) {
            // Item 1 deletes at once through deleteMessagesLocal, without the confirmation dialog
            // that item 5 shows.
            case 1:
                deleteMessagesLocal(messageRecords);
                break;
            case 2:
                replyToMessage(messageRecord);
                break;
            case 3:
                copySelectedText(messageRecords);
                break;
            case 4:
                saveAttachments((MediaMmsMessageRecord) messageRecord);
                break;
            case 5:
                if (messageRecords.size() == 1 && messageRecord.isOutgoing()) {
                    showDeleteConfirm(messageRecords);
                    break;
                }
                showDeleteConfirm(messageRecords);
                break;
            case 6:
                resendMessage(messageRecord);
                break;
            case 7:
                // The flag is true only in a group with isForbidAddFriend set. forwardSelected
                // then leaves out the at, mark and markdown bodies.
                forwardSelected(messageRecords, owner.getConversationState().recipient.isGroupRecipient() && owner.getConversationState().recipient.isForbidAddFriend());
                break;
            case 8:
                // Starts multi-select with this message already selected and tells the owner. Item
                // 20 does the same with only selectedSlide selected.
                adapter.toggleMessageSelected(messageRecord);
                adapter.updateSelectionMode(true, layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                owner.onSelectionModeStarted();
                break;
            case 9:
                openMessageDetail(messageRecord);
                break;
            case 10:
                // Items 10 and 11 both call setAudioOutput with true first and differ only in the
                // second argument.
                uiController.setAudioOutput(true, true);
                break;
            case 11:
                LogUtil.error("testearphone", "PLAY_LOAD_SPEAK_TYPE 2->" + Thread.currentThread());
                uiController.setAudioOutput(true, false);
                break;
            case 12:
                openMessageFile(messageRecord);
                break;
            case 13:
                addStickerFromMessage(context, messageRecord);
                break;
            case 14:
                addStickerToCollection(messageRecord);
                break;
            case 15:
                // The work sits inside this Executor's execute method, which never runs the
                // Runnable it is given. State 1 is posted first, and dispatchTranslateMessage
                // later posts 3 or 2.
                new ExecutorTask(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        System.out.println("execute");
                        List<Slide> slides = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
                        EventBusUtils.post(new SwitchStickerSpeechStateEvent(1, slides.get(0).asAttachment().getAttachmentId()));
                        dispatchTranslateMessage(messageRecord);
                    }
                }).execute(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("execute run");
                    }
                });
                break;
            case 16:
                // Writes flag 0 and keeps the stored text, so the speech text is hidden but can be
                // shown again without a new request.
                saveTranslationOnly(messageRecord);
                break;
            case 17:
                // Same pattern as item 15, for text translation keyed by message uuid instead of
                // attachment id.
                new ExecutorTask(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        System.out.println("execute");
                        EventBusUtils.post(new SwitchTranslationStateEvent(1, messageRecord.getMessageUuid()));
                        translateMessage(messageRecord);
                    }
                }).execute(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("execute run");
                    }
                });
                break;
            case 18:
                hideTranslation(messageRecord);
                break;
            case 19:
                forwardWithDialog(messageRecords, owner.getConversationState().recipient.isGroupRecipient() && owner.getConversationState().recipient.isForbidAddFriend());
                break;
            case 20:
                adapter.selectAttachment(messageRecord, selectedSlide);
                adapter.updateSelectionMode(true, layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                owner.onSelectionModeStarted();
                break;
            default:
                break;
        }
    }

    /**
     * Builds everything for the conversation in owner's state. An unresolved thread id (-1) is
     * looked up first. Then the data handler, adapter, decoration and touch interceptor are
     * created, the first load is subscribed, and EventBus registration happens last. initPos -1 or
     * less loads the latest page; otherwise the page around that position.
     */
    public void setupAdapter(int initPos) {
        if (owner.getConversationState().threadId == -1L) {
            long threadId = DatabaseFactory.getThreadDatabase(getContext()).getThreadIdFor(owner.getConversationState().recipient);
            owner.getConversationState().threadId = threadId;
            System.out.println("initDatas:" + owner.getConversationState().threadId);
        }
        // Most callbacks from the handler post their list work to the main handler, so they can be
        // sent from a background thread.
        dataHandler = new ConversationDataHandler(owner.getConversationState().threadId, owner.getConversationState().recipient, new ConversationDataHandler.ConversationViewCallback() {
            // Rows are inserted at adapter.getHeaderCount() and the rest rebound. With 20 inserted and getCachedItemCount() at
            // 50, positions 20 to 49 are rebound.
            private void insertPrependedItems(int insertedCount) {
                adapter.updateItemCount(dataHandler.getTotalCount(), false);
                decoration.clearHeaderCache();
                adapter.notifyItemRangeInserted(adapter.getHeaderCount(), insertedCount);
                adapter.notifyItemRangeChanged(insertedCount, adapter.getCachedItemCount() - insertedCount);
            }

            @Override
            public void onMessageListCountChanged(int size) {
                // Forwarded as is. The group path in onNext below also calls setPendingCount.
                uiController.setPendingCount(size);
            }

            // Handled by animateRemoveItem, which applies getTotalCount() as the new size and then notifies at
            // this position.
            @Override
            public void onItemRemoved(int position) {
                animateRemoveItem(position);
            }

            @Override
            public void onTotalCountChanged(int totalSize, boolean notify) {
                LogUtil.debug(tag, "_load onTotalSizeChanged:" + notify + " totalSize:" + totalSize);
                // Both the posted (notify true) and the direct (notify false) paths of
                // applyTotalSize are reached from here.
                applyTotalSize(totalSize, notify);
            }

            @Override
            public ConversationAdapter getAdapter() {
                return adapter;
            }

            @Override
            public void onPrepended(int insertedCount) {
                // Posted so that the inserts are applied on the main thread.
                ApplicationContext.getInstance().postToHandler(() -> insertPrependedItems(insertedCount));
            }

            // Called from the data handler's background thread: the animation and the scroll are
            // stopped on the main thread.
            @Override
            public void onReset() {
                ApplicationContext.getInstance().postToHandler(() -> {
                    animationHelper.cancel();
                    ConversationRecyclerView.this.stopScroll();
                });
            }

            @Override
            public boolean isAtLatest() {
                // The handler treats the list as being at its newest rows exactly when
                // canAddAnimation is true.
                return canAddAnimation();
            }

            @Override
            public Context getContext() {
                return ConversationRecyclerView.this.getContext();
            }

            @Override
            public void onItemChanged(int position) {
                scheduleItemChange(position);
            }

            @Override
            public void onDataSetChanged() {
                scheduleReload();
            }

            @Override
            public void scrollToPosition(int count) {
                // Despite its name, this callback does not scroll and ignores count. It starts, or
                // queues through pendingRestart, the new-row insert animation.
                startInsertAnimation();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRange(start, count);
            }

            @Override
            public void onOffsetChanged(int offset) {
                // A change of loaded offset can change whether the scroll-to-latest flag shows.
                updateLoadFlag();
            }

            @Override
            public void onBeforeUpdate() {
            }
        });

        (adapter = new ConversationAdapter(getContext(), dataHandler, owner.getConversationState().recipient, new ConversationAdapter.ConversationHost() {
            @Override
            public void onCountsChanged(int totalCount, int mediaCount, int imageCount) {
                // A mediaCount of -1 skips the update entirely.
                if (mediaCount != -1) {
                    uiController.updateSelectionCounts(totalCount, mediaCount, imageCount);
                }
            }

            @Override
            public RecyclerView getRecyclerView() {
                return ConversationRecyclerView.this;
            }

            @Override
            public Context getContext() {
                return ConversationRecyclerView.this.getContext();
            }
        })).setMediaListener(itemActionListener);
        setAdapter(adapter);
        // The decoration is told whether this conversation is the "2" address or the "1" address.
        // It is kept in the field so release can remove it.
        addItemDecoration(decoration = new ConversationRecyclerViewDecoration(dataHandler,
                TextUtils.equals("2", owner.getConversationState().recipient.getAddress().getId()), TextUtils.equals("1", owner.getConversationState().recipient.getAddress().getId())));
        addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Pointer position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a move.
            public float downX;
            public float downY;
            public boolean clickConsumed;

            // A tap counts as a click only when the pointer moved less than 1 px on both axes
            // between down and up. Only such a tap inside decoration.getStatusBounds() is intercepted. It shows
            // one of three tips chosen by PreferenceUtil.getConnectionError and the "2" address.
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                int action = e.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_UP) {
                        float moveDis = e.getY() - downY;
                        clickConsumed = Math.abs(e.getX() - downX) < 1.0F && Math.abs(moveDis) < 1.0F;
                        if (clickConsumed && decoration.getStatusBounds() != null
                                && decoration.getStatusBounds().contains(e.getX(), e.getY())) {
                            if (TextUtils.isEmpty(PreferenceUtil.getConnectionError(ConversationRecyclerView.this.getContext()))) {
                                if (TextUtils.equals("2", owner.getConversationState().recipient.getAddress().getId())) {
                                    showTipDialog(ConversationRecyclerView.this.getContext().getResources().getString(R.string.official_account_reply_tip));
                                } else {
                                    showTipDialog(ConversationRecyclerView.this.getContext().getResources().getString(R.string.cloud_disk_tip));
                                }
                            } else {
                                showTipDialog(ConversationRecyclerView.this.getContext().getResources().getString(R.string.official_account_tip));
                            }
                            // true is returned only for a tap on the status area, so that tap does
                            // not reach the list items. Every other event returns false.
                            return clickConsumed;
                        }
                    }
                } else {
                    downX = e.getX();
                    downY = e.getY();
                }
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }
        });
        long loadStart = SystemClock.elapsedRealtime();
        // Set before subscribing so that the positioning done in the observer calls scheduleInit.
        initialLoad = true;
        createLoadObservable(initPos).subscribe(disposable = new ResultObserver<Pair<Integer, Boolean>>() {
            private void scrollToTop() {
                layoutManager.scrollToPosition(0);
                scheduleInit();
            }

            // Sets the adapter to the loaded count and chooses how to place the list: TRUE takes
            // the centred scroll, FALSE with a positive position jumps straight there, and
            // anything else goes to the top after 200 ms. Every path can end in scheduleInit while
            // initialLoad is set.
            public final void handleInitResult(Pair<Integer, Boolean> result) {
                adapter.setItemCountAndRefresh(dataHandler.getTotalCount());
                LogUtil.error("testloadconversation", "load init =" + (SystemClock.elapsedRealtime() - loadStart) + " - " + dataHandler.getTotalCount());
                LogUtil.error(tag, "init load end->" + String.valueOf(result.first()) + " - " + String.valueOf(result.second()));
                if (result.second().booleanValue()) {
                    scrollToPositionDelayed(result.first().intValue());
                } else if (result.first().intValue() > 0) {
                    scrollToItem(result.first().intValue());
                } else {
                    ConversationRecyclerView.this.postDelayed(() -> scrollToTop(), 200L);
                }
            }

            @Override
            public void onNext(Pair<Integer, Boolean> pair) {
                super.onNext(pair);
                // Stays true until setupConversation calls setPendingLoad(false).
                adapter.setPendingLoad(true);
                // Keeps the positioning jumps from requesting pages. setupConversation adds the
                // listener back.
                removeOnScrollListener(scrollListener);
                handleInitResult(pair);
                // For groups, a second load runs after the first. Its result goes to
                // uiController.setPendingCount, and it replaces disposable, so release disposes only this later
                // subscription.
                if (owner.getConversationState().recipient.isGroupRecipient()) {
                    dataHandler.loadMessageListAsync().subscribe(disposable = new ResultObserver<Integer>() {
                        @Override
                        public void onNext(Integer integer) {
                            super.onNext(integer);
                            LogUtil.error("testreadat", "load at =" + integer);
                            uiController.setPendingCount(integer);
                        }
                    });
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // No setupConversation is scheduled on error. The scroll listener is then never
                // added, and changes are subscribed only by the call at the end of setupAdapter.
                initialLoad = false;
                t.printStackTrace();
            }
        });
        // Set straight after subscribing, before any load result arrives.
        isAttached = true;
        adapter.setEventListener(new MessageView.ViewEventListener() {
            @Override
            public void onSharedContactClicked(@NonNull Contact contact, @NonNull View avatarView) {
                pagesController.openContact(owner, contact);
            }

            @Override
            public void onItemClicked(MessageRecord messageRecord) {
                // Taps change anything only in multi-select mode.
                if (adapter.getMultiSelectMode()) {
                    adapter.toggleMessageSelected(messageRecord);
                    messageRecord.setReadTimestamp(System.currentTimeMillis());
                }
            }

            @Override
            public void onQuoteClicked(ContactShareRecord record) {
                if (record.getQuote() == null) {
                    LogUtil.warn(tag, "Received a 'quote clicked' event, but there's no quote...");
                    return;
                }
                if (record.getQuote().isMissing()) {
                    LogUtil.error(tag, "Clicked on a quote whose original message we never had.");
                    ToastUtil.showToast(ConversationRecyclerView.this.getContext(), R.string.ConversationFragment_quoted_message_not_found);
                    return;
                }
                scrollToQuotedMessage(record.getQuote().getQuoteId(), record.getQuote().getAuthor());
            }

            @Override
            public void onIncomingIdentityMismatchClicked(@NonNull Recipient recipient) {
                // Only direct chats may reach this dialog; a group recipient throws
                // AssertionError.
                if (recipient.isGroupRecipient()) {
                    throw new AssertionError("Must be individual");
                }
                new IdentityConfirmDialog(ConversationRecyclerView.this.getContext(),
                        ConversationRecyclerView.this.getContext().getString(R.string.ConversationFragment_safety_number_changed_with_s, recipient.getName()),
                        ConversationRecyclerView.this.getContext().getString(R.string.ConversationFragment_safety_number_changed_message),
                        ConversationRecyclerView.this.getContext().getString(R.string.ConversationFragment_accept_identity)).show(new IdentityConfirmDialog.IdentityConfirmListener() {
                    private Optional loadIdentity(Recipient r) {
                        return DatabaseFactory.getIdentityDatabase(ConversationRecyclerView.this.getContext()).getIdentity(r.getAddress());
                    }

                    // The verify screen opens only when an identity is stored for the recipient.
                    // It receives the address, the identity key and whether the stored status is
                    // VERIFIED.
                    private void openVerifyIdentity(Recipient r, Optional identityRecord) {
                        if (identityRecord.isPresent()) {
                            Intent verifyIdentityIntent = new Intent(ConversationRecyclerView.this.getContext(), VerifyIdentityActivity.class);
                            verifyIdentityIntent.putExtra("address", r.getAddress());
                            verifyIdentityIntent.putExtra("recipient_identity",
                                    new IdentityKeyParcelable(((IdentityDatabase.IdentityRecord) identityRecord.get()).getIdentityKey()));
                            verifyIdentityIntent.putExtra("verified_state",
                                    ((IdentityDatabase.IdentityRecord) identityRecord.get()).getVerifiedStatus() == IdentityDatabase.VerifiedStatus.VERIFIED);
                            ConversationRecyclerView.this.getContext().startActivity(verifyIdentityIntent);
                        }
                    }

                    @Override
                    public void onConfirm() {
                        // LifecycleUtil.run takes the identity lookup and the callback that
                        // receives its result, bound to owner's lifecycle.
                        LifecycleUtil.run(owner.getLifecycle(), () -> loadIdentity(recipient), identityRecord -> openVerifyIdentity(recipient, identityRecord));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // Subscribed methods receive nothing before this line. release unregisters.
        EventBusUtils.register(this);
        adapter.notifyDataSetChanged();
        dataHandler.subscribeNotifications();
    }

    /**
     * Asks the handler for a target position and scrolls there with centring. It does nothing
     * after release.
     */
    public void scrollToMention() {
        if (!isAttached) {
            return;
        }
        dataHandler.scrollToFirstAsync().subscribe(disposable = new ResultObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                super.onNext(integer);
                LogUtil.error("testloadconversation", "scroll to at->" + integer);
                scrollToPositionDelayed(integer);
            }
        });
    }

    /**
     * Emits (position, centre flag) for handleInitResult. An initPos of 0 or more loads the page
     * around it; -1 or less loads the conversation from its last-seen point.
     */
    public final Flowable<Pair<Integer, Boolean>> createLoadObservable(int initPos) {
        if (initPos > -1) {
            return dataHandler.loadAroundPosition(initPos).map(pair -> mapLocatedPage(initPos, pair));
        }
        return dataHandler.loadConversationAsync().map(pair -> mapInitialPage(pair));
    }

    @SuppressLint("StaticFieldLeak")
    public void convertSpeechToText(MessageRecord messageRecord, SpeechBean speechBean) {
        // The attachment id is read up front, so every state event of this request uses the first
        // slide's id.
        AttachmentId attachmentId = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides().get(0).asAttachment().getAttachmentId();
        // The request body is the JSON form of speechBean, with the converted audio already in its
        // content.
        DataRepository.speechToText(new io.reactivex.disposables.CompositeDisposable(), JsonUtil.toJson(speechBean)).addListener(new ListenableFuture.IdentityObserver<SpeechResponse>() {
            @Override
            public void onSuccess(SpeechResponse speechResponse) {
                // A null response posts no state, so the message can stay at state 1.
                if (speechResponse != null) {
                    System.out.println("handleConvertToTextMessage --getText:" + speechResponse.getText() + "getStatus:" + speechResponse.getStatus());
                    if (speechResponse.getStatus().equals("200")) {
                        // Success needs status "200" plus non-empty text that does not contain the
                        // fixed error phrase. Any other response posts state 2.
                        if (!speechResponse.getText().contains("services is unanble") && !TextUtils.isEmpty(speechResponse.getText())) {
                            EventBusUtils.post(new SwitchStickerSpeechStateEvent(3, attachmentId));
                            List<Slide> slides = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
                            // The text is stored with flag 1 on the first slide's attachment row.
                            DatabaseFactory.getAttachmentDatabase(ConversationRecyclerView.this.getContext()).setTranslate(messageRecord.getId(), slides.get(0).asAttachment().getAttachmentId(), 1, speechResponse.getText());
                        } else {
                            EventBusUtils.post(new SwitchStickerSpeechStateEvent(2, attachmentId));
                        }
                    } else {
                        EventBusUtils.post(new SwitchStickerSpeechStateEvent(2, attachmentId));
                    }
                }
            }

            @Override
            public void onFailure(ExecutionException e) {
                EventBusUtils.post(new SwitchStickerSpeechStateEvent(2, attachmentId));
            }
        });
    }

    /**
     * Success is judged as in convertSpeechToText. SmsRecord results go to table getSmsDatabase, all others to
     * table getMmsDatabase.
     */
    @SuppressLint("StaticFieldLeak")
    public void translateAndStore(MessageRecord messageRecord, Translate translate) {
        DataRepository.translate(new io.reactivex.disposables.CompositeDisposable(), translate).addListener(new ListenableFuture.IdentityObserver<SpeechResponse>() {
            @Override
            public void onSuccess(SpeechResponse speechResponse) {
                if (speechResponse != null) {
                    System.out.println("messagesTranslation --getText:" + speechResponse.getText() + "getStatus:" + speechResponse.getStatus());
                    if (speechResponse.getStatus().equals("200")) {
                        if (!speechResponse.getText().contains("services is unanble") && !TextUtils.isEmpty(speechResponse.getText())) {
                            EventBusUtils.post(new SwitchTranslationStateEvent(3, messageRecord.getMessageUuid()));
                            // SMS records and all other records keep their translation in
                            // different tables, both keyed by uuid and timestamp.
                            if (messageRecord instanceof SmsRecord) {
                                DatabaseFactory.getSmsDatabase(ConversationRecyclerView.this.getContext()).setTranslation(messageRecord.getMessageUuid(), messageRecord.getTimestamp(), 1, speechResponse.getText());
                            } else {
                                DatabaseFactory.getMmsDatabase(ConversationRecyclerView.this.getContext()).setTranslation(messageRecord.getMessageUuid(), messageRecord.getTimestamp(), 1, speechResponse.getText());
                            }
                        } else {
                            EventBusUtils.post(new SwitchTranslationStateEvent(2, messageRecord.getMessageUuid()));
                        }
                    } else {
                        EventBusUtils.post(new SwitchTranslationStateEvent(2, messageRecord.getMessageUuid()));
                    }
                }
            }

            @Override
            public void onFailure(ExecutionException e) {
                EventBusUtils.post(new SwitchTranslationStateEvent(2, messageRecord.getMessageUuid()));
            }
        });
    }

    /**
     * Shows one tip at a time; a call while a tip is open is ignored. The cancel label is a single
     * space, and both buttons just close the dialog.
     */
    public final void showTipDialog(String str) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        (dialog = new ConfirmDialog(getContext(), getResources().getString(R.string.tip_dialog_title), str,
                getResources().getString(R.string.forward_messages_confirm), " ")).setCancelable(false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    public final void scheduleItemChange(int position) {
        // Posted so a background caller can notify the adapter safely on the main thread.
        ApplicationContext.getInstance().postToHandler(() -> adapter.notifyItemChanged(position));
    }

    /**
     * While scrolling, only the new size is applied with a full notify, so the scroll position is
     * not disturbed. Otherwise the row is removed and the tail rebound: removing position 3 with
     * getCachedItemCount() at 40 rebinds positions 3 to 39.
     */
    public final void animateRemoveItem(int position) {
        post(new Runnable() {
            @Override
            public void run() {
                prepareRefresh();
                decoration.clearHeaderCache();
                decoration.clearMarkerPosition();
                if (!isScrolling) {
                    adapter.updateItemCount(dataHandler.getTotalCount(), false);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, adapter.getCachedItemCount() - position);
                } else {
                    adapter.updateItemCount(dataHandler.getTotalCount(), true);
                }
                dismissPopupIfNeeded();
                LogUtil.error("testanimator2", "end remove anim->" + ConversationRecyclerView.this.getChildCount());
                // Posted so the flag is recomputed after the removal has been laid out.
                ApplicationContext.getInstance().postToHandler(() -> updateLoadFlag());
            }
        });
    }

    public final void scheduleReload() {
        post(() -> reloadAfterChange());
    }

    /**
     * Allows a new-row animation only when the user is not touching. While loadingInProgress, the
     * touchedSinceScroll and position tests are skipped. Otherwise the first visible row must be 0
     * or 1; with the list scrolled to row 5 and no load running, the result is false.
     */
    public final boolean canAddAnimation() {
        return !isTouching && (!touchedSinceScroll || loadingInProgress)
                && (layoutManager.findFirstVisibleItemPosition() <= 1 || loadingInProgress);
    }

    public final void startInsertAnimation() {
        // A second request during an animation is only remembered; onAddAnimationEnd runs it with
        // another insertNewItems pass.
        if (loadingInProgress) {
            pendingRestart = true;
            return;
        }
        loadingInProgress = true;
        retryCount = 0;
        ApplicationContext.getInstance().postToHandler(() -> insertNewItems());
    }

    public final void notifyItemRange(int positionStart, int itemCount) {
        // Posted to the main handler like the other adapter notifications from the data handler.
        ApplicationContext.getInstance().postToHandler(() -> adapter.postRangeChanged(positionStart, itemCount));
    }

    public final void dismissPopupIfNeeded() {
        // Closes the popup only when its message was deleted from the database meanwhile.
        if (actionPopup != null && actionPopup.isShowing()
                && !DatabaseFactory.getMmsSmsDatabase(getContext()).hasMessage(actionPopup.getMessageRecord().getMessageUuid())) {
            actionPopup.dismiss();
            actionPopup = null;
        }
    }

    /**
     * pagesController shows the dialog and reports whether the user chose remote deletion.
     * confirmDelete then picks the path; errors are only printed.
     */
    @SuppressLint({"StaticFieldLeak", "CheckResult"})
    public final void showDeleteConfirm(Set<MessageRecord> messageRecords) {
        pagesController.confirmDelete(getContext(), owner.getConversationState().recipient, messageRecords).subscribe(
                delFromRemote -> confirmDelete(messageRecords, delFromRemote),
                Throwable::printStackTrace
        );
    }

    @SuppressLint({"StaticFieldLeak", "CheckResult"})
    public final void showDeleteWithAttachments(Set<MessageRecord> messageRecords, Set<SelectionEntry> selectionEntries) {
        // The caller's set is copied, so removing entries below leaves it unchanged.
        Set<SelectionEntry> selectionEntrySet = new HashSet<>();
        selectionEntrySet.addAll(selectionEntries);
        // Drops attachment entries whose whole message is also selected, comparing getId() ids. Such
        // a message is then deleted only once, as a whole.
        if (messageRecords != null && messageRecords.size() > 0 && selectionEntrySet.size() > 0) {
            for (MessageRecord messageRecord : messageRecords) {
                Iterator iterator = selectionEntrySet.iterator();
                while (iterator.hasNext()) {
                    SelectionEntry selectionEntry = (SelectionEntry) iterator.next();
                    if (messageRecord.getId() == selectionEntry.getRecord().getId()) {
                        iterator.remove();
                    }
                }
            }
        }
        pagesController.confirmDeleteSelected(getContext(), owner.getConversationState().recipient, messageRecords, selectionEntrySet).subscribe(
                delFromRemote -> dispatchDeleteSelected(selectionEntrySet, messageRecords, delFromRemote),
                Throwable::printStackTrace
        );
    }

    /**
     * Only records with isFailed() true open this menu. The record is added to the stored selection
     * unless one with the same getTimestamp() is already in it, and the menu shows the resulting count.
     */
    public void showBatchMenu(MessageRecord messageRecord, BaseConversationViewHolder holder) {
        if (messageRecord.isFailed()) {
            menuShowing = true;
            // Starts from the thread's flagged messages. The tapped message is matched against
            // them by timestamp only.
            List<MessageRecord> records = DatabaseFactory.getMmsSmsDatabase(getContext()).getFlaggedMessages(owner.getConversationState().threadId);
            boolean isSelected = false;
            for (MessageRecord record : records) {
                if (record.getTimestamp() == messageRecord.getTimestamp()) {
                    isSelected = true;
                }
            }
            if (!isSelected) {
                records.add(messageRecord);
            }
            MultiSelectMenu multiSelectMenu = new MultiSelectMenu(owner.getActivity(), records.size(),
                    owner.getConversationState().recipient.isGroupRecipient() && !TextUtils.isEmpty(messageRecord.getMessageUuid()));
            multiSelectMenu.setOnDismissListener(() -> onStickerPlayStateReset());
            // The menu keeps this records list, so item 3 resends every collected message, not
            // just the tapped one.
            multiSelectMenu.setListener(itemId -> onMenuAction(messageRecord, records, itemId));
            multiSelectMenu.setAnchor(this, holder.getBubbleView().getLayout(), null);
            multiSelectMenu.show();
            EventBusUtils.post(new SwitchStickerPlayStateEvent(false));
        }
    }

    public void scheduleScrollToLatest() {
        // Needs at least two cached rows; an empty or one-row list does not move.
        if (adapter != null && adapter.getCachedItemCount() > 1) {
            postDelayed(() -> reloadFromTopIfNeeded(), 150L);
        }
    }

    /**
     * A full rebuild: every listener, subscription and view is released, and new handler and
     * adapter objects are made for the latest page.
     */
    public void reloadConversation() {
        release();
        setupAdapter(-1);
    }

    public void resumeUpdates() {
        // Both calls guard against a null handler, so they are harmless before setupAdapter.
        if (dataHandler != null) {
            dataHandler.setTaskHandling(false);
        }
    }

    /**
     * With dataHandler.getLoadedOffset() positive, the data is reloaded through loadRangeAsync(0, 120) before the jump to
     * position 0. Otherwise the jump happens at once. Either way, nothing happens while loading or
     * after release.
     */
    public void scrollToLatest() {
        if (!loadingInProgress && isAttached) {
            stopScroll();
            if (dataHandler.getLoadedOffset() > 0) {
                dataHandler.loadRangeAsync(0, 120).subscribe(disposable = new ResultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean reset) {
                        super.onNext(reset);
                        // true means the loaded window was replaced, so the adapter refreshes
                        // fully. false means rows were added, and only rows from the header count
                        // onward are rebound.
                        if (reset) {
                            adapter.setItemCountAndRefresh(dataHandler.getTotalCount());
                        } else {
                            adapter.updateItemCount(dataHandler.getTotalCount(), false);
                            adapter.notifyRangeFrom(adapter.getHeaderCount());
                        }
                        layoutManager.scrollToPosition(0);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
            } else {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    public final void scrollToItem(int offset) {
        // Posted so the jump happens after any pending layout.
        post(() -> scrollToFirst(offset));
    }

    public final void scrollToPositionDelayed(int position) {
        // The 100 ms delay lets a just-changed count be laid out before scrollToPositionNow
        // measures children.
        postDelayed(() -> scrollToPositionNow(position), 100L);
    }

    public final void sendUpdateTypeMessage(ArrayList<UpdateTypeMessage.ScratchableLatexDelete> deleteMessages) {
        // A null or empty list sends nothing. Otherwise one UpdateTypeMessageJob with update type
        // 21 carries every entry.
        if (deleteMessages != null && deleteMessages.size() > 0) {
            UpdateTypeMessage updateTypeMessage = new UpdateTypeMessage();
            updateTypeMessage.setScratchableLatexDeleteMessages(deleteMessages);
            updateTypeMessage.setUpdateType(21);
            ApplicationContext.getInstance().getJobManager().add(new UpdateTypeMessageJob(getContext(), updateTypeMessage));
        }
    }

    public final void scheduleInit() {
        // Every caller's positioning finishes before this 500 ms delay ends setupConversation.
        postDelayed(() -> setupConversation(), 500L);
    }

    /**
     * When owner.isRecording() is true, the owner handles the tap first and calls back into this method. An
     * open popup or active selection mode (adapter.getMultiSelectMode()) blocks a new popup.
     */
    public final void showActionMenu(MessageRecord messageRecord, BaseConversationViewHolder holder, int eventX, int eventY) {
        // The keyboard is hidden first, even when the menu is then refused.
        owner.hideSoftInput(holder.itemView);
        if (owner.isRecording()) {
            owner.checkAndHandleMessageAction(messageRecord, holder, (record, viewHolder) -> showActionMenu(record, viewHolder, eventX, eventY));
            return;
        }
        if (actionPopup != null && actionPopup.isShowing()) {
            return;
        }
        if (adapter.getMultiSelectMode()) {
            return;
        }
        menuShowing = true;
        // Selections held by the handler are cleared before the popup opens for this one message.
        dataHandler.clearSelections();
        Set<MessageRecord> items = new HashSet<>();
        items.add(messageRecord);
        Context context = getContext();
        if (context == null) {
            return;
        }
        LogUtil.error(tag, "eventX:" + eventX + " eventY:" + eventY);
        // Album hit test: slide views are found by the tag "ImageVideoView_" plus their index, and
        // the first one whose rect holds the touch point becomes selectedSlide. If none does, it
        // stays null.
        if (messageRecord.getDataType() == SlideDeck.DataType.Album) {
            selectedSlide = null;
            SlideDeck deck = ((ContactShareRecord) messageRecord).getSlideDeck();
            if (deck != null) {
                for (int j = 0; j < deck.getSlides().size(); j++) {
                    ImageVideoView targetView = (ImageVideoView) holder.itemView.findViewWithTag("ImageVideoView_" + j);
                    Rect targetRect = new Rect();
                    targetView.getGlobalVisibleRect(targetRect);
                    // eventX and eventY are compared with getGlobalVisibleRect, so they must be
                    // window-global coordinates.
                    if (targetRect.contains(eventX, eventY)) {
                        selectedSlide = targetView.getSlide();
                        LogUtil.error(tag, "eventX:" + eventX + " eventY:" + eventY + " slide:" + selectedSlide);
                        break;
                    }
                }
            }
        }
        (actionPopup = new MessageActionPopup(owner.getActivity(), messageRecord, groupId, holder, selectedSlide))
                .setListener(itemId -> onMenuItemClick(context, messageRecord, items, itemId));
        actionPopup.setOnDismissListener(() -> onActionMenuDismissed());
        actionPopup.setAnchor(this, holder.getBubbleView().getLayout(), null);
        actionPopup.show();
        // Sticker playback is paused while the menu is open; the dismiss listener resumes it.
        EventBusUtils.post(new SwitchStickerPlayStateEvent(false));
    }

    public void pauseUpdates() {
        if (dataHandler != null) {
            dataHandler.setTaskHandling(true);
        }
    }

    // Releases a refresh that was held back while updates were paused.
    public final boolean releasePendingRefresh() {
        // Returns true only when the handler has events held back. Callers then skip their own
        // refresh because lifting the hold already triggers one.
        if (dataHandler.hasPendingEvents()) {
            dataHandler.setTaskHandling(false);
            return true;
        }
        return false;
    }

    public final void applyTotalSize(int totalSize, boolean notify) {
        if (notify) {
            // The notify path posts to the main thread, applies the count with a full notify and
            // clears the header and marker caches only when the size really changed.
            post(new Runnable() {
                @Override
                public void run() {
                    removeCallbacks(this);
                    prepareRefresh();
                    if (totalSize != adapter.getCachedItemCount()) {
                        decoration.clearHeaderCache();
                        decoration.clearMarkerPosition();
                    }
                    adapter.updateItemCount(totalSize, true);
                    dismissPopupIfNeeded();
                }
            });
        } else {
            // The direct path runs on the caller's thread without a full notify, and it clears
            // only the header cache.
            if (totalSize != adapter.getCachedItemCount()) {
                decoration.clearHeaderCache();
            }
            adapter.updateItemCount(totalSize, false);
        }
    }

    /**
     * The inserted count is the handler size minus what the adapter currently shows. For example,
     * with queryTotalCount() at 105 and the adapter at 100, five rows are inserted at position 0 and positions 5
     * to 104 (100 rows) are rebound. A count of 0 inserts nothing but still rebinds every row.
     */
    public final void insertNewItems() {
        int totalSize = dataHandler.queryTotalCount();
        int insertedCount = totalSize - adapter.getCachedItemCount();
        decoration.clearHeaderCache();
        // The adapter size must be updated before the range notifications. Otherwise adapter.getCachedItemCount()
        // in the next lines would still return the old count.
        adapter.updateItemCount(totalSize, false);
        adapter.notifyItemRangeInserted(0, insertedCount);
        adapter.notifyItemRangeChanged(insertedCount, adapter.getCachedItemCount() - insertedCount);
        LogUtil.error("testanimator2", "add anim->" + totalSize + " - " + insertedCount + " - " + canAddAnimation() + " - " + Thread.currentThread());
        // Posted so the range notifications are laid out before the animation starts.
        ApplicationContext.getInstance().postToHandler(() -> startAddAnimation(insertedCount));
    }

    /**
     * The flag is always shown past position 2. Near the top it shows only when dataHandler.getLoadedOffset() is
     * positive.
     */
    public final void updateLoadFlag() {
        boolean showFlag;
        // Rows 0 to 2 count as near the top. There the flag depends only on whether the loaded
        // window starts past offset 0.
        if (layoutManager.findFirstVisibleItemPosition() <= 2) {
            showFlag = dataHandler != null && dataHandler.getLoadedOffset() > 0;
        } else {
            showFlag = true;
        }
        uiController.setScrollToLatestVisible(showFlag);
    }

    public final void addStickerToCollection(MessageRecord messageRecord) {
        // Only messages with a sticker do anything. The progress dialog is dismissed on success
        // and on failure.
        StickerRecord stickerRecord = ((ContactShareRecord) messageRecord).getSticker();
        if (stickerRecord != null) {
            DataRepository.collectSticker(Realm.getDefaultInstance(), new io.reactivex.disposables.CompositeDisposable(), stickerRecord.getId()).addListener(new ListenableFuture.IdentityObserver<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    ProgressDialogUtil.dismiss();
                }

                @Override
                public void onFailure(ExecutionException e) {
                    ProgressDialogUtil.dismiss();
                    CustomException.tipsNetworkFailure(ConversationRecyclerView.this.getContext(), e.getCause());
                }
            });
        }
    }

    /**
     * isAttached is cleared first so callbacks still in flight (onScrolled, scrollToLatest,
     * scrollToMention) bail out. The decoration is removed from the list before decoration.release() is
     * called, and the adapter is emptied with setItemCountAndRefresh(0).
     */
    public void release() {
        isAttached = false;
        EventBusUtils.unregister(this);
        // Disposes only the newest subscription held in disposable.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The handler is released before the decoration, which was created with it, and before the
        // adapter is emptied.
        dataHandler.release();
        removeItemDecoration(decoration);
        decoration.release();
        stopScroll();
        adapter.releaseViews();
        adapter.setItemCountAndRefresh(0);
    }

    public final void replyToMessage(MessageRecord messageRecord) {
        owner.replyToMessage(messageRecord);
    }

    public final void addStickerFromMessage(Context context, MessageRecord messageRecord) {
        StickerRecord stickerRecord = ((ContactShareRecord) messageRecord).getSticker();
        if (stickerRecord != null) {
            DataRepository.addSticker(Realm.getDefaultInstance(), new io.reactivex.disposables.CompositeDisposable(), stickerRecord.getId()).addListener(new ListenableFuture.IdentityObserver<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    ProgressDialogUtil.dismiss();
                }

                @Override
                public void onFailure(ExecutionException e) {
                    ProgressDialogUtil.dismiss();
                    CustomException.tipsNetworkFailure(ConversationRecyclerView.this.getContext(), e.getCause());
                    if (e.getCause() instanceof ApiException) {
                        Logger.info(tag, "ADD_STICKER_TYPE code:" + ((ApiException) e.getCause()).getCode());
                        // Code 100012 adds a limit toast on top of the generic network tip.
                        if (((ApiException) e.getCause()).getCode() == 100012) {
                            ToastUtil.showToast(context, R.string.sticker_add_failed_limit);
                        }
                    }
                }
            });
        }
    }

    /**
     * Used when the recording is longer than 30 s: only its last 30 s are converted. A 75000 ms
     * recording gives convert("00:00:45", "00:01:15").
     */
    public final void dispatchSpeechFile(SpeechBean speechBean, MessageRecord messageRecord, List<Slide> slides, File file) {
        AudioConvertListener audioConvertListener = new AudioConvertListener() {
            @Override
            public void onSuccess(File convertedFile) {
                System.out.println("convertedFile: " + convertedFile.getAbsolutePath() + "length:" + convertedFile.length());
                speechBean.setContent(readFileAsString(convertedFile));
                convertSpeechToText(messageRecord, speechBean);
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
                EventBusUtils.post(new SwitchStickerSpeechStateEvent(2, slides.get(0).asAttachment().getAttachmentId()));
            }
        };
        // Only the last 30 seconds of the recording are converted.
        ProfileSyncer.with(getContext()).setFile(file).setFormat(AudioFormat.WAV).setCallback(audioConvertListener)
                .convert(formatDuration(slides.get(0).asAttachment().getDuration() - 30000L).toString(),
                        formatDuration(slides.get(0).asAttachment().getDuration()).toString());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        LogUtil.error("testtouchlist", "touch list->" + e.getAction());
        // DOWN, MOVE and POINTER_DOWN count as touching. Any other action ends the touch and
        // starts a new touch-release wait in the background, replacing any wait still running.
        int action = e.getAction();
        boolean touching = action == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE
                || e.getAction() == MotionEvent.ACTION_POINTER_DOWN;
        isTouching = touching;
        // While a menu is showing, a new wait starts on every event, including DOWN and MOVE.
        if (!touching || menuShowing) {
            if (touchTask != null && !touchTask.isCancelled() && !touchTask.isDone()) {
                touchTask.cancel(true);
            }
            ApplicationContext.getInstance().executeBackground(touchTask = new FutureTask<>(() -> waitForTouchRelease(), null));
        }
        // With a menu open, true is returned and the list never sees the event.
        return menuShowing || super.dispatchTouchEvent(e);
    }

    /**
     * Formats milliseconds as HH:MM:SS. For example 3725000 gives "01:02:05": 1 hour, 62 - 60 = 2
     * minutes, 3725 - 3720 = 5 seconds.
     */
    public final CharSequence formatDuration(long time) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    public void restoreScrollPosition() {
        // Nothing happens when the decoration has no last header key. A negative result from the
        // lookup is ignored as well.
        if (!TextUtils.isEmpty(decoration.getLastHeaderKey())) {
            dataHandler.findLastSeenAsync(decoration.getLastHeaderKey()).subscribe(disposable = new ResultObserver<Integer>() {
                @Override
                public void onNext(Integer integer) {
                    super.onNext(integer);
                    if (integer.intValue() >= 0) {
                        scrollToItem(integer);
                    }
                }
            });
        }
    }

    public void scrollToQuotedMessage(long id, Address author) {
        dataHandler.getRecordForAddressAsync(id, author).subscribe(disposable = new ResultObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                super.onNext(integer);
                // A negative result means the quoted message is no longer loaded, so a toast shows
                // instead of a scroll.
                if (integer.intValue() < 0) {
                    LogUtil.warn(tag, "Tried to navigate to quoted message, but it was deleted.");
                    ToastUtil.showToast(ConversationRecyclerView.this.getContext(), R.string.ConversationFragment_quoted_message_no_longer_available);
                } else {
                    scrollToPositionDelayed(integer);
                }
            }
        });
    }

    public final void notifyDeleteFinished() {
        // Code 1032 is the same event onHideMoreActionEvent handles, so finishing a delete also
        // leaves multi-select mode.
        EventBusUtils.post(new EventMessage(1032));
        if (lastMediaUri != null) {
            EventBusUtils.post(new EventMessage(1034, lastMediaUri));
        }
        postDelayed(() -> clearDataPending(), 100L);
    }

    public final void saveTranslationOnly(MessageRecord messageRecord) {
        // Writes flag 0 together with the first slide's existing translation text.
        List<Slide> slides = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
        DatabaseFactory.getAttachmentDatabase(getContext()).setTranslate(messageRecord.getId(), slides.get(0).asAttachment().getAttachmentId(), 0, slides.get(0).asAttachment().getTranslate());
        adapter.notifyDataSetChanged();
    }

    public final void dispatchTranslateMessage(MessageRecord messageRecord) {
        ContactShareRecord mmsRecord = (ContactShareRecord) messageRecord;
        // When a transcript is already stored on the first slide, it is shown again with flag 1
        // and state 3, with no conversion or request.
        if (!TextUtils.isEmpty(mmsRecord.getSlideDeck().getSlides().get(0).getTranslate())) {
            List<Slide> slides = mmsRecord.getSlideDeck().getSlides();
            DatabaseFactory.getAttachmentDatabase(getContext()).setTranslate(messageRecord.getId(), slides.get(0).asAttachment().getAttachmentId(), 1, slides.get(0).asAttachment().getTranslate());
            EventBusUtils.post(new SwitchStickerSpeechStateEvent(3, slides.get(0).asAttachment().getAttachmentId()));
            return;
        }
        try {
            List<Slide> slides = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
            if (!CollectionUtils.isEmpty(slides)) {
                // The first slide is copied to a file, under its own file name when it has one.
                File file = slides.get(0).asAttachment().getFileName() != null
                        ? ImageCompressor.copyToFile(getContext(), slides.get(0).getUri(), slides.get(0).asAttachment().getFileName())
                        : ImageCompressor.copyToFile(getContext(), slides.get(0).getUri());
                SpeechBean speechBean = new SpeechBean();
                speechBean.setHertz("44100");
                String language = PreferenceUtil.getLanguage(ApplicationContext.getInstance().getBaseContext());
                // The stored value "zz" defers to the app locale's tag. "en-GB" maps to "en-US",
                // "zh-Hant-TW" to "zh-TW", "zh-Hans-CN" to "zh", and any other tag, such as "fr",
                // also to "zh". An explicit setting maps the same way.
                if (language.equals("zz")) {
                    String appLanguage = ActivityLifecycleHelper.getLocale(ApplicationContext.getInstance()).toLanguageTag();
                    if (appLanguage.startsWith("en")) {
                        speechBean.setLanuage("en-US");
                    } else if (appLanguage.toLowerCase().startsWith("zh")
                            && (appLanguage.toLowerCase().contains("tw") || appLanguage.toLowerCase().contains("hk"))) {
                        speechBean.setLanuage("zh-TW");
                    } else {
                        speechBean.setLanuage("zh");
                    }
                } else if (language.startsWith("en")) {
                    speechBean.setLanuage("en-US");
                } else if (language.toLowerCase().startsWith("zh")
                        && (language.toLowerCase().contains("tw") || language.toLowerCase().contains("hk"))) {
                    speechBean.setLanuage("zh-TW");
                } else {
                    speechBean.setLanuage("zh");
                }
                AudioConvertListener audioConvertListener = new AudioConvertListener() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        // Recordings longer than 30000 ms go through dispatchSpeechFile, which
                        // converts again to keep only the last 30 s. Shorter ones are sent whole.
                        if (slides.get(0).asAttachment().getDuration() > 30000L) {
                            dispatchSpeechFile(speechBean, messageRecord, slides, convertedFile);
                        } else {
                            speechBean.setContent(readFileAsString(convertedFile));
                            convertSpeechToText(messageRecord, speechBean);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        error.printStackTrace();
                        EventBusUtils.post(new SwitchStickerSpeechStateEvent(2, slides.get(0).asAttachment().getAttachmentId()));
                    }
                };
                // The first conversion covers the whole file, with no time range.
                ProfileSyncer.with(getContext()).setFile(file).setFormat(AudioFormat.WAV).setCallback(audioConvertListener).convert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages are copied in ascending getDate() order, one per line. Empty bodies are skipped, so
     * bodies "a", "" and "b" give "a\nb". The clipboard is left untouched when nothing remains.
     */
    public final void copySelectedText(Set<MessageRecord> messageRecords) {
        List<MessageRecord> records = new LinkedList<>(messageRecords);
        Collections.sort(records, new Comparator<MessageRecord>() {
            @Override
            public int compare(MessageRecord beforeRecord, MessageRecord afterRecord) {
                if (beforeRecord.getDate() < afterRecord.getDate()) {
                    return -1;
                }
                if (beforeRecord.getDate() == afterRecord.getDate()) {
                    return 0;
                }
                return 1;
            }
        });
        StringBuilder stringBuilder = new StringBuilder();
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        for (MessageRecord record : records) {
            String body = record.getDisplayBody().toString();
            if (!TextUtils.isEmpty(body)) {
                stringBuilder.append(body);
                stringBuilder.append('\n');
            }
        }
        // Removes only the trailing newline, so bodies that end in a newline keep their own.
        if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == '\n') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        String copyText = stringBuilder.toString();
        if (!TextUtils.isEmpty(copyText)) {
            clipboardManager.setText(copyText);
        }
    }

    /**
     * The whole batch runs on the thread pool. Attachments are removed by their locations, then
     * each record is deleted from its table: the isMms() branch uses getMmsDatabase(), the other uses getSmsDatabase(). One
     * DeleteMessageJob is queued for all records. notifyDeleteFinished runs afterwards even when
     * nothing matched.
     */
    @SuppressLint("StaticFieldLeak")
    public final void deleteMessagesRemote(Set<MessageRecord> messageRecords) {
        new ProgressTask<MessageRecord, Void, Void>(getContext(), R.string.ConversationFragment_deleting, R.string.ConversationFragment_deleting_messages) {
            @Override
            public Void doInBackground(MessageRecord... records) {
                ReqDeleteMessage deleteMessageRequest = new ReqDeleteMessage();
                ArrayList<DeleteMessage> deleteMessages = new ArrayList<>();
                // Paired with the setTaskHandling(false) that notifyDeleteFinished schedules 100 ms after the
                // task ends.
                dataHandler.setTaskHandling(true);
                String conversationId = "";
                String groupId = "";
                for (MessageRecord messageRecord : records) {
                    // Reset per record, so after the loop it holds the first slide URI of the last
                    // record that has slides in the isMms() branch, or null.
                    lastMediaUri = null;
                    if (messageRecord instanceof ContactShareRecord) {
                        List<Slide> slideList = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
                        List<String> locations = new ArrayList<>();
                        for (Slide slide : slideList) {
                            locations.add(slide.asAttachment().getLocation());
                        }
                        if (locations.size() > 0) {
                            MessageDeleter.deleteAttachments(getContext(), messageRecord.getId(), locations);
                        }
                    }
                    boolean isLastMessage;
                    if (messageRecord.isMms()) {
                        List<Slide> slides = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
                        if (!CollectionUtils.isEmpty(slides)) {
                            lastMediaUri = slides.get(0).getUri();
                        }
                        isLastMessage = DatabaseFactory.getMmsDatabase(getContext()).delete(messageRecord.getId());
                    } else {
                        isLastMessage = DatabaseFactory.getSmsDatabase(getContext()).delete(messageRecord.getId());
                    }
                    // The recipient's id is written on each pass and is the same every time.
                    if (owner.getConversationState().recipient != null) {
                        if (owner.getConversationState().recipient.isGroupRecipient()) {
                            groupId = owner.getConversationState().recipient.getAddress().getId();
                        } else {
                            conversationId = owner.getConversationState().recipient.getAddress().getId();
                        }
                    }
                    DeleteMessage deleteMessage = new DeleteMessage(messageRecord.isOutgoing() ? PreferenceUtil.getLocalNumber(getContext()) : messageRecord.getRecipient().getAddress().getId(),
                            System.currentTimeMillis(), false, groupId, messageRecord.getMessageUuid(), messageRecord.getMessageType(), conversationId, false);
                    deleteMessages.add(deleteMessage);
                    // When a deleted row was the thread's last, both the handler and the owner
                    // state fall back to thread id -1. The next setupAdapter then looks the thread
                    // up again.
                    if (isLastMessage) {
                        dataHandler.setThreadId(-1L);
                        owner.getConversationState().threadId = -1L;
                    }
                }
                deleteMessageRequest.setDeleteMessages(deleteMessages);
                ApplicationContext.getInstance().getJobManager().add(new DeleteMessageJob(getContext(), deleteMessageRequest));
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                notifyDeleteFinished();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageRecords.toArray(new MessageRecord[messageRecords.size()]));
    }

    /**
     * Every record is checked before any network call. In a group, a non-admin who selects any
     * message not sent by themselves (isOutgoing() false) sees a toast for each such record. The whole
     * batch is then abandoned and nothing is deleted.
     */
    @SuppressLint("StaticFieldLeak")
    public final void deleteMessagesLocal(Set<MessageRecord> messageRecords) {
        List<String> ids = new ArrayList<>();
        ReqDeleteMessage deleteMessageRequest = new ReqDeleteMessage();
        ArrayList<DeleteMessage> deleteMessages = new ArrayList<>();
        // This admin check uses the serialized recipient address, while the other delete paths use
        // the groupId field.
        boolean isAdmin = owner.getConversationState().recipient.isGroupRecipient() && GroupMemberViewHelper.isCurrentUserManager(owner.getConversationState().recipient.getAddress().serialize());
        boolean isAllOutgoing = true;
        for (MessageRecord messageRecord : messageRecords) {
            // A non-admin group member may delete only their own outgoing messages here. Each
            // other message adds a toast and marks the whole batch as abandoned.
            if (owner.getConversationState().recipient.isGroupRecipient() && !messageRecord.isOutgoing() && !isAdmin) {
                ToastUtil.showToast(getContext(), R.string.delete_for_everyone_not_admin);
                Logger.info(tag, "message is not out going");
                isAllOutgoing = false;
                continue;
            }
            Logger.info(tag, "handleDeleteWithReciverMessages msgUUid:" + messageRecord.getMessageUuid());
            ids.add(messageRecord.getMessageUuid());
            String sender = messageRecord.isOutgoing() ? PreferenceUtil.getLocalNumber(getContext()) : messageRecord.getRecipient().getAddress().getId();
            String groupId = owner.getConversationState().recipient.getAddress().getId();
            String conversationId;
            // In a group the group's id goes into groupId and conversationId is empty. Any other
            // address goes into conversationId and groupId is empty.
            if (!owner.getConversationState().recipient.isGroupRecipient()) {
                conversationId = owner.getConversationState().recipient.getAddress().getId();
                groupId = "";
            } else {
                conversationId = "";
            }
            // The third DeleteMessage argument is true here, unlike the other delete paths.
            deleteMessages.add(new DeleteMessage(sender, System.currentTimeMillis(), true, groupId, messageRecord.getMessageUuid(), messageRecord.getMessageType(), conversationId, false));
        }
        deleteMessageRequest.setDeleteMessages(deleteMessages);
        // The request is built first, but nothing is sent unless every message passed the check.
        if (!isAllOutgoing) {
            Logger.info(tag, "is not all out going back");
            return;
        }
        Logger.info(tag, "handleDeleteWithReciverMessages messageRecords:" + messageRecords);
        new ProgressTask<MessageRecord, Void, Boolean>(getContext(), R.string.ConversationFragment_deleting_for_everyone, R.string.ConversationFragment_deleting_messages_for_everyone) {
            public String errorText = "";

            @Override
            public Boolean doInBackground(MessageRecord... records) {
                try {
                    SignalServiceAccountManager signalServiceAccountManager = AccountManagerFactory.createAccountManager(getContext());
                    // For the "2" address the messages are revoked with a direct server call that
                    // can throw. Other conversations only queue a DeleteMessageJob.
                    if (TextUtils.equals("2", owner.getConversationState().recipient.getAddress().getId())) {
                        signalServiceAccountManager.revokeOneMessageInCloudDisk(owner.getConversationState().recipient.getAddress().getId(), ids);
                    } else {
                        ApplicationContext.getInstance().getJobManager().add(new DeleteMessageJob(getContext(), deleteMessageRequest));
                    }
                } catch (ServiceErrorException ex) {
                    // A server error puts its message into the toast text, a timeout uses the
                    // timeout text, and any other I/O error leaves errorText empty, so the generic
                    // failure toast shows.
                    errorText = String.format(getContext().getString(R.string.server_error_s), ex.getMessage());
                    return Boolean.FALSE;
                } catch (TimeOutException e) {
                    errorText = getContext().getString(R.string.request_timeout);
                    return Boolean.FALSE;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    return Boolean.FALSE;
                }
                // The hold is taken only once the network step has passed. notifyDeleteFinished
                // still schedules setTaskHandling(false) after a failure.
                dataHandler.setTaskHandling(true);
                for (MessageRecord messageRecord : records) {
                    lastMediaUri = null;
                    if (messageRecord instanceof ContactShareRecord) {
                        List<Slide> slideList = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
                        List<String> locations = new ArrayList<>();
                        for (Slide slide : slideList) {
                            locations.add(slide.asAttachment().getLocation());
                        }
                        if (locations.size() > 0) {
                            MessageDeleter.deleteAttachments(getContext(), messageRecord.getId(), locations);
                        }
                    }
                    boolean isLastMessage;
                    if (messageRecord.isMms()) {
                        List<Slide> slides = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
                        try {
                            if (!CollectionUtils.isEmpty(slides)) {
                                lastMediaUri = slides.get(0).getUri();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isLastMessage = DatabaseFactory.getMmsDatabase(getContext()).delete(messageRecord.getId());
                    } else {
                        isLastMessage = DatabaseFactory.getSmsDatabase(getContext()).delete(messageRecord.getId());
                    }
                    if (isLastMessage) {
                        dataHandler.setThreadId(-1L);
                        owner.getConversationState().threadId = -1L;
                    }
                }
                return Boolean.TRUE;
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    if (!TextUtils.isEmpty(errorText)) {
                        ToastUtil.showToast(getContext(), errorText);
                    } else {
                        ToastUtil.showToast(getContext(), R.string.request_failed);
                    }
                }
                // Runs on success and on failure.
                notifyDeleteFinished();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageRecords.toArray(new MessageRecord[messageRecords.size()]));
    }

    public final void openMessageDetail(MessageRecord messageRecord) {
        uiController.hidePanels();
        pagesController.openMessageDetail(owner, messageRecord, owner.getConversationState().recipient);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddFriend(EventMessage<MessageRecord> event) {
        if (event.getCode() != 1033) {
            return;
        }
        MessageRecord messageRecord = event.getData();
        pagesController.confirmAddFriend(getContext(), messageRecord).subscribe(new ResultObserver<Object>() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                uiController.hidePanels();
                pagesController.openAddFriend(owner, messageRecord.getRecipient().getAddress());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCopyEvent(Integer type) {
        if (type.intValue() == 3) {
            EventBusUtils.post(new EventMessage(1032));
            forwardMessages(dataHandler.getSelectedMessages(), dataHandler.getPendingSelections(), owner.getConversationState().recipient.isGroupRecipient() && owner.getConversationState().recipient.isForbidAddFriend());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(Integer type) {
        if (type.intValue() == 5) {
            showDeleteWithAttachments(dataHandler.getSelectedMessages(), dataHandler.getPendingSelections());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupResend(EventMessage<GroupResendEntity> event) {
        if (event.getCode() != 1035) {
            return;
        }
        GroupResendEntity groupResendEntity = event.getData();
        Logger.info(tag, "GroupResendEntity:" + groupResendEntity.getMessageId());
        handleGroupResend(groupResendEntity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideMoreActionEvent(EventMessage event) {
        if (event.getCode() != 1032) {
            return;
        }
        // Multi-select is switched off over the rows now visible.
        if (adapter.getMultiSelectMode()) {
            adapter.updateSelectionMode(false, layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveHighLight(EventMessage event) {
        if (event.getCode() != 1038) {
            return;
        }
        adapter.clearHighlighted();
    }

    public final void openMessageFile(MessageRecord messageRecord) {
        owner.openMessageFile(messageRecord);
    }

    /**
     * Forwards whole messages plus messages picked by single attachments. Each attachment-picked
     * message has its own slide list cleared and refilled with the chosen slides only, and is
     * added to the caller's records set. The forward list then follows the same relay and expiry
     * rules as forwardSelected.
     */
    public final void forwardMessages(Set<MessageRecord> records, Set<SelectionEntry> selectionEntries, boolean isGroupAdmin) {
        Set<MessageRecord> selectedRecords = new HashSet<>();
        if (selectionEntries != null && selectionEntries.size() > 0) {
            for (SelectionEntry selectionEntry : selectionEntries) {
                selectedRecords.add(selectionEntry.getRecord());
            }
            for (MessageRecord messageRecord : selectedRecords) {
                List<Slide> keptSlides = new ArrayList<>();
                for (SelectionEntry selectionEntry : selectionEntries) {
                    if (selectionEntry.getRecord().getMessageUuid().equals(messageRecord.getMessageUuid())) {
                        for (Slide slide : ((ContactShareRecord) messageRecord).getSlideDeck().getSlides()) {
                            // Slides are matched by attachment id, so only the selected ones stay
                            // in the message.
                            if (slide.asAttachment().getAttachmentId().equals(selectionEntry.getSlide().asAttachment().getAttachmentId())) {
                                keptSlides.add(slide);
                            }
                        }
                    }
                }
                ContactShareRecord contactShareRecord = (ContactShareRecord) messageRecord;
                contactShareRecord.getSlideDeck().getSlides().clear();
                contactShareRecord.getSlideDeck().getSlides().addAll(keptSlides);
                records.add(messageRecord);
            }
        }
        List<ForwardMessage> forwardMessages = new ArrayList<>();
        hasUndownAttachments = false;
        hasMediaAttachment = false;
        hasResendable = false;
        // With nothing to forward, the method returns after resetting the three flags.
        if (records == null || records.size() == 0) {
            return;
        }
        int expirCount = 0;
        for (MessageRecord messageRecord : records) {
            LogUtil.error("testforwardmsg", "add forward ->" + messageRecord.isMms() + " - " + String.valueOf(messageRecord.getClass()));
            ForwardMessage forwardMessage = new ForwardMessage();
            // Relay: a stored relay is kept. Otherwise an outgoing message names the local user
            // and an incoming one its sender, but only when the sender has a profile name; with no
            // name the relay stays null.
            String relay = null;
            String relayId = null;
            if (!TextUtils.isEmpty(messageRecord.getRelayId())) {
                relay = messageRecord.getRelayName();
                relayId = messageRecord.getRelayId();
            } else {
                if (messageRecord.isOutgoing()) {
                    relay = PreferenceUtil.getProfileName(getContext());
                    relayId = PreferenceUtil.getLocalNumber(getContext());
                } else {
                    if (!TextUtils.isEmpty(messageRecord.getIndividualRecipient().getProfileName())) {
                        relay = messageRecord.getIndividualRecipient().getProfileName();
                        relayId = messageRecord.getIndividualRecipient().getAddress().getId();
                    }
                }
            }
            // The resent relay always names whoever sent this copy: the local user, or the sender
            // when it has a profile name.
            if (messageRecord.isOutgoing()) {
                forwardMessage.setResentRelay(PreferenceUtil.getProfileName(getContext()));
                forwardMessage.setResentRelayId(PreferenceUtil.getLocalNumber(getContext()));
            } else {
                if (!TextUtils.isEmpty(messageRecord.getIndividualRecipient().getProfileName())) {
                    forwardMessage.setResentRelay(messageRecord.getIndividualRecipient().getProfileName());
                    forwardMessage.setResentRelayId(messageRecord.getIndividualRecipient().getAddress().getId());
                }
            }
            forwardMessage.setRelay(relay);
            forwardMessage.setRelayId(relayId);
            Logger.info(tag, "relay:" + relay + "relayId:" + relayId);
            forwardMessage.setMessageId(messageRecord.getId());
            forwardMessage.setMms(messageRecord.isMms());
            forwardMessage.setSelectTimeStamp(messageRecord.getTimestamp());
            forwardMessages.add(forwardMessage);
            if (messageRecord instanceof ContactShareRecord) {
                ContactShareRecord contactShareRecord = (ContactShareRecord) messageRecord;
                if (contactShareRecord.getSlideDeck() != null) {
                    forwardMessage.setHasUndownAttachments(contactShareRecord.getSlideDeck().hasUndownloadedSlides());
                    forwardMessage.setSlideDeck(contactShareRecord.getSlideDeck());
                }
            }
            // The trimmed record is attached so the forward page sends only the chosen slides.
            for (MessageRecord selectedRecord : selectedRecords) {
                if (selectedRecord.getId() == messageRecord.getId()) {
                    forwardMessage.setMessageRecord(selectedRecord);
                }
            }
            if (messageRecord instanceof MediaMmsMessageRecord) {
                // The flag comes from the caller and is true only in groups with isForbidAddFriend
                // set. Then the at, mark and markdown bodies are left out.
                if (!isGroupAdmin) {
                    if (messageRecord.isAtMessage()) {
                        forwardMessage.setAtBody(((MediaMmsMessageRecord) messageRecord).getAtJson());
                    }
                    if (!TextUtils.isEmpty(messageRecord.getMarksJson())) {
                        forwardMessage.setMarkBody(messageRecord.getMarksJson());
                    }
                    if (!TextUtils.isEmpty(messageRecord.getMarkdown())) {
                        forwardMessage.setMarkDownBody(messageRecord.getMarkdown());
                    }
                }
                SlideDeck deck = ((MediaMmsMessageRecord) messageRecord).getSlideDeck();
                if (deck != null && !deck.getSlides().isEmpty() && deck.getSlides().get(0).asAttachment() != null) {
                    hasMediaAttachment = true;
                }
                // An expired first attachment with hasUndownloadedSlides() true drops the message from the list and
                // adds it to the count shown in the dialog. With hasUndownloadedSlides() false, it is forwarded as a
                // new message with no relay.
                if (deck != null && deck.hasUndownloadedSlides() && !deck.getSlides().isEmpty() && deck.getSlides().get(0).asAttachment().getExpirTimestamp() > 0L
                        && Constant.getServerTime(System.currentTimeMillis()) >= deck.getSlides().get(0).asAttachment().getExpirTimestamp()) {
                    expirCount++;
                    forwardMessages.remove(forwardMessage);
                } else if (deck != null && !deck.hasUndownloadedSlides() && !deck.getSlides().isEmpty() && deck.getSlides().get(0).asAttachment().getExpirTimestamp() > 0L
                        && Constant.getServerTime(System.currentTimeMillis()) >= deck.getSlides().get(0).asAttachment().getExpirTimestamp()) {
                    forwardMessage.setAsNewMessage(true);
                    forwardMessage.setRelayId(null);
                    forwardMessage.setRelay(null);
                }
                // Overwritten by each media message, so the value given to each ForwardMessage is
                // the one current at its turn.
                hasUndownAttachments = deck.hasUndownloadedSlides();
                forwardMessage.setSlideDeck(deck);
                if (!forwardMessage.isAsNewMessage()) {
                    hasResendable = true;
                }
            }
            forwardMessage.setHasUndownAttachments(hasUndownAttachments);
        }
        // The dialog shows how many messages were dropped. Confirming forwards the rest, and
        // cancelling forwards nothing.
        if (expirCount > 0) {
            ConfirmDialog dialog = new ConfirmDialog(getContext(), getResources().getString(R.string.forward_messages_some_expired, String.valueOf(expirCount)),
                    getResources().getString(R.string.forward_messages_confirm), getResources().getString(R.string.forward_messages_cancel));
            dialog.initButtons();
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // Updates are held while the forward page is open; onRequestResult lifts the
                    // hold.
                    dataHandler.setTaskHandling(true);
                    pagesController.openForward(owner, owner.getConversationState().recipient, forwardMessages, hasMediaAttachment && hasResendable);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else {
            dataHandler.setTaskHandling(true);
            pagesController.openForward(owner, owner.getConversationState().recipient, forwardMessages, hasMediaAttachment && hasResendable);
        }
    }

    /**
     * Same relay, expiry and flag rules as forwardMessages, but for whole messages only.
     */
    public final void forwardSelected(Set<MessageRecord> records, boolean isGroupAdmin) {
        List<ForwardMessage> forwardMessages = new ArrayList<>();
        hasUndownAttachments = false;
        hasMediaAttachment = false;
        hasResendable = false;
        if (records == null || records.size() == 0) {
            return;
        }
        int expirCount = 0;
        for (MessageRecord messageRecord : records) {
            LogUtil.error("testforwardmsg", "add forward ->" + messageRecord.isMms() + " - " + String.valueOf(messageRecord.getClass()));
            ForwardMessage forwardMessage = new ForwardMessage();
            String relay = null;
            String relayId = null;
            if (!TextUtils.isEmpty(messageRecord.getRelayId())) {
                relay = messageRecord.getRelayName();
                relayId = messageRecord.getRelayId();
            } else {
                if (messageRecord.isOutgoing()) {
                    relay = PreferenceUtil.getProfileName(getContext());
                    relayId = PreferenceUtil.getLocalNumber(getContext());
                } else {
                    if (!TextUtils.isEmpty(messageRecord.getIndividualRecipient().getProfileName())) {
                        relay = messageRecord.getIndividualRecipient().getProfileName();
                        relayId = messageRecord.getIndividualRecipient().getAddress().getId();
                    }
                }
            }
            if (messageRecord.isOutgoing()) {
                forwardMessage.setResentRelay(PreferenceUtil.getProfileName(getContext()));
                forwardMessage.setResentRelayId(PreferenceUtil.getLocalNumber(getContext()));
            } else {
                if (!TextUtils.isEmpty(messageRecord.getIndividualRecipient().getProfileName())) {
                    forwardMessage.setResentRelay(messageRecord.getIndividualRecipient().getProfileName());
                    forwardMessage.setResentRelayId(messageRecord.getIndividualRecipient().getAddress().getId());
                }
            }
            forwardMessage.setRelay(relay);
            forwardMessage.setRelayId(relayId);
            Logger.info(tag, "relay:" + relay + "relayId:" + relayId);
            forwardMessage.setMessageId(messageRecord.getId());
            forwardMessage.setMms(messageRecord.isMms());
            forwardMessage.setSelectTimeStamp(messageRecord.getTimestamp());
            forwardMessages.add(forwardMessage);
            if (messageRecord instanceof ContactShareRecord) {
                ContactShareRecord contactShareRecord = (ContactShareRecord) messageRecord;
                if (contactShareRecord.getSlideDeck() != null) {
                    forwardMessage.setHasUndownAttachments(contactShareRecord.getSlideDeck().hasUndownloadedSlides());
                    forwardMessage.setSlideDeck(contactShareRecord.getSlideDeck());
                }
            }
            if (messageRecord instanceof MediaMmsMessageRecord) {
                if (!isGroupAdmin) {
                    if (messageRecord.isAtMessage()) {
                        forwardMessage.setAtBody(((MediaMmsMessageRecord) messageRecord).getAtJson());
                    }
                    if (!TextUtils.isEmpty(messageRecord.getMarksJson())) {
                        forwardMessage.setMarkBody(messageRecord.getMarksJson());
                    }
                    if (!TextUtils.isEmpty(messageRecord.getMarkdown())) {
                        forwardMessage.setMarkDownBody(messageRecord.getMarkdown());
                    }
                }
                SlideDeck deck = ((MediaMmsMessageRecord) messageRecord).getSlideDeck();
                if (deck != null && !deck.getSlides().isEmpty() && deck.getSlides().get(0).asAttachment() != null) {
                    hasMediaAttachment = true;
                }
                if (deck != null && deck.hasUndownloadedSlides() && !deck.getSlides().isEmpty() && deck.getSlides().get(0).asAttachment().getExpirTimestamp() > 0L
                        && Constant.getServerTime(System.currentTimeMillis()) >= deck.getSlides().get(0).asAttachment().getExpirTimestamp()) {
                    expirCount++;
                    forwardMessages.remove(forwardMessage);
                } else if (deck != null && !deck.hasUndownloadedSlides() && !deck.getSlides().isEmpty() && deck.getSlides().get(0).asAttachment().getExpirTimestamp() > 0L
                        && Constant.getServerTime(System.currentTimeMillis()) >= deck.getSlides().get(0).asAttachment().getExpirTimestamp()) {
                    forwardMessage.setAsNewMessage(true);
                    forwardMessage.setRelayId(null);
                    forwardMessage.setRelay(null);
                }
                hasUndownAttachments = deck.hasUndownloadedSlides();
                forwardMessage.setSlideDeck(deck);
                if (!forwardMessage.isAsNewMessage()) {
                    hasResendable = true;
                }
            }
            forwardMessage.setHasUndownAttachments(hasUndownAttachments);
        }
        if (expirCount > 0) {
            ConfirmDialog dialog = new ConfirmDialog(getContext(), getResources().getString(R.string.forward_messages_some_expired, String.valueOf(expirCount)),
                    getResources().getString(R.string.forward_messages_confirm), getResources().getString(R.string.forward_messages_cancel));
            dialog.initButtons();
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    dataHandler.setTaskHandling(true);
                    pagesController.openForward(owner, owner.getConversationState().recipient, forwardMessages, hasMediaAttachment && hasResendable);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else {
            dataHandler.setTaskHandling(true);
            pagesController.openForward(owner, owner.getConversationState().recipient, forwardMessages, hasMediaAttachment && hasResendable);
        }
    }

    public final void handleGroupResend(GroupResendEntity groupResendEntity) {
        // The list is redrawn first, then the resend runs on the thread pool with the application
        // context.
        Logger.info(tag, "handleGroupResendMessage");
        adapter.notifyDataSetChanged();
        Context context = getContext().getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                MessageSender.resendGroupMessage(context, groupResendEntity);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * These setters must run before setupAdapter, which reads owner and uses both controllers
     * right away.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOwner(ConversationFragment fragment) {
        owner = fragment;
    }

    public void setPagesController(PagesController pagesController) {
        this.pagesController = pagesController;
    }

    public void setUiController(UiController uiController) {
        this.uiController = uiController;
    }

    /**
     * Follows forwardSelected, with two differences. hasResendable is set only for expired
     * messages that are fully downloaded. When media is present and no such message exists, a
     * dialog asks first: confirming downloads missing attachments and marks every entry as a new
     * message, and cancelling forwards the list unchanged.
     */
    public final void forwardWithDialog(Set<MessageRecord> records, boolean isGroupAdmin) {
        List<ForwardMessage> forwardMessageList = new ArrayList<>();
        hasResendable = false;
        hasMediaAttachment = false;
        hasUndownAttachments = false;
        if (records == null || records.size() == 0) {
            return;
        }
        int expirCount = 0;
        for (MessageRecord messageRecord : records) {
            LogUtil.error("testforwardmsg", "add forward ->" + messageRecord.isMms() + " - " + String.valueOf(messageRecord.getClass()));
            ForwardMessage forwardMessage = new ForwardMessage();
            String relay = null;
            String relayId = null;
            if (!TextUtils.isEmpty(messageRecord.getRelayId())) {
                relay = messageRecord.getRelayName();
                relayId = messageRecord.getRelayId();
            } else {
                if (messageRecord.isOutgoing()) {
                    relay = PreferenceUtil.getProfileName(getContext());
                    relayId = PreferenceUtil.getLocalNumber(getContext());
                } else {
                    if (!TextUtils.isEmpty(messageRecord.getIndividualRecipient().getProfileName())) {
                        relay = messageRecord.getIndividualRecipient().getProfileName();
                        relayId = messageRecord.getIndividualRecipient().getAddress().getId();
                    }
                }
            }
            if (messageRecord.isOutgoing()) {
                forwardMessage.setResentRelay(PreferenceUtil.getProfileName(getContext()));
                forwardMessage.setResentRelayId(PreferenceUtil.getLocalNumber(getContext()));
            } else {
                if (!TextUtils.isEmpty(messageRecord.getIndividualRecipient().getProfileName())) {
                    forwardMessage.setResentRelay(messageRecord.getIndividualRecipient().getProfileName());
                    forwardMessage.setResentRelayId(messageRecord.getIndividualRecipient().getAddress().getId());
                }
            }
            forwardMessage.setRelay(relay);
            forwardMessage.setRelayId(relayId);
            Logger.info(tag, "relay:" + relay + "relayId:" + relayId);
            forwardMessage.setMessageId(messageRecord.getId());
            forwardMessage.setMms(messageRecord.isMms());
            forwardMessage.setSelectTimeStamp(messageRecord.getTimestamp());
            forwardMessageList.add(forwardMessage);
            if (messageRecord instanceof ContactShareRecord) {
                ContactShareRecord contactShareRecord = (ContactShareRecord) messageRecord;
                if (contactShareRecord.getSlideDeck() != null) {
                    forwardMessage.setHasUndownAttachments(contactShareRecord.getSlideDeck().hasUndownloadedSlides());
                    forwardMessage.setSlideDeck(contactShareRecord.getSlideDeck());
                }
            }
            if (messageRecord instanceof MediaMmsMessageRecord) {
                if (!isGroupAdmin) {
                    if (messageRecord.isAtMessage()) {
                        forwardMessage.setAtBody(((MediaMmsMessageRecord) messageRecord).getAtJson());
                    }
                    if (!TextUtils.isEmpty(messageRecord.getMarksJson())) {
                        forwardMessage.setMarkBody(messageRecord.getMarksJson());
                    }
                    if (!TextUtils.isEmpty(messageRecord.getMarkdown())) {
                        forwardMessage.setMarkDownBody(messageRecord.getMarkdown());
                    }
                }
                SlideDeck deck = ((MediaMmsMessageRecord) messageRecord).getSlideDeck();
                if (deck != null && !deck.getSlides().isEmpty() && deck.getSlides().get(0).asAttachment() != null) {
                    hasMediaAttachment = true;
                }
                if (deck != null && deck.hasUndownloadedSlides() && !deck.getSlides().isEmpty() && deck.getSlides().get(0).asAttachment().getExpirTimestamp() > 0L
                        && Constant.getServerTime(System.currentTimeMillis()) >= deck.getSlides().get(0).asAttachment().getExpirTimestamp()) {
                    expirCount++;
                    forwardMessageList.remove(forwardMessage);
                } else if (deck != null && !deck.hasUndownloadedSlides() && !deck.getSlides().isEmpty() && deck.getSlides().get(0).asAttachment().getExpirTimestamp() > 0L
                        && Constant.getServerTime(System.currentTimeMillis()) >= deck.getSlides().get(0).asAttachment().getExpirTimestamp()) {
                    forwardMessage.setAsNewMessage(true);
                    forwardMessage.setRelayId(null);
                    forwardMessage.setRelay(null);
                    hasResendable = true;
                }
                hasUndownAttachments = deck.hasUndownloadedSlides();
                forwardMessage.setSlideDeck(deck);
            }
            forwardMessage.setHasUndownAttachments(hasUndownAttachments);
        }
        if (expirCount > 0) {
            ConfirmDialog dialog = new ConfirmDialog(getContext(), getResources().getString(R.string.forward_messages_some_expired, String.valueOf(expirCount)),
                    getResources().getString(R.string.forward_messages_confirm), getResources().getString(R.string.forward_messages_cancel));
            dialog.initButtons();
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    pagesController.openForward(owner, owner.getConversationState().recipient, forwardMessageList);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (!hasResendable && hasMediaAttachment) {
            ConfirmDialog dialog = new ConfirmDialog(getContext(), getResources().getString(R.string.forward_media_title),
                    getResources().getString(hasUndownAttachments ? R.string.forward_media_some_not_downloaded : R.string.forward_media_not_downloaded),
                    getResources().getString(hasUndownAttachments ? R.string.forward_media_download_first : R.string.forward_media_confirm),
                    getResources().getString(R.string.forward_media_cancel));
            dialog.initButtons();
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    if (hasUndownAttachments) {
                        for (MessageRecord messageRecord : records) {
                            if (messageRecord instanceof MediaMmsMessageRecord) {
                                SlideDeck deck = ((MediaMmsMessageRecord) messageRecord).getSlideDeck();
                                if (deck != null && !deck.getSlides().isEmpty() && deck.getSlides().get(0).asAttachment() != null && deck.hasUndownloadedSlides()) {
                                    // Only the deck's first undownloaded attachment is marked with
                                    // state 1 and queued.
                                    DatabaseFactory.getAttachmentDatabase(ConversationRecyclerView.this.getContext()).setTransferState(messageRecord.getId(), deck.getUndownloadedAttachment(), 1);
                                    ApplicationContext.from(ConversationRecyclerView.this.getContext()).getJobManager()
                                            .add(new AttachmentDownloadJob(ConversationRecyclerView.this.getContext(),
                                                    messageRecord.getId(), deck.getUndownloadedAttachment().getAttachmentId(), true));
                                }
                            }
                        }
                    }
                    for (ForwardMessage forwardMessage : forwardMessageList) {
                        forwardMessage.setAsNewMessage(true);
                    }
                    pagesController.openForward(owner, owner.getConversationState().recipient, forwardMessageList);
                }

                @Override
                public void onCancel() {
                    pagesController.openForward(owner, owner.getConversationState().recipient, forwardMessageList);
                }
            });
            dialog.show();
        } else {
            pagesController.openForward(owner, owner.getConversationState().recipient, forwardMessageList);
        }
    }

    /**
     * The owner may veto the resend, for example when it returns true from retryFailedSend or retryMultiFailedSend.
     */
    public void resendMessage(MessageRecord messageRecord) {
        if (owner.retryFailedSend(this, messageRecord)) {
            return;
        }
        Logger.info(tag, "handleResendMessage threadId:");
        // The application context is passed to the sender, so the resend does not depend on this
        // view.
        MessageSender.resend(getContext().getApplicationContext(), messageRecord);
    }

    public void resendMessages(List<MessageRecord> messageRecords) {
        // The owner may take over the whole list. Otherwise each message is resent in list order.
        if (owner.retryMultiFailedSend(this, messageRecords)) {
            return;
        }
        Logger.info(tag, "handleResendMessage threadId:");
        Context applicationContext = getContext().getApplicationContext();
        for (MessageRecord messageRecord : messageRecords) {
            MessageSender.resend(applicationContext, messageRecord);
        }
    }

    public final void saveAttachments(MediaMmsMessageRecord message) {
        boolean isMediaFound = false;
        for (Slide slide : message.getSlideDeck().getSlides()) {
            // A slide qualifies only when it has image, video, audio or document content and a
            // URI. Each qualifying slide gets its own save task.
            if ((!slide.hasImage() && !slide.hasVideo() && !slide.hasAudio() && !slide.hasDocument()) || slide.getUri() == null) {
                continue;
            }
            new SaveAttachmentTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new SaveAttachmentTask.SaveTaskParams[]{
                            new SaveAttachmentTask.SaveTaskParams(
                                    slide.getUri(),
                                    slide.getContentType(),
                                    message.getDate(),
                                    slide.getFileName().orNull(),
                                    slide.getFileSize())
                    });
            isMediaFound = true;
        }
        // The toast shows only when no slide qualified.
        if (!isMediaFound) {
            LogUtil.warn(tag, "No slide with attachable media found, failing nicely.");
            ToastUtil.showToast(getContext(), getResources().getQuantityString(R.plurals.ConversationFragment_unable_to_find_media, 1));
        }
    }

    /**
     * A stored translation (getTranslation()) is simply shown again with flag 1. Otherwise the body is sent
     * for translation. An empty body sends nothing and posts no state.
     */
    public final void translateMessage(MessageRecord messageRecord) {
        if (!TextUtils.isEmpty(messageRecord.getTranslation())) {
            if (messageRecord instanceof SmsRecord) {
                DatabaseFactory.getSmsDatabase(getContext()).setTranslation(messageRecord.getMessageUuid(), messageRecord.getTimestamp(), 1, messageRecord.getTranslation());
            } else {
                DatabaseFactory.getMmsDatabase(getContext()).setTranslation(messageRecord.getMessageUuid(), messageRecord.getTimestamp(), 1, messageRecord.getTranslation());
            }
            EventBusUtils.post(new SwitchTranslationStateEvent(3, messageRecord.getMessageUuid()));
            return;
        }
        try {
            String content = messageRecord.getBody();
            if (!TextUtils.isEmpty(content)) {
                Translate translate = new Translate();
                translate.setSourceText(content);
                String langCode = PreferenceUtil.getTranslationLanguageCode(getContext());
                // "zz" uses the app locale's tag with "-Hans" removed, so "zh-Hans-CN" becomes
                // "zh-CN".
                if (langCode.equals("zz")) {
                    translate.setCode(ActivityLifecycleHelper.getLocale(getContext()).toLanguageTag().replace("-Hans", ""));
                } else {
                    translate.setCode(langCode);
                }
                translateAndStore(messageRecord, translate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hideTranslation(MessageRecord messageRecord) {
        // Flag 0 hides the translation but keeps its text, so translateMessage can show it again
        // without a request.
        if (messageRecord instanceof SmsRecord) {
            DatabaseFactory.getSmsDatabase(getContext()).setTranslation(messageRecord.getMessageUuid(), messageRecord.getTimestamp(), 0, messageRecord.getTranslation());
        } else {
            DatabaseFactory.getMmsDatabase(getContext()).setTranslation(messageRecord.getMessageUuid(), messageRecord.getTimestamp(), 0, messageRecord.getTranslation());
        }
        adapter.notifyDataSetChanged();
    }

    public final void initView() {
        // 3 dp of padding above and below. With clipToPadding off, rows still draw inside that
        // padding while scrolling.
        setPadding(0, DensityUtil2.dpToPx(3.0F), 0, DensityUtil2.dpToPx(3.0F));
        setClipToPadding(false);
        setLayoutManager(layoutManager = new ConversationRecyclerLayoutManager(getContext()));
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the bottom edge moves up, for example when the view is resized smaller, a
                // fresh layout is requested.
                if (oldBottom != -1 && oldBottom > bottom) {
                    Logger.info(tag, "onLayoutChange");
                    ConversationRecyclerView.this.requestLayout();
                }
            }
        });
        // The default item animator is off; AnimationHelper plays the add animation.
        setItemAnimator(null);
        animationHelper = new AnimationHelper(this);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only left swipes are allowed, and only for items whose swipeable tag is Boolean
                // true. Drag flags are 0.
                return makeMovementFlags(0,
                        viewHolder.itemView.getTag(R.id.conversation_item_swipeable) instanceof Boolean
                                && ((Boolean) viewHolder.itemView.getTag(R.id.conversation_item_swipeable)).booleanValue() ? ItemTouchHelper.LEFT : 0);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // Swipe is off before the adapter exists and while selection mode (adapter.getMultiSelectMode()) is
                // active.
                if (adapter == null) {
                    return false;
                }
                return !adapter.getMultiSelectMode();
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                if (itemView instanceof ConversationItem) {
                    // Each item type turns the raw dX into its own offset before the default
                    // drawing runs.
                    super.onChildDraw(c, recyclerView, viewHolder, ((ConversationItem) itemView).computeSwipeOffset(dX, isCurrentlyActive), dY, actionState, isCurrentlyActive);
                } else if (itemView instanceof BaseConversationItemLayout) {
                    super.onChildDraw(c, recyclerView, viewHolder, ((BaseConversationItemLayout) itemView).handleDrag(dX, isCurrentlyActive), dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                // The threshold is a fraction of the item width, so 10 would need ten widths of
                // travel. onSwiped is empty in any case.
                return 10.0F;
            }

            @Override
            public float getSwipeVelocityThreshold(float defaultValue) {
                return 0.1F;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Drag flags are 0, so this move handler is not reached.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(this);
    }

    // Hook run before the list is refreshed; currently does nothing.
    public final void prepareRefresh() {
    }

    public interface ItemReselectListener {
        void onRetryItem(MessageRecord messageRecord, BaseConversationViewHolder holder);
    }

    // ---- Called by ConversationFragment ----

    /** Stops a range load still running. */
    public void cancelPendingLoad() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        loadingInProgress = false;
    }

    /** Holds back list updates while the conversation is taken down. */
    public void detachMessages() {
        pauseUpdates();
    }

    public void attachMessages() {
        // The hold is lifted first, then any events held back are flushed.
        resumeUpdates();
        releasePendingRefresh();
    }

    /** A message is being sent: the list goes to its newest message, where it shows. */
    public void showProgress() {
        scheduleScrollToLatest();
    }

    public void markLoadPending() {
        // Same call as showProgress.
        scheduleScrollToLatest();
    }

    public void scrollToEnd() {
        // Guarded so a call before setupAdapter does nothing.
        if (dataHandler != null) scrollToLatest();
    }

    public void scrollToBottom() {
        scrollToEnd();
    }

    /** Opens the system picker for a file to attach. */
    public void openAttachmentPicker() {
        // Opens the picker with request code 2, and only when the context is an Activity.
        if (getContext() instanceof android.app.Activity) {
            com.beltadex.ant.mms.TempAttachmentManager.openFilePicker((android.app.Activity) getContext(), 2);
        }
    }

    /** A screen the list opened returned: held updates go through. */
    public void onRequestResult() {
        resumeUpdates();
    }

    public void releaseResources() {
        // Guarded so a call before setupAdapter, or with no handler yet, does nothing.
        if (dataHandler != null) release();
    }
}
