package com.beltadex.ant.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.beans.LocationInfo;
import com.beltadex.ant.beans.TGStickerRequest;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.events.ChatFileExpirationEvent;
import com.beltadex.ant.events.ClearConversationItemHolderEvent;
import com.beltadex.ant.events.CloseConversationEvent;
import com.beltadex.ant.events.ConversationItemEvent;
import com.beltadex.ant.events.ConversationPageSwitchEvent;
import com.beltadex.ant.events.HandleReplyEvent;
import com.beltadex.ant.events.ReminderUpdateEvent;
import com.beltadex.ant.events.StartConversationSlidingEvent;
import com.beltadex.ant.events.StopMediaPlayEvent;
import com.beltadex.ant.events.TypingStateEvent;
import com.beltadex.ant.events.UnreagisterConversationEventsEvent;
import com.beltadex.ant.mms.TempAttachmentManager;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.error.SafetyNumberChangeDialog;
import com.beltadex.ant.ui.map.MapFactory;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import ant.app.core.mention.helper.AtMentionHelper;
import lib.im.app.database.CallRecordDao;
import com.beltadex.ant.database.DatabaseFactory;
import app.database.ContactNameResolver;
import com.beltadex.ant.database.model.MessageRecord;
import skin.SkinManager;
import com.beltadex.ant.sticker.data.StickerManager;
import app.shared.core.tasks.scheduler.TaskScheduler;
import app.shared.core.ui.conversation.panel.bottom.BottomPanel;
import app.shared.core.ui.conversation.panel.bottom.BottomPanelCache;
import app.shared.core.ui.conversation.panel.bottom.BottomPanelRegistry;
import com.beltadex.ant.view.chat.state.ChatStateManager;
import app.core.main.chat.conversation.state.ConversationMediaState;
import app.main.core.ui.conversation.input.AttachmentList;
import app.shared.core.ui.conversation.input.ConversationDataSource;
import app.shared.core.ui.conversation.input.InputState;
import app.shared.core.ui.conversation.controller.DraftState;
import app.shared.core.ui.conversation.controller.InputController;
import app.shared.core.ui.conversation.controller.MessageController;
import app.shared.core.ui.conversation.item.ConversationDecoration;
import app.core.main.chat.options.model.ChatOptionsModel;
import shared.ant.app.ui.chat.options.KeyboardListener;
import app.shared.core.util.KeyboardHelper;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.rx.ResultObserver;
import picker.LubanUtil;
import io.reactivex.BackpressureStrategy;
import io.realm.Realm;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationFragment extends BaseFragment implements RecipientModifiedListener, ui.theme.skin.core.widget.ThemeAware, SafetyNumberChangeDialog.Callback {
  public static final String TAG = ConversationFragment.class.getSimpleName();
  public static Handler handler = new Handler();
  public ConversationViewBinding binding;
  public boolean keepMediaOnHide;
  public boolean isShowing;
  public boolean conversationLoaded;
  public boolean releasing;
  public Runnable pendingTask;
  public AttachmentList attachmentList;
  public DraftState draftState = new DraftState();
  public TempAttachmentManager tempAttachmentManager;
  public BroadcastReceiver receiver;
  public boolean conversationOpened;
  public InputState inputState;
  public ui.kit.base.res.layout.InflaterProvider stubInflater;
  public ChatOptionsModel chatOptions;
  public AtMentionHelper mentionHelper;
  public HashSet<io.reactivex.disposables.Disposable> disposables = new HashSet<>();
  /**
   * Reset to DEFAULT when the conversation is released.
   */
  public SendStatus sendStatus = SendStatus.DEFAULT;
  public SkinManager skinManager = new SkinManager(Collections.emptyList());
  /**
   * Set back to false when the fragment is shown with a recipient.
   */
  public boolean needsReload = false;


  public enum SendStatus {
    DEFAULT,
    SEND_MESSAGE,
    SEND_GALLERY_MEDIAS,
    SEND_STICKER,
    SEND_SHARE,
    SEND_CONTACTOR,
    SEND_AUDIO,
    SEND_FAILED,
    SEND_MULTI_FAILED
  }

  public BottomPanel bottomPanel;
  public Future loadFuture;
  public KeyboardHelper keyboardHelper;
  public ConversationDataSource dataSource;
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveShowPackStickersEvent(EventMessage<Long> eventMessage) {

    // Every EventMessage subscriber receives every EventMessage, so each handler filters on its
    // own code and ignores all others.
    if (eventMessage.getCode() != 1083) return;
    if (eventMessage.getData() == null) return;

    // The height of the window's content view is what is passed to the sticker panel.
    final int screenHeight = getActivity().getWindow().findViewById(android.R.id.content).getHeight();

    messageController.hidePanels();

    binding.stickerPanel.showStickerPack(new io.reactivex.disposables.CompositeDisposable(), Realm.getDefaultInstance(), eventMessage.getData(), screenHeight, true);

    if(eventMessage.getData() != null)
    binding.stickerPanel.showStickerPack(new io.reactivex.disposables.CompositeDisposable(), Realm.getDefaultInstance(), eventMessage.getData(), screenHeight, true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveShowTGPackStickersEvent(EventMessage<TGStickerRequest> eventMessage) {

    if (eventMessage.getCode() != 1084) return;
    if (eventMessage.getData() == null) return;

    final int screenHeight = getActivity().getWindow().findViewById(android.R.id.content).getHeight();

    if (eventMessage.getData() != null)
      binding.stickerPanel.showTgStickerPack(new io.reactivex.disposables.CompositeDisposable(), Realm.getDefaultInstance(), eventMessage.getData(), screenHeight, true);
  }

  /**
   *
   * 如果设置里面的设置语音监听模式开启，session窗口设置为true，反之：false
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveVoiceEvent(EventMessage eventMessage) {
    if (eventMessage.getCode() != 1040) return;

    conversationState.listenModeEnabled.set(PreferenceUtil.isVoiceListenModeEnabled(binding.getRoot().getContext() ));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowTurnUpVoice(EventMessage eventMessage) {
    if (eventMessage.getCode() != 1042) return;
    inputController.showTurnUpVoiceHint(binding.getRoot().getContext(), binding.getRoot() );
  }

  @Subscribe
  public void onReplyEvent(HandleReplyEvent event ){
    messageController.startReply(event.messageRecord ,event.showKeyboard );
    focusInput();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onStartSlideBack(StartConversationSlidingEvent event) {
    messageController.hidePanels();
    binding.stickerPanel.hide();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onStopMedia(StopMediaPlayEvent event) {
    stopMediaPlayback();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSwitchPage(ConversationPageSwitchEvent event) {
    inputController.switchPage(this, event.intent);
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onTypingStateEvent(TypingStateEvent e) {

    Recipient current = conversationState.recipient;
    // Typing indicators are shown only for group chats, and only for events whose convId contains
    // this group's serialized address.
    if(current != null && current.isGroupRecipient() && e.convId.contains(conversationState.recipient.getAddress().serialize()) ) {

        handler.post(null);
        // typingStates is keyed by sender number, so a newer event from the same sender replaces
        // the older one.
        typingStates.put(e.number, e);

        for (Iterator<String> iterator = typingStates.keySet().iterator(); iterator.hasNext(); ) {
          String key = iterator.next();
          System.out.println(key + ":" + typingStates.get(key).timestamp);
          // Entries older than 6000 ms are dropped. For example, at now = 10000 an entry stamped
          // 4000 is removed and one stamped 4001 is kept.
          if(typingStates.get(key).timestamp <= System.currentTimeMillis() - 6000 ) {
            iterator.remove();
          }
        }

        if(typingStates.size() > 0) {

          List<Map.Entry<String, TypingStateEvent> > list = new ArrayList<>(typingStates.entrySet());

          // Sorted by timestamp in ascending order, so list.get(0) is the oldest typist still
          // inside the window.
          Collections.sort(list, new Comparator<Map.Entry<String, TypingStateEvent> >() {
            // 后面的大于前面的
            public int compare(Map.Entry<String, TypingStateEvent> o1, Map.Entry<String, TypingStateEvent> o2) {
              return o1.getValue().timestamp > o2.getValue().timestamp ? 1:-1 ;
            }
          });

          for (Map.Entry<String, TypingStateEvent> m : list) {
            System.out.println(m.getKey() + ":" +m.getValue().toString());
          }
          Recipient recipients = Recipient.from( getContext(), Address.fromExternal( getContext(), list.get(0).getValue().number) , true);

          ContactNameResolver phoneUtil = DatabaseFactory.getContactNameResolver(getContext());
          String displayName = phoneUtil.getDisplayName(recipients.getAddress().serialize(), (conversationState.recipient != null && conversationState.recipient.isGroupRecipient())? conversationState.recipient.getAddress().serialize(): "" );

          // The name shown follows this order: the remark if set, otherwise the resolved display
          // name, otherwise the profile name.
          if ( TextUtils.isEmpty((recipients.getRemarks())) ) {
            if (TextUtils.isEmpty(displayName)) {
              displayName = recipients.getProfileName();
            }
          } else {
            displayName = recipients.getRemarks();
          }

          if ( list.size() == 0 ) {
            conversationState.typingText.set(null);
          } else if ( list.size() == 1 ) {
            // Names longer than 12 characters are cut to 11 characters plus "...". A 15-character
            // name becomes 14 characters, while a 12-character name is shown in full.
            String state = String.format(getContext().getString(2131821980), displayName.length() > 12? displayName.substring(0, 11) + "..." : displayName);
            conversationState.typingText.set(state);
          } else if ( list.size() > 1 ) {
            String state = String.format(getContext().getString(2131821981), displayName.length() > 12? displayName.substring(0, 11) + "..." : displayName, list.size() + "");
            conversationState.typingText.set(state);
          }

          conversationState.typingVisible.set(true);
          messageController.updateSubtitle();

          // Only the newest timeout may run. The previous one is removed, so the indicator clears
          // 6000 ms after the last typing event.
          if ( typingTimeout != null) {
            handler.removeCallbacks(typingTimeout);
          }

          handler.postDelayed(typingTimeout = new Runnable() {
            @Override
            public void run() {

              conversationState.typingText.set(null);
              conversationState.typingVisible.set(false);
              messageController.updateSubtitle();
            }
          }, 6000);
        } else {
          conversationState.typingText.set(null);
          conversationState.typingVisible.set(false);
          messageController.updateSubtitle();
        }
      }
  }

  public List<Contact> contacts;

  /**
   * A TreeMap keyed by sender number, holding at most one typing event per sender.
   */
  public Map<String, TypingStateEvent> typingStates = new TreeMap<>();
  public Runnable typingTimeout = null;

  public final void noOp() {
  }

  /**
   *
   *
   * 监听键盘收缩
   */
  public KeyboardListener keyboardListener = this::onKeyboardVisibilityChanged;

  /**
   * Each case consumes the press in priority order. Only the first matching case acts, and later
   * ones are not checked.
   */
  @Override
  public boolean onBackPressed() {
    if (inputController != null && inputController.dismissOnBack()) {
      return true;
    } else if (conversationState.recordingVoice.get()) {
      EventBusUtils.post(new EventMessage(1032));
      return true;
    } else if (draftState.hasUnsentContent()) {

      // The press is consumed at once. The conversation closes later, and only if the dialog
      // returns true.
      inputController.confirmExit( getContext() ).subscribe(new ResultObserver<Boolean>() {
        @Override
        public void onNext(Boolean aBoolean) {
          if(aBoolean) {
            stopMediaPlayback();
            EventBusUtils.post(new CloseConversationEvent());
          }
        }
      });
      return true;
    } else if (inputController != null && inputController.handleBackPressed()) {
      return true;
    } else if (binding.panelLayout.isPanelShowing()) {
      binding.inputPanel.hidePanel();
      messageController.hidePanels();
      return true;
    } else if( binding.stickerPanel.getVisibility() == View.VISIBLE ) {
      binding.stickerPanel.hide();
      return true;
    } else if ( conversationState.replying.get() ) {
      /**
       * 取消引用回复的消息
       */
      conversationState.replying.set( false);
      binding.inputPanel.hideReply();
    }

    EventBusUtils.post(new CloseConversationEvent());

    return super.onBackPressed();
  }

  public InputController inputController = new InputController();
  public ConversationMediaState conversationState = new ConversationMediaState();

  public MessageController messageController = new MessageController(this);

  @Deprecated
  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressLint("StaticFieldLeak")
  public void sendEndSession(EventMessage<MessageRecord> messageEvent) {
    if (messageEvent.getCode() != 1037) return;

    final MessageRecord messageRecord = messageEvent.getData();
    CallRecordDao callRecordDao = DatabaseFactory.getCallRecordDao(ApplicationContext.getInstance());

    // BackpressureStrategy.LATEST keeps only the newest pending item when the consumer falls
    // behind.
    io.reactivex.Flowable.create(e -> emitEndSession( callRecordDao, messageRecord, e), BackpressureStrategy.LATEST)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ResultObserver<Long>(){});

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void setSaveThread(String value) {
    // A plain String event with this exact value clears the pending thread save; any other string
    // is ignored.
    if (TextUtils.equals(value, "set_save_thread")) {
      conversationState.pendingThreadSave = false;
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void showLocation(ConversationItemEvent<LocationInfo> event) {
    if (getActivity() != null) {
      MapFactory.getInstance().showLocation(getActivity(), event.data );
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void switchSenderMode(EventMessage event) {
    if (event.getCode() == 10802) {
      binding.senderModeView.setMode(5);
    } else if (event.getCode() == 10803 && binding.inputPanel.getEditText().getTextTrimmed().isEmpty() && (this.attachmentList == null || this.attachmentList.getAttachments().isEmpty()) && !conversationState.hasPendingContent()) {
      binding.senderModeView.setMode(1);
      binding.senderModeView.setEnabled(false);
      // The sender mode view stays disabled for 200 ms after switching to mode 1.
      TaskScheduler.postDelayed(new Runnable() {
        @Override
        public void run() {
          binding.senderModeView.setEnabled(true);
        }
      }, 200);
    }
  }

  // Interface and method implementations for fragment lifecycle
  @Override
  public void onShow() {
    super.onShow();
    loadSettings();
    startObserving();

    binding.inputPanel.setMarkdownIsShow(true);

    if (!conversationState.replying.get()) {
     binding.inputPanel.hideReply();
    }

    isShowing = true;

    LogUtil.i(TAG, "onShow");

    // With a recipient already set, the existing conversation is rebound and marked as the
    // visible, active thread. Otherwise it is rebuilt from arguments, but only if a conversation
    // was opened and the arguments carry an address.
    if (conversationState.recipient != null) {
      if (needsReload) {
        LogUtil.i(TAG, "onShow2");
        needsReload = false;
      }


      conversationState.bind(binding);
      messageController.onConversationShown();
      LogUtil.i(TAG, "onShow3");
      conversationState.loadState();
      messageController.refreshMessages();
      ChatStateManager.getInstance().enterThread(binding.getRoot().getContext(), conversationState.threadId);
      MessageNotifier.setVisibleThread(conversationState.threadId);
      ApplicationContext.getInstance().setActiveThreadId(conversationState.threadId);

      inputController.resume();

    } else if (conversationOpened) {

      Bundle bundle = getArguments();

      if (bundle != null && bundle.get("address") != null) {
        loadArguments();
        loadConversation();
      }
    }
    // Dragging the input panel is allowed only while the fragment is shown; onHide turns it off
    // again.
    binding.inputPanel.setDragMode( binding.panelLayout.canDrag() );
  }

  @Override
  public void onHide() {
    super.onHide();
    pauseConversation();
    isShowing = false;
    LogUtil.i(TAG, "onHide");
    // keepMediaOnHide applies to a single hide only and is reset just below.
    if (!keepMediaOnHide && isMediaPlaying()) {
      stopMediaPlayback();
    }

    keepMediaOnHide = false;
    inputController.pause();
    // -1 is passed so that no thread counts as visible while this fragment is hidden.
    MessageNotifier.setVisibleThread( -1);
    stopObserving();
    binding.inputPanel.setDragMode(false );
  }

  @Override
  public void onPrepare() {
    super.onPrepare();
    // The view stubs are handed over only when the host is a BaseActionBarActivity.
    if( getActivity() instanceof BaseActionBarActivity  ) {
      stubInflater.b( binding.pinnedStub.getViewStub(), binding.noticeStub.getViewStub(), binding.unreadStub.getViewStub(), binding.bottomStub.getViewStub(), binding.callStub.getViewStub(),binding.floatingStub.getViewStub() );
    }
  }

  /**
   * 刷新整个页面
   */
  @Override
  public void onRefresh() {
    binding.inputPanel.refreshTheme();

    if (dataSource != null) dataSource.refresh();
    binding.overlay.titleBar.refreshTheme();
    if(binding.messageList.getAdapter() != null ) {
      // The decoration is reset before the adapter rebinds, so items redrawn after a theme refresh
      // use the reset decoration.
      ConversationDecoration.reset();
      binding.messageList.getAdapter().notifyDataSetChanged();
    }
  }

  @Override
  public void onCanceled() {
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ReminderUpdateEvent event) {

  }
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onImageExpired(ChatFileExpirationEvent event) {

  }


  public void closeConversation() {
    releaseConversation(false);
  }

  public void loadArguments() {
    conversationState.reset();
    Bundle bundle = getArguments();
    // Without arguments there is no conversation to show, so the conversation is closed instead.
    if (bundle == null) {
      EventBusUtils.post(new CloseConversationEvent());
      return;
    }

    // If the view does not exist yet, a background thread polls every 10 ms until it is ready. It
    // then applies the arguments on the main thread, because views may only be touched there.
    if (viewCreated)
      initConversation(bundle);
    else {
      new Thread() {
        private void restoreArguments(Bundle bundle) {
          ConversationFragment.initFromArguments(ConversationFragment.this, bundle);
        }

        @Override
        public void run() {
          while (!ConversationFragment.isViewReady(ConversationFragment.this)) {
            try {
              Thread.sleep(10);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          RandomStringUtil.runOnMain(() -> restoreArguments(bundle));
        }
      }.start();
    }
  }

  /**
   * Releases everything tied to the open conversation. The releasing flag makes a nested or
   * repeated call return at once, and the call is a no-op unless a conversation is open. Both
   * flags are reset only at the very end.
   */
  public final void releaseConversation(boolean isOnBackPressed) {
    if (releasing || !conversationOpened)
      return;
    releasing = true;
    // The draft must be saved before anything below clears the edit text or the draft state, or
    // the unsent text would be lost.
    saveDraft();
    StickerManager.getInstance().clearCache();
    binding.messageList.releaseResources();
    onHide();
    releasePlayers();
    bottomPanel.dispose();
    // This fragment unregisters before posting the event below, so it does not receive that event
    // itself.
    EventBusUtils.unregister(this);
    EventBusUtils.post(new UnreagisterConversationEventsEvent());
    if (receiver != null)
      LocalBroadcastManager.getInstance(binding.getRoot().getContext()).unregisterReceiver(receiver);
    // Only a load that is still running is cancelled; a finished or already cancelled future is
    // left as it is.
    if (loadFuture != null && !loadFuture.isCancelled() && !loadFuture.isDone()) {
      loadFuture.cancel(true);
      loadFuture = null;
    }
    stopObserving();
    clearCallbacks();
    stopMediaPlayback();
    conversationState.reset();

    binding.overlay.backgroundImage.setImageDrawable(null);

    // When isOnBackPressed is false, the typed text, temporary attachments and mention state are
    // also wiped. closeConversation always takes this path.
    if (!isOnBackPressed) {

      if (mentionHelper != null) {
        mentionHelper.release();
      }

      messageController.hidePanels();
      binding.panelLayout.hideKeyboard(binding.inputPanel.getEditText());
      tempAttachmentManager.clear();
      binding.inputPanel.getEditText().setText("");
      conversationState.clearDraft();
    }

    inputController.release();
    if (!disposables.isEmpty()) {
      for (io.reactivex.disposables.Disposable it : disposables)
        it.dispose();
    }



    LubanUtil.j().d();
    EventBusUtils.post(new ClearConversationItemHolderEvent() );

    BottomPanelCache.getInstance().clear();
    BottomPanelRegistry.getInstance().reset();

    binding.overlay.topBanner.setVisibility(View.GONE);
    binding.overlay.callBanner.setVisibility(View.GONE);
    binding.overlay.noticeBanner.setVisibility(View.GONE);
    binding.overlay.unreadBadge.setVisibility(View.GONE);
    binding.overlay.backgroundImage.setVisibility(View.GONE);

    messageController.setPendingCount(0);
    messageController.setActive(false);
    // Reset last, so a release that is still running cannot be entered again, and the next open
    // starts from clean state.
    releasing = false;
    conversationOpened = false;
    conversationLoaded = false;
    sendStatus = SendStatus.DEFAULT;

    ApplicationContext.getInstance().setConversationClosed(true);
  }

}
