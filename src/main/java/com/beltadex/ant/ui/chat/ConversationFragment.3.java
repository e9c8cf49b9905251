/*
 * Sends the messages of one chat screen: typed text, text split into several bodies, gallery
 * media, audio clips, shared contacts and forwarded quote content, and it also retries failed
 * sends and handles the back key. Every text, audio and contact send converges on
 * buildSendObservable. That method builds one outgoing message from the shared conversationState,
 * sends it on an IO thread and completes a future on the main thread. Entry points first ask
 * atHandler whether it is busy or waiting. If it is, they store their arguments in fields, record
 * a SendStatus and call dispatchSendStatus instead of sending. Fields such as attachments, binding
 * and conversationState must be set before any send method runs.
 */
package com.beltadex.ant.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.beans.AtRecord;
import com.beltadex.ant.beans.ConversationQuote;
import com.beltadex.ant.beans.ShareContent;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.events.CloseConversationEvent;
import com.beltadex.ant.events.HandleConversationTouchEvent;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.mms.TempAttachmentManager;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientFormattingException;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.chat.widgets.ConversationRecyclerView;
import com.beltadex.ant.ui.error.SafetyNumberChangeDialog;
import com.beltadex.ant.ui.share.ForwardMessage;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import shared.ant.app.data.at.AtHandler;
import com.beltadex.ant.database.model.MessageRecord;
import ant.app.core.mention.helper.AtMentionHelper;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.Attachment2;
import shared.ant.app.mms.EncryptedOutgoingMessage;
import lib.im.app.sms.OutgoingMessage;
import shared.ant.app.mms.QuoteRecord;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.contactshare.ContactShareUtils;
import app.core.main.chat.options.model.ChatOptionsModel;
import shared.ant.app.ui.chat.options.KeyboardListener;
import app.main.core.ui.conversation.input.AttachmentList;
import app.shared.core.ui.conversation.input.InputState;
import app.shared.core.ui.conversation.controller.CallManager;
import app.shared.core.ui.conversation.controller.DraftState;
import app.shared.core.ui.conversation.controller.MessageController;
import app.shared.core.ui.conversation.panel.bottom.BottomPanel;
import com.beltadex.ant.view.chat.state.ChatStateManager;
import app.core.main.chat.conversation.state.ConversationMediaState;
import shared.ant.app.ui.dialog.ProgressDialog;
import shared.ant.app.ui.media.MediaSelection;
import shared.app.core.ui.widget.dialog.AlertDialogBuilder;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.TimeUtil;
import com.beltadex.ant.util.ToastUtil;
import shared.ant.app.util.concurrent.FutureCallback;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.concurrent.SettableFuture;
import com.beltadex.ant.util.rx.ResultObserver;
import ui.theme.skin.core.widget.ThemeAware;
import ui.kit.base.res.layout.InflaterProvider;

import gallery.entity.MediaEntity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.signalservice.api.messages.SignalServiceMark;

public class ConversationFragment extends BaseFragment
        implements RecipientModifiedListener, ThemeAware,
                   SafetyNumberChangeDialog.Callback {
  /**
   * Static, so one pending-audio flag is shared by every instance; updateSendButton schedules
   * handlePendingAudio while it is set, and sendAudioMessage clears it.
   */
  public static boolean audioSendPending;
  public static final String TAG = ConversationFragment.class.getSimpleName();
  public static Handler mainHandler = new Handler();

  /**
   * The block from here holds view references plus the arguments that the deferred-send paths
   * park: draft, pendingMessages, mediaEntities, the two runnables and the audio fields are filled
   * only when atHandler is busy or waiting.
   */
  public boolean destroyed;
  public boolean boldPending;
  public BottomPanel                         bottomPanel;
  public boolean autoComplete;
  /**
   * Re-entry guard for handleQuoteForward; it is true while a forward is in flight and reset when
   * the forward completes or fails.
   */
  public boolean isClosing;
  public boolean isPaused;
  public boolean conversationInitializing;
  public List<MediaEntity>   mediaEntities;
  public Runnable            hideRunnable;
  public Runnable onPauseTask;
  public InflaterProvider helper;
  public ConversationViewBinding             binding;
  public AttachmentList attachments;
  public Uri audioUri;
  public Long audioDuration;
  public long audioLength;
  public List<Integer>                         audioWaveform;
  public ChatOptionsModel chatEventListener;
  public ConversationRecyclerView recyclerView;
  public AtMentionHelper atMentionHelper;
  public MessageRecord draft;
  public List<MessageRecord> pendingMessages;
  public TempAttachmentManager attachmentManager;
  public BroadcastReceiver broadcastReceiver;
  public Future backgroundFuture;
  public InputState                          inputState;
  public boolean isTyping;
  public CallManager callManager = new CallManager();
  public ConversationMediaState              conversationState = new ConversationMediaState();
  public DraftState                            draftState      = new DraftState();
  public MessageController messageController = new MessageController(this);

  public KeyboardListener keyboardListener = this::onInputToggle;

  /**
   * Gallery uploads put their observers here while they run and remove them again once they
   * finish.
   */
  public HashSet<Disposable> disposables = new HashSet<>();

  public MediaSelection mediaSelection = new MediaSelection();
  /**
   * Names the send that was deferred while atHandler was busy, so dispatchSendStatus can tell
   * which of the parked fields to use.
   */
  public SendStatus sendStatus = SendStatus.DEFAULT;
  public AtHandler atHandler     = new AtHandler(Collections.emptyList());
  public boolean conversationLoaded            = false;
  public Runnable onSendSuccess                = null;

  /**
   * One value for each deferrable entry point, plus DEFAULT for "nothing parked".
   */
  public enum SendStatus {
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

  /**
   * Returns true only when a type-3 quote (a share/forward payload) was handed off for sending; in
   * every other case it resets the guard and returns false so the caller can continue normally. A
   * second call while a forward is running returns false at once. Sender and location controls
   * stay disabled until the send observer finishes.
   */
  public final boolean handleQuoteForward() {
    if (isClosing) return false;
    isClosing = !isClosing;
    if (conversationState.quote.get() != null
        && conversationState.quote.get().getQuoteType() == 3) {
      binding.sender.setEnabled(false);
      binding.locationStub.getRoot().setEnabled(false);
      ContactShareUtils b = (ContactShareUtils) conversationState.quote.get().getQuoteData();
      // Relay fields are blanked on every forwarded item so the items go out without their earlier
      // relay data.
      if (b.hasContents()) {
        for (ShareContent sc : b.getContents()) {
          for (ForwardMessage item : sc.forwardMessages) {
            item.setResentRelayId("");
            item.setResentRelay("");
            item.setRelay("");
            item.setRelayId("");
          }
        }
      }
      b.send(getContext(), conversationState.recipient, conversationState.threadId, -1).subscribe(new ResultObserver<Object>() {
        private void restoreAfterForward(ContactShareUtils shareData) {
          binding.sender.setEnabled(true);
          binding.locationStub.getRoot().setEnabled(true);
          shareData.release();
          messageController.refresh();
        }

        @Override
        public void onComplete() {
          isClosing = false;
          // Restoring through messageList.post puts re-enabling the controls, releasing the share
          // data and refreshing the list behind pending work on that view's queue; the error path
          // restores inline and skips the refresh.
          binding.messageList.post(() -> restoreAfterForward(b));
        }

        @Override
        public void onError(Throwable e) {
          isClosing = false;
          binding.sender.setEnabled(true);
          binding.locationStub.getRoot().setEnabled(true);
          b.release();
        }
      });
      return true;
    } else {
      isClosing = false;
    }

    return false;
  }

  @SuppressLint("StaticFieldLeak")
  public final ListenableFuture<Void> sendTextWithDeck(
      boolean forceSms,
      String text,
      com.beltadex.ant.beans.AtRecord atRecord,
      StickerRecord stickerRecord,
      SlideDeck slideDeck,
      List<Contact> contact,
      long expiresIn,
      int subscriptionId,
      boolean initiating,
      long duration, List<SignalServiceMark> marks
  ) {
    LogUtil.info("testsend","issendinput->"+boldPending);
    return  buildSendObservable(
        forceSms,
        text,
        atRecord,
        stickerRecord,
        slideDeck,
        contact,
        expiresIn,
        subscriptionId,
        initiating,
        duration,
        boldPending, marks
    );
  }

  /**
   * Returns true when the attachment list holds at least one media entity and a gallery send was
   * started. The chat-notify setting picks which sender runs: sendGalleryMedias when it is on,
   * sendGalleryMedia otherwise. sendGalleryMedia switches the setting on, so later calls take the
   * first branch.
   */
  public final boolean sendAttachments() {
    AttachmentList attachmentList = attachments;
    if (attachmentList != null) {
      List<MediaEntity> medias = attachmentList.getMediaEntities();
      if (medias != null && !medias.isEmpty()) {
        if (ApplicationContext.getInstance().isChatNotifyEnabled()) {
          sendGalleryMedias(medias, () -> hideInputPanel(), () -> onMediaSendFailure());
        } else {
          sendGalleryMedia(medias, () -> hideKeyboardPanel(), () -> onGallerySendFailure());
        }
        return true;
      }
    }
    return false;
  }

  @SuppressLint("StaticFieldLeak")
  public final ListenableFuture<Void> buildSendObservable(
      boolean forceSms,
      String text,
      com.beltadex.ant.beans.AtRecord atRecord,
      StickerRecord stickerRecord,
      SlideDeck slideDeck,
      List<Contact> contact,
      long expiresIn,
      int subscriptionId,
      boolean initiating,
      long duration,
      boolean clearInput, List<SignalServiceMark> marks

  ) {
    OutgoingMessage outgoingMessageCandidate = new OutgoingMessage(
        conversationState.recipient,
        slideDeck,
        text,
        TimeUtil.now(),
        subscriptionId,
        expiresIn,
        conversationState.parentId,
        conversationState.quote.get() != null
        && conversationState.quote.get().getQuoteType() == 1
            ? (QuoteRecord) ((ConversationQuote) conversationState.quote.get()).getQuote().orNull()
            : null,
        contact,
        UUID.randomUUID().toString(),
        4,
        slideDeck.getSlides() != null && slideDeck.getSlides().size() > 1
            ? SlideDeck.DataType.Album
            : SlideDeck.DataType.Normal
    );

    final SettableFuture<Void> future = new SettableFuture<>();

    // The encrypted wrapper is used only when the conversation is secure and the caller did not
    // force SMS; otherwise the plain candidate goes out.
    final OutgoingMessage outgoingMessage =
        conversationState.secureEnabled && !forceSms ? new EncryptedOutgoingMessage(outgoingMessageCandidate)
                                                     : outgoingMessageCandidate;
    outgoingMessage.setBody(text);
    outgoingMessage.setDisplayBody(text);
    // A sticker keeps the text body but replaces the display body with the sticker's emoji, and
    // the whole record travels as JSON.
    if (stickerRecord != null) {
      outgoingMessage.setStickerJson(new Gson().toJson(stickerRecord));
      outgoingMessage.setDisplayBody(stickerRecord.getEmoji());
    }
    if (atRecord != null) {
      int messageLen = 0;
      // mention data is only attached while its total text stays short
      for (com.beltadex.ant.beans.AtRecord.AtUnit unit : atRecord.getAtUnits()) {
        messageLen += unit.getText().length();
      }
      // Counts the text of every at-unit; for example units of 1500 and 600 characters total 2100,
      // so no mention JSON is attached and the message body is sent unchanged.
      if (messageLen < 2000) {
        outgoingMessage.setAtJson(new Gson().toJson(atRecord));
      }
    }

    if (marks != null && marks.size() > 0) {
      outgoingMessage.setMarksJson(new Gson().toJson(marks));
    }

    // Reply data is consumed by this one message: both conversationState fields are cleared after
    // copying, so the next send carries no reply.
    if (!TextUtils.isEmpty(conversationState.replyText)) {
      outgoingMessage.setReplyText(conversationState.replyText);
      outgoingMessage.setReplyTarget(conversationState.replyTarget);
      conversationState.replyTarget = null;
      conversationState.replyText = null;
    }

    // A first attachment whose thumbnail URI points into the media-documents audio provider is
    // marked as not being a voice note, so the duration step below skips it.
    if (outgoingMessage.getAttachments().size()>0 && ((Attachment) outgoingMessage.getAttachments().get(0)).getThumbnailUri() != null && ((Attachment) outgoingMessage.getAttachments().get(0)).getThumbnailUri().toString().contains("content://com.android.providers.media.documents/document/audio")) {
      ((Attachment) outgoingMessage.getAttachments().get(0)).setVoiceNote(false);
    }
    // Only voice notes receive the duration argument; other callers pass 0L here.
    if (outgoingMessage.getAttachments().size()>0 && ((Attachment) outgoingMessage.getAttachments().get(0)).isVoiceNote()) {
      ((Attachment) outgoingMessage.getAttachments().get(0)).setDuration(duration);
    }
    if (conversationState.quote.get() != null
        && conversationState.quote.get().getQuoteType() == 1) {
      // The quote view refresh and the input clearing are posted to the app handler rather than
      // run inline, so they run after this method has returned.
      ApplicationContext.getInstance().postToHandler(() -> refreshQuoteView());
    }
    LogUtil.info("testsend","send->"+boldPending+" - "+ clearInput);
    // Input is cleared only for non-contact sends that asked for it; sendContacts passes a list of
    // contacts, so the typed text survives a contact share.
    if (CollectionUtils.isEmpty(contact) && clearInput) {
      ApplicationContext.getInstance().postToHandler(() -> clearInputText());
    }
    // sendAttachmentMessage does the send on the IO scheduler and emits the resulting id through
    // the emitter; with LATEST backpressure only the newest emitted value is kept if the main
    // thread falls behind.
    Flowable.create(emitter -> sendAttachmentMessage(initiating, outgoingMessage, forceSms, emitter), BackpressureStrategy.LATEST)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Long>() {
      @Override
      public void onNext(Long aLong) {
        ConversationFragment.this.onMessageSent(aLong);
        ConversationFragment.onSendFinished(ConversationFragment.this);
        future.set(null);
      }
    });

    return future;
  }

  /**
   * Parks a single failed record for resending while atHandler is busy or waiting and returns
   * true. When atHandler is idle it returns false and changes nothing, leaving the retry to the
   * caller.
   */
  public boolean retryFailedSend(ConversationRecyclerView recyclerView, MessageRecord sendFailedEntity) {
    if (atHandler.isBusy(true) || atHandler.isWaiting(true)) {
      sendStatus = SendStatus.SEND_FAILED;
      draft = sendFailedEntity;
      this.recyclerView = recyclerView;
      dispatchSendStatus();
      return true;
    }
    return false;
  }

  @SuppressLint("CheckResult")
  public final void sendMediaMessage(
      final boolean forceSms, final long expiresIn, final int subscriptionId,
      final boolean initiating) throws InvalidMessageException {
    LogUtil.info("conversation", "Sending media message...");
    List<SignalServiceMark> marks = new ArrayList<>();
    List<String> bodys;
    if (PreferenceUtil.isTextMarkEnabled(ApplicationContext.getInstance())) {
      marks =buildSignalServiceMarks();
      bodys = ChatStateManager.getInstance().splitWithMentions(binding.editorView.getEditText().getTextTrimmed(),attachmentManager.hasAttachments(), binding.editorView.getEditText().getAtMentionData());
    } else {
      bodys = ChatStateManager.getInstance().split(binding.editorView.getEditText().getTextTrimmed(),attachmentManager.hasAttachments());
    }

    if (bodys == null) {
      ToastUtil.showMessage(getActivity(), getString(R.string.ConversationFragment_message_is_empty_exclamation));
      return;
    }

    com.beltadex.ant.beans.AtRecord atRecord = binding.editorView.getEditText().getAtMentionData();
    // Example: with attachments and bodies ["a","b"], "a" waits for the slide deck and goes out
    // with it, then calls commitAttachments when the deck completes; "b" is sent with an empty
    // deck right away, so it may be queued before "a".
    if (bodys.size() == 0) {
      attachmentManager.getSlideDeck().subscribe(deck -> sendDeck(forceSms, expiresIn, subscriptionId, initiating, deck),
          Throwable::printStackTrace, ()->finishMediaSend());
    } else {
      final List<SignalServiceMark> deckMarks = marks;
      boolean withDeck = attachmentManager.hasAttachments();
      for (String body : bodys) {
        // With attachments, only the first body subscribes to the slide deck and carries it; the
        // other bodies go out as text.
        if (withDeck){
          withDeck = false;
          attachmentManager.getSlideDeck().subscribe(deck -> sendTextWithDeck(forceSms, body, atRecord, null, deck, Collections.emptyList(), expiresIn, subscriptionId, initiating, 0L, deckMarks),
            Throwable::printStackTrace, ()-> commitAttachments());
        } else {
           sendTextWithDeck(
              forceSms,
              body,
              atRecord,
              null,
              new SlideDeck(),
              Collections.emptyList(),
              expiresIn,
              subscriptionId,
              initiating,
              0L, marks
          );
        }
      }
    }
  }

  /**
   * Same deferral as retryFailedSend but for a list of failed records, kept in pendingMessages
   * under SEND_MULTI_FAILED.
   */
  public boolean retryMultiFailedSend(ConversationRecyclerView recyclerView, List<MessageRecord> getSendFailedEntities) {
    if (atHandler.isBusy(true) || atHandler.isWaiting(true)) {
      sendStatus = SendStatus.SEND_MULTI_FAILED;
      pendingMessages = getSendFailedEntities;
      this.recyclerView = recyclerView;
      dispatchSendStatus();
      return true;
    }
    return false;
  }

  /**
   * Sends with no mention data, no sticker, no marks and zero duration; the contacts list still
   * controls whether the input is cleared.
   */
  public final void sendDeckWithoutAt(boolean forceSms,
      String body,
      SlideDeck deck,
      List<Contact> contacts,
      long expiresIn,
      int subscriptionId,
      boolean initiating) {
    sendTextWithDeck(
        forceSms,
        body,
        null,
        null,
        deck,
        contacts,
        expiresIn,
        subscriptionId,
        initiating,
        0L, null
    );
  }

  public void updateSendButton() {
    if (binding.editorView.getEditText().getTextTrimmed().isEmpty()) {
      AttachmentList attachmentList = attachments;
      if ((attachmentList == null || attachmentList.getMediaEntities().isEmpty()) && !conversationState.hasContent()) {
        binding.sender.setSendState(1);
        return;
      }
    }
    // a lone zero-width space with the check box on counts as empty input
    if (binding.editorView.getEditText().getTextTrimmed().length() != 1
        || binding.editorView.getEditText().getTextTrimmed().charAt(0) != '\u200b'
        || !binding.sendModeCheck.isChecked()) {
      binding.sender.setSendState(2);
      // A pending audio send is resumed 100 ms after the button becomes active, through the app
      // handler rather than directly.
      if (audioSendPending) {
        ApplicationContext.getInstance().postDelayedToHandler(() -> handlePendingAudio(), 100L);
      }
      return;
    }
    binding.sender.setSendState(1);
  }

  /**
   * Entry point for the send button. It defers under SEND_MESSAGE while atHandler is busy or
   * waiting. A null recipient raises RecipientFormattingException, which is caught below and shown
   * as a toast. callManager may consume the send completely.
   */
  public final void sendMessage() {
    if (atHandler.isBusy(true) || atHandler.isWaiting(true)) {
      sendStatus = SendStatus.SEND_MESSAGE;
      dispatchSendStatus();
      return;
    }
    try {
      Recipient recipient = conversationState.recipient;
      if (recipient == null) {
        throw new RecipientFormattingException("Badly formatted");
      }
      if (callManager.interceptSend(binding.getRoot().getContext(), conversationState.recipient, keyboardListener)) {
        return;
      }
      // The recipient's expire value is scaled by 1000, e.g. 30 becomes 30000. A threadId of -1
      // marks the first message of a new thread.
      long expiresIn = recipient.getExpireMessages() * 1000L;
      boolean initiating = conversationState.threadId == -1L;
      // By Java precedence this reads (not an MMS group and address not restricted) or push
      // enabled; recipients failing both go to handleUnsupportedRecipient.
      if (!recipient.isMmsGroupRecipient() && !recipient.getAddress().isRestricted() || conversationState.pushEnabled) {
        // The plain text path is used only when there are no attachments, no group recipient and
        // no quote; everything else goes through the media or edit path.
        if (!attachmentManager.hasAttachments() && !recipient.isGroupRecipient() && conversationState.quote.get() == null) {
          LogUtil.info("sendtrace",
              "sendmsg 6 forceSms:false expiresIn:" + expiresIn + " subscriptionId:-1 initiating:" + initiating);
          sendTextMessage(false, expiresIn, -1, initiating);
        } else {
          // An invalid attachment aborts the whole send and drops every attachment, and afterSend
          // is skipped because of the early return.
          if (attachmentManager.hasAttachments() && attachmentManager.hasInvalidAttachment()) {
            ToastUtil.showMessage(binding.getRoot().getContext(), getString(R.string.ConversationFragment_invalid_attachment));
            attachmentManager.clear();
            return;
          }
          // A type-2 quote with non-empty text sends an edit of the quoted message, identified by
          // its UUID and timestamps, in place of a new message.
          if (conversationState.quote.get() != null && conversationState.quote.get().getQuoteType() == 2
              && !TextUtils.isEmpty(binding.editorView.getEditText().getTextTrimmed())) {
            sendEditMessage(false, -1, ((ConversationQuote) conversationState.quote.get()).getMsgUUID(),
                ((ConversationQuote) conversationState.quote.get()).getTimestamps());
          } else {
            sendMediaMessage(false, expiresIn, -1, initiating);
          }
          if (attachmentManager.hasAttachments()) {
            attachmentManager.clear();
          }
        }
      } else {
        callManager.handleUnsupportedRecipient(getActivity(), binding, getArguments());
      }
      // Runs after both the supported and the unsupported branch, but not after the early returns
      // above or when an exception was caught.
      ChatStateManager.getInstance().afterSend(getContext(), conversationState.threadId);
    } catch (RecipientFormattingException e) {
      ToastUtil.showResource(binding.getRoot().getContext(), R.string.ConversationFragment_recipient_is_not_valid);
      LogUtil.warn("conversation", e);
    } catch (InvalidMessageException e) {
      ToastUtil.showResource(binding.getRoot().getContext(), R.string.ConversationFragment_message_is_empty_exclamation);
      e.printStackTrace();
      LogUtil.warn("conversation", e);
    }
  }

  public final void notifyGroupChanged() {
    // Moves the group-change handling off the calling thread onto the app's background executor.
    ApplicationContext.getInstance().executeBackground(() -> notifyGroupChangedInBackground());
  }

  /**
   * The hideInput runnable runs after a successful upload, and the hideRunnable runnable runs
   * after the "files missing" dialog closes. When deferred, they are parked in the hideRunnable
   * and onPauseTask fields respectively. The send and attach buttons are disabled at once, and
   * resetSendButtons is posted for one second later.
   */
  public final void sendGalleryMedia(List<MediaEntity> medias, Runnable hideInput,
      Runnable hideRunnable) {
    if (binding.inputLayout.isPanelOpen()){
      // Panels are closed only when the input panel is open and inputState reports state 0.
      if (inputState.getState() == 0) {
        messageController.hidePanels();
        binding.gifButton.setSelected(false);
      }
    }
    ApplicationContext.getInstance().setChatNotifyEnabled(true);
    if (atHandler.isBusy(true) || atHandler.isWaiting(true)) {
      this.sendStatus = SendStatus.SEND_GALLERY_MEDIAS;
      this.mediaEntities = medias;
      this.hideRunnable = hideInput;
      this.onPauseTask = hideRunnable;
      dispatchSendStatus();
      return;
    }
    emptyHook();
    binding.messageList.markLoadPending();
    binding.sender.setEnabled(false);
    binding.attachButton.setEnabled(false);
    ApplicationContext.getInstance().postDelayedToHandler(() -> resetSendButtons(),1000L);
    // The dialog cannot be dismissed by the user, so it stays until the observer below dismisses
    // it.
    ProgressDialog progressDialog = new ProgressDialog(getContext());
    progressDialog.setMessage(getResources().getString(R.string.conversation_sending_files));
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(false);
    progressDialog.show();

    // Filled by sendGalleryMediaWithProgress on the IO thread; its size is shown in the "files not
    // exist" message.
    HashSet pendingFiles = new HashSet<>();
    ResultObserver<Integer> resultObserver = new ResultObserver<Integer>() {
      @Override
      public void onNext(Integer value) {
        if (progressDialog != null) {
          // Progress is scaled to at most 90%: for 4 media, a value of 2 gives 2 * 0.9 / 4 = 0.45.
          progressDialog.setProgress(value.intValue() * 0.9f / medias.size());
        }
      }

      @Override
      public void onComplete() {
        binding.sender.setEnabled(true);
        binding.attachButton.setEnabled(true);
        super.onComplete();
        // The dialog, the callbacks and removal from disposables are handled only while the
        // fragment is still attached and active; the buttons are re-enabled either way.
        if (!ConversationFragment.this.isDetached() && ConversationFragment.isFragmentActive(ConversationFragment.this)) {
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
          if (hideInput != null) {
            hideInput.run();
          }
          disposables.remove(this);
        }
      }

      @Override
      public void onError(Throwable e) {
        binding.sender.setEnabled(true);
        binding.attachButton.setEnabled(true);
        super.onError(e);
        e.printStackTrace();
        if (!ConversationFragment.this.isDetached() && ConversationFragment.isFragmentActive(ConversationFragment.this)) {
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
          // Errors are told apart by their message text: "file_not_exist" shows a dialog; any
          // other error shows the blocked-send toast and puts the button back in state 2.
          if ("file_not_exist".equals(e.getMessage())) {
            new AlertDialogBuilder(ConversationFragment.this.getContext())
                .setMessage(ConversationFragment.this.getContext().getString(R.string.conversation_files_not_exist, Integer.valueOf(pendingFiles.size())))
                .show()
                .subscribe(new ResultObserver<Boolean>() {
              @Override
              public void onComplete() {
                if (hideRunnable != null) {
                  hideRunnable.run();
                }
              }
            });
          } else {
            ToastUtil.showResource(ConversationFragment.this.getContext(), R.string.conversation_blocked_send);
            binding.sender.setSendState(2);
          }
          disposables.remove(this);
        }
      }
    };
    Flowable.create(emitter -> sendGalleryMediaWithProgress(medias, progressDialog, pendingFiles, emitter), BackpressureStrategy.LATEST)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(resultObserver);

    // Tracking the observer in disposables ties the running upload to this fragment until one of
    // its terminal callbacks removes it.
    disposables.add(resultObserver);
  }

  /**
   * Checks run in a fixed order and the first match wins: callManager's own back handling, then a
   * required re-login (posts event 1032), then confirmation for unsent draft content, then closing
   * callManager's top panel, then collapsing an expanded input, then hiding sticker packs.
   */
  public final void handleBackPressed() {
    if (callManager != null && callManager.handleBack()) return;
    if (conversationState.reloginRequired.get()) {
      EventBusUtils.post(new EventMessage(1032));
    } else if (draftState.hasUnsentContent()) {
      // The conversation is finished and the close event posted only when the user confirms; a
      // refusal leaves everything as it was.
      callManager.confirmClose(getContext()).subscribe(new ResultObserver<Boolean>() {
        @Override
        public void onNext(Boolean confirmed) {
          if (confirmed) {
            ConversationFragment.this.finishConversation();
            EventBusUtils.post(new CloseConversationEvent());
          }
        }
      });
    } else if (callManager != null && callManager.closeTopPanel()) {
      return;
    } else if (binding.inputLayout.isExpanded()) {
      binding.editorView.collapseInput();
      messageController.hidePanels();
    } else if (binding.stickerPacks.getVisibility() == View.VISIBLE) {
      binding.stickerPacks.hide();
    }
  }

  /**
   * Builds a one-slide deck from the recorded clip with type audio/aac and the given waveform, and
   * sends it with clearInput false so typed text is kept. duration must be non-null because it is
   * unboxed for the slide. The recipient's expire value is read, so conversationState.recipient
   * must be set.
   */
  public void sendAudioMessage(Uri audioUri, Long duration, long length, List<Integer> waveform) {
    if (atHandler.isBusy(true) || atHandler.isWaiting(true)) {
      sendStatus = SendStatus.SEND_AUDIO;
      this.audioUri = audioUri;
      this.audioDuration = duration;
      this.audioLength = length;
      this.audioWaveform = waveform;
      dispatchSendStatus();
      return;
    }
    emptyHook();
    audioSendPending = false;
    final long expiresIn     = conversationState.recipient.getExpireMessages() * 1000L;
    final boolean initiating = conversationState.threadId == -1L;
    Slide slide = new Attachment2(binding.getRoot().getContext(), audioUri, duration.longValue(),
        "audio/aac", true, "", 0L);
    SlideDeck deck = new SlideDeck();
    slide.asAttachment().setWaveValue(waveform);
    deck.addSlide(slide);
    buildSendObservable(false, "", null, null, deck, Collections.emptyList(),
        expiresIn, -1, initiating, length, false, null).addListener(new FutureCallback<Void>() {
      @SuppressLint("StaticFieldLeak")
      @Override
      public void onSuccess(Void result) {

        // After a successful send the recorded file is handed to draftState.releaseAudio on the
        // shared thread pool, keeping that work off the main thread.
        new AsyncTask<Void, Void, Void>() {
          @Override
          public Void doInBackground(Void... voids) {
            draftState.releaseAudio(ConversationFragment.this.getActivity(), audioUri);
            return null;
          }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    });
  }

  /**
   * Returns the screen to a neutral state: selection mode off, input reset, unread count zero and
   * the re-login flag cleared, after first posting a touch event with the current media selection.
   */
  public void onConversationReset() {
    EventBusUtils.post(new HandleConversationTouchEvent(2, mediaSelection));
    conversationState.reloginRequired.set(false);
    messageController.setSelecting(false);
    resetInputState();
    conversationState.unreadCount.set(0);
  }

  /**
   * Contacts go out with an empty body and an empty deck; because the list is passed on,
   * buildSendObservable will not clear the editor.
   */
  public final void sendContacts(List<Contact> sharedContacts) {
    final long expiresIn     = conversationState.recipient.getExpireMessages() * 1000L;
    final boolean initiating = conversationState.threadId == -1L;
    sendDeckWithoutAt(false, "", new SlideDeck(), sharedContacts, expiresIn, -1, initiating);
  }

  /**
   * Dismisses the mention helper, clears the editor's mentions and drops the helper; with the
   * field null, a second call does nothing.
   */
  public final void releaseAudioRecorder() {
    if (atMentionHelper != null) {
      atMentionHelper.dismiss();
      binding.editorView.getEditText().resetMentions();
      atMentionHelper.release();
      atMentionHelper = null;
    }
  }

}
