package com.beltadex.ant.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.beans.AtRecord;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.crypto.storage.TextSecureSessionStore;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.events.TypingStateEvent;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.mms.TempAttachmentManager;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.sticker.bean.OwnerPacksBean;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.chat.widgets.ConversationRecyclerView;
import com.beltadex.ant.ui.error.SafetyNumberChangeDialog;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import lib.im.app.database.CallRecordDao;
import com.beltadex.ant.database.DatabaseFactory;
import app.modules.core.database.model.ConversationRecord;
import com.beltadex.ant.database.model.MessageRecord;
import skin.SkinManager;
import app.modules.core.extension.chat.ChatExtension;
import com.beltadex.ant.util.DebugLog;
import app.modules.core.mms.OutgoingAttachment;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.sticker.data.StickerManager;
import com.beltadex.ant.notifications.MarkReadReceiver;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import app.modules.core.sms.EndSessionMessage;
import app.ant.core.sms.MessageSender;
import lib.im.app.sms.OutgoingMessage;
import app.shared.core.ui.conversation.panel.bottom.BottomPanel;
import app.shared.core.ui.conversation.controller.CallManager;
import app.shared.core.ui.conversation.controller.DraftState;
import app.shared.core.ui.conversation.controller.MessageController;
import app.modules.core.ui.conversation.input.AttachmentPanel;
import app.modules.core.ui.conversation.input.InputPanelController;
import app.shared.core.ui.conversation.input.InputState;
import app.core.main.chat.conversation.state.ConversationMediaState;
import shared.ant.app.ui.chat.options.KeyboardListener;
import app.modules.core.ui.keyboard.listener.KeyboardObserver;
import app.modules.core.ui.media.MediaDialog;
import shared.ant.app.ui.media.MediaSelection;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import app.common.core.util.GroupPermissionUtil;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.concurrent.ListenableFuture;

import gallery.entity.MediaEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;

public class ConversationFragment extends BaseFragment implements RecipientModifiedListener, ui.theme.skin.core.widget.ThemeAware,
        SafetyNumberChangeDialog.Callback {

    public static final String TAG = ConversationFragment.class.getSimpleName();

    public static Handler handler = new Handler();

    public CallManager            callManager            = new CallManager();
    public ConversationMediaState conversationState      = new ConversationMediaState();
    public DraftState             draftState             = new DraftState();
    public MessageController      messageController      = new MessageController(this);

    public GroupPermissionUtil groupChecker;

    public KeyboardListener keyboardListener   = this::onInputToggle;

    public HashSet<io.reactivex.disposables.Disposable> disposables = new HashSet<>();

    public MediaSelection mediaSelection = new MediaSelection();
    public ConversationViewBinding binding;
    public ui.kit.base.res.layout.InflaterProvider panelHelper;
    public ActivityLifecycleHelper chatInputPresenter;
    public TempAttachmentManager attachmentManager;
    public List<MediaEntity> mediaEntities;
    public Runnable mediaSentCallback;
    public Runnable mediaFailedCallback;

    public boolean conversationInitializing;

    public SendStatus sendStatus = SendStatus.DEFAULT;

    public SkinManager atHandler                 = new SkinManager(Collections.emptyList());

    public enum SendStatus {
        DEFAULT,
        SEND_MESSAGE,               //常规
        SEND_GALLERY_MEDIAS,
        SEND_STICKER,
        SEND_SHARE,                 //分享
        SEND_CONTACTOR,             //名片
        SEND_AUDIO,                 //音频
        SEND_FAILED,
        SEND_MULTI_FAILED,
    }

    public boolean isMultiSend = false;

    public boolean conversationLoaded = false;

    public MessageRecord draft;
    public List<MessageRecord> messageRecords;
    public Map<String, TypingStateEvent> typingStates = new TreeMap<>();

    public Runnable pendingCallback = null;
    public boolean isPaused;
    public boolean boldPending;
    public boolean albumPreviewPending;
    public boolean inputExpanded;
    public boolean panelVisible;
    public boolean stickerPanelShown;
    public boolean voiceMode;
    public static boolean audioSendPending;

    public BottomPanel bottomPanel;
    public StickerRecord pendingSticker;
    public int pendingRequestCode;
    public int pendingResultCode;
    public Intent pendingResultData;
    public List<Contact> pendingContacts;
    public InputPanelController inputPanelController;
    public AttachmentPanel attachments;
    public InputState inputState;
    public Uri pendingUri;
    public Long pendingMessageId;
    public long pendingTimestamp;
    public List<Integer> pendingPositions;
    public KeyboardObserver keyboardObserver;
    public ConversationRecyclerView recyclerView;
    public ChatExtension chatExtension;
    public SignalServiceAccountManager accountManager;
    public BroadcastReceiver receiver;

    public long                lastClickTime;

    public Runnable pendingAction;

    public Future loadFuture;

    public void openMenu() {draftState.show(getActivity(), false);}

    @SuppressLint("StaticFieldLeak")
    public final void restoreStartingPosition(Bundle bundle) {
        DebugLog.e("testconversationinit", "init in fragment.....");
        binding.messageList.setupAdapter(bundle.getInt("starting_position", -1));
    }

    /**
     * Replaces the fragment's arguments with the given bundle and reloads the conversation.
     */
    @SuppressLint("CheckResult")
    public void setArgumentsAndLoad(Bundle bundle) {
        Bundle arguments = getArguments();

        if (arguments == null) {
            arguments = new Bundle();
        }

        arguments.clear();
        arguments.putAll(bundle);

        closeAndSaveDraft().subscribe(result -> reopenWithBundle(bundle, result));
    }

    private void reopenWithBundle(Bundle bundle, Object result) throws Exception {
        DebugLog.e("testforwardmsg", "close old ->");
        releaseResources(false);
        initConversationInfos(bundle);
        afterInit();
    }

    public void handleBackPress() {
        if (isMessageComposerActive()){
            draftState.dismiss();
        }
    }

    private void checkUnread(io.reactivex.FlowableEmitter emitter)throws Exception {
        final boolean hasUnread = MarkReadReceiver.hasUnread(ApplicationContext.getInstance(), conversationState.recipient.getAddress().serialize());
        emitter.onNext(hasUnread);
        if (hasUnread){
            scheduleUiRefresh();
            DatabaseFactory.getThreadDatabase(ApplicationContext.getInstance()).setUnread(conversationState.recipient.getAddress().serialize(), false);
        }
        emitter.onComplete();
    }

    private void onSendFinished(boolean success) {
        DebugLog.e("testchatsend", "send manager finish->");
        ProgressDialogUtil.dismiss();
        if (success) {
            long expiresIn = 1000L * conversationState.recipient.getExpireMessages();
            boolean initiating = conversationState.threadId == -1L;
            try {
                sendMediaMessage(false, expiresIn, -1, initiating);
            } catch (InvalidMessageException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(getContext(), 2131823145);
            binding.sender.setSendMode(2);
        }
    }

    private void onSendResult(boolean success) {
        binding.getRoot().post(() -> onSendFinished(success));
    }

    private void refreshOwnerStickers() {
        StickerManager.fetchOwnerPacks(io.realm.Realm.getDefaultInstance(), new io.reactivex.disposables.CompositeDisposable(), false, true).addListener(new ListenableFuture.Listener<OwnerPacksBean>() {
            @Override
            public void onSuccess(OwnerPacksBean bean) {
                EventBusUtils.post(new EventMessage(1081));
            }

            @Override
            public void onFailure(ExecutionException e) {
                e.printStackTrace();
            }
        });
    }

    private void applyInputToggle(boolean success) {
        ProgressDialogUtil.dismiss();
        if (!success) {
            ToastUtil.show(getActivity(), 2131822776);
        } else {
            conversationState.awaitingResult.set(false);
        }
    }

    private void onInputToggle(boolean success) {
        binding.inputLayout.post(() -> applyInputToggle(success));
    }

    private void finishMediaSend() throws Exception {
        attachmentManager.clear();
    }

    private void loadSecureState(io.reactivex.FlowableEmitter emitter)throws Exception {
        emitter.onNext(MarkReadReceiver.getSecureState(getContext(), conversationState.recipient.getAddress().toNumber()));
        emitter.onComplete();
    }

    /**
     * Deletes the sessions of every sender found after the given record, sends them an end-session
     * message and removes those records.
     */
    private void endSecureSessions(CallRecordDao callRecordDao, MessageRecord lastAccessedRecord, io.reactivex.FlowableEmitter emitter)throws Exception {
        List<ConversationRecord> records = callRecordDao.getRecordsAfter(conversationState.threadId, lastAccessedRecord.getTimestamp());
        List<Recipient> recipients = new ArrayList<>();
        List<Long> mids = new ArrayList<>();
        for (MessageRecord record : records) {
            if (!recipients.contains(record.getRecipient()))
                recipients.add(record.getRecipient());
            mids.add(record.getId());
        }
        LogUtil.debug(TAG, "endSessionRecipientSize:"+recipients.size());
        for (Recipient recipient : recipients) {
            new TextSecureSessionStore(ApplicationContext.getInstance()).deleteAllSessions(recipient.getAddress().serialize());
            EndSessionMessage endSessionMessage =
                    new EndSessionMessage(new OutgoingMessage(recipient,
                            "TERMINATE",
                            0L,
                            -1, 4));
            LogUtil.debug(TAG, "sendEndSession address:"+recipient.getAddress().serialize());
            MessageSender.sendSessionMessage(ApplicationContext.getInstance(), endSessionMessage, conversationState.threadId, false, null);
        }
        callRecordDao.deleteRecords(mids);
        PreferenceUtil.setEndSessionPending(ApplicationContext.getInstance(), false);
        emitter.onComplete();
    }

    private void enableSendButtons() {
        binding.sender.setEnabled(true);
        binding.attachmentPanel.setEnabled(true);
    }

    private void resetSendButtons() {
        binding.sender.setEnabled(true);
        binding.attachmentPanel.setEnabled(true);
    }

    // Sends each media entity as its own message, each with its own description.
    private void sendGalleryMediaWithProgress(List mediaEntities, MediaDialog mediaDialog, HashSet fileNotExistMedia, io.reactivex.FlowableEmitter emitter)throws Exception {
        List<SlideDeck> slideDecks = new ArrayList<>();
        Slide slide = null;
        for (int i = 0; i < mediaEntities.size(); i++) {
            MediaEntity mediaEntity = (MediaEntity) mediaEntities.get(i);
            try {
                if (PreferenceUtil.isSendOriginal(getContext(), conversationState.recipient.getAddress().serialize())) {
                    slide = attachmentManager.createSlide(mediaEntity, mediaDialog != null, true);
                } else {
                    slide = attachmentManager.createSlide(mediaEntity, mediaDialog != null, false);
                }
                if (slide == null) {
                    emitter.onError(new Exception());
                    return;
                }
                SlideDeck slideDeck = new SlideDeck();
                slideDeck.addSlide(slide);
                if (conversationState.recipient == null) {
                    emitter.onComplete();
                    return;
                }
                slideDecks.add(slideDeck);
                emitter.onNext(i + 1);
            } catch (IOException e) {
                e.printStackTrace();
                if (TextUtils.equals("file_not_exist", e.getMessage())) {
                    fileNotExistMedia.add(mediaEntity);
                } else {
                    emitter.onError(e);
                    return;
                }
            }
        }
        if (!fileNotExistMedia.isEmpty()) {
            for (Iterator<MediaEntity>_mediaEntityIt = fileNotExistMedia.iterator(); _mediaEntityIt.hasNext();) {
                MediaEntity mediaEntity = _mediaEntityIt.next();
                mediaEntity.setChecked(false);
                if (TextUtils.isEmpty(mediaEntity.getEditPath())) {
                    picker.LubanUtil.j().z(mediaEntity);
                    mediaEntity.setLocalPath("");
                } else {
                    mediaEntity.setEditPath("");
                }
                mediaEntity.setFileNotExist(true);
            }
            emitter.onError(new Exception("file_not_exist"));
            return;
        }
        if (slideDecks.size() != mediaEntities.size()) {
            emitter.onError(new Exception());
            return;
        }
        for (int i = 0; i < slideDecks.size(); i++) {
            MediaEntity mediaEntity = (MediaEntity) mediaEntities.get(i);
            buildSendObservable(false, TextUtils.isEmpty(mediaEntity.getDescription()) ? "" : mediaEntity.getDescription().trim(), null, null, slideDecks.get(i), Collections.emptyList(), conversationState.recipient.getExpireMessages() * 1000L, -1, conversationState.threadId == -1L, 0L, false, null);
        }
        binding.messageList.cancelPendingLoad();
        emitter.onComplete();
    }

    private void onGallerySendFailure() {
        attachments.expand();
    }

    private void onMediaSendFailure() {
        attachments.expand();
    }

    private void sendDeck(boolean forward, long threadId, int distributionType, boolean initiating, SlideDeck slideDeck) throws Exception{
        sendDeckWithoutAt(forward, "", slideDeck, Collections.emptyList(), threadId, distributionType, initiating);
    }

    private void sendAtDeck(boolean distributionType, AtRecord atRecord, long threadId, int initiating, boolean includeLoc, SlideDeck with) throws Exception{
        sendTextWithDeck(distributionType, "", atRecord, null, with, Collections.emptyList(), threadId, initiating, includeLoc, 0L, null);
    }

    private void sendAttachmentMessage(boolean forward, OutgoingAttachment attachment, boolean initiating, io.reactivex.FlowableEmitter emitter)throws Exception {
        if (forward) {
            DatabaseFactory.getRecipientDatabase(getActivity()).setShared(conversationState.recipient, true);
        }
        emitter.onNext(MessageSender.sendAttachment(getActivity(), attachment, conversationState.threadId, initiating, () -> {}));
        emitter.onComplete();
    }

    private void sendSignalMessageAsync(OutgoingMessage message, io.reactivex.FlowableEmitter emitter)throws Exception {
        MessageSender.sendInBackground(getContext(), message);
        emitter.onComplete();
    }

    private void sendSignalMessage(OutgoingMessage message, io.reactivex.FlowableEmitter emitter)throws Exception {
        final Context context = getContext();
        MessageSender.sendInBackground(context, message);
        emitter.onComplete();
    }

    private void commitAttachments() throws Exception {
        attachmentManager.clear();
    }

    private void sendToContext(boolean forward, Context context, OutgoingMessage message, io.reactivex.FlowableEmitter emitter)throws Exception {
        if (forward) {
            DatabaseFactory.getRecipientDatabase(context).setShared(conversationState.recipient, true);
        }
        emitter.onNext(MessageSender.sendText(context, message, conversationState.threadId, () -> {}));
        emitter.onComplete();
    }

    private void sendIfTextPresent() {
        if (!audioSendPending && binding.editorView.getEditText().getText().length()>0) {
            binding.sender.setSendMode(2);
        }
    }

    private void clearInputText() {
        binding.editorView.getEditText().setText("");
    }

    private void notifyGroupChanged() {
        Recipient recipient = conversationState.recipient;
        if (recipient != null && recipient.isGroupRecipient()) {
            DatabaseFactory.getThreadDatabase(ApplicationContext.getInstance()).refreshGroup(conversationState.recipient.getAddress().serialize());
        }
    }

    private void refreshQuoteView() {
        messageController.refresh();
    }

    private void hideInputPanel() {
        attachments.collapse();
    }

    private void hideKeyboardPanel() {
        attachments.collapse();
    }

    // Sends all media entities together in one message; the descriptions are joined line by line.
    private void sendMediaEntities(List list, MediaDialog mediaDialog, HashSet fileNotExistMedia, io.reactivex.FlowableEmitter emitter)throws Exception {
        SlideDeck slideDeck = new SlideDeck();
        for (int i = 0; i < list.size(); i++) {
            MediaEntity mediaEntity = (MediaEntity) list.get(i);
            try {
                Slide slide;
                if (PreferenceUtil.isSendOriginal(getContext(), conversationState.recipient.getAddress().serialize())) {
                    slide = attachmentManager.createSlide(mediaEntity, mediaDialog != null, true);
                } else {
                    slide = attachmentManager.createSlide(mediaEntity, mediaDialog != null, false);
                }
                if (slide == null) {
                    emitter.onError(new Exception());
                    return;
                } else {
                    slideDeck.addSlide(slide);
                    if (conversationState.recipient == null) {
                        emitter.onComplete();
                        return;
                    } else {
                        emitter.onNext(i + 1);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                if (TextUtils.equals("file_not_exist", e.getMessage())) {
                    fileNotExistMedia.add(mediaEntity);
                } else {
                    emitter.onError(e);
                    return;
                }
            }
        }
        if (!fileNotExistMedia.isEmpty()) {
            Iterator _mediaEntityIt = fileNotExistMedia.iterator();
            while (_mediaEntityIt.hasNext()) {
                MediaEntity mediaEntity = (MediaEntity) _mediaEntityIt.next();
                mediaEntity.setChecked(false);
                if (TextUtils.isEmpty(mediaEntity.getEditPath())) {
                    picker.LubanUtil.j().z(mediaEntity);
                    mediaEntity.setLocalPath("");
                } else {
                    mediaEntity.setEditPath("");
                }
                mediaEntity.setFileNotExist(true);
            }
            emitter.onError(new Exception("file_not_exist"));
            return;
        }
        if (slideDeck.getSlides().size() != list.size()) {
            emitter.onError(new Exception());
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < slideDeck.getSlides().size(); i++) {
            MediaEntity media = (MediaEntity) list.get(i);
            buffer.append(TextUtils.isEmpty(media.getDescription()) ? "" : (media.getDescription().trim() + "\n"));
        }
        buildSendObservable(false, buffer.toString(), null, null, slideDeck, Collections.emptyList(), conversationState.recipient.getExpireMessages() * 1000L, -1, conversationState.threadId == -1L, 0L, false, null);
        binding.messageList.cancelPendingLoad();
        emitter.onComplete();
    }
}
