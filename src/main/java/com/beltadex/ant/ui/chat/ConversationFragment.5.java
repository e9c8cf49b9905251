package com.beltadex.ant.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.chat.at.ui.AtRecyclerView;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.IdentityDatabase;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.events.CloseConversationEvent;
import com.beltadex.ant.events.HandleConversationTouchEvent;
import com.beltadex.ant.jobs.UpdateTypeMessageJob;
import com.beltadex.ant.mms.TempAttachmentManager;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder;
import com.beltadex.ant.ui.chat.widgets.ConversationRecyclerView;
import com.beltadex.ant.ui.error.SafetyNumberChangeDialog;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.event.EventBusUtils;

import ant.app.core.audio.VoicePlayer;
import ant.app.core.audio.player.AudioPlayerManager;
import com.beltadex.ant.database.DatabaseFactory;
import ant.app.core.database.identity.IdentityRecordList;
import com.beltadex.ant.database.model.MessageRecord;
import app.ant.core.dialog.CustomStatusDialog;
import lib.im.app.logging.Log;
import ant.app.core.mention.helper.AtMentionHelper;
import lib.im.app.sms.OutgoingMessage;
import ant.app.core.sms.OutgoingTextMessage;
import ant.app.core.ui.chat.controller.CallStateHelper;
import app.shared.core.ui.conversation.controller.MessageController;
import ant.app.core.ui.chat.controller.RecordController;
import app.shared.core.ui.conversation.input.InputState;
import app.shared.core.ui.conversation.panel.bottom.BottomPanel;
import ant.app.core.ui.chat.state.ConversationState;
import ant.app.core.ui.media.MediaSelectionState;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import ant.app.core.util.ScreenShotListenManager;
import com.app.core.util.ThreadUtil;
import ant.app.core.util.concurrent.SuccessListener;
import com.beltadex.ant.util.rx.ResultObserver;

import gallery.entity.MediaEntity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.CustomStatus;
import org.whispersystems.signalservice.internal.push.Group;
import org.whispersystems.signalservice.internal.push.ReqUpqrcode;
import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;
import org.whispersystems.signalservice.internal.util.JsonUtil;

public class ConversationFragment extends BaseFragment implements RecipientModifiedListener,
    ui.theme.skin.core.widget.ThemeAware, SafetyNumberChangeDialog.Callback {

  public static final String TAG = ConversationFragment.class.getSimpleName();

  public static Handler mainHandler = new Handler();

  public boolean isPaused;
  public BottomPanel bottomPanel;
  public boolean safetyDialogEnabled;
  public boolean keyboardVisible;
  public Runnable initRunnable;
  public ScreenShotListenManager screenShotHelper;
  public boolean conversationInitializing;
  public boolean draftLoaded;
  public List<MediaEntity> mediaEntities;
  public Runnable showRunnable;
  public Runnable hideRunnable;
  public int firstVisiblePosition;
  public int lastVisiblePosition;
  public ui.kit.base.res.layout.InflaterProvider helper;
  public ConversationViewBinding binding;
  public AtMentionHelper atMentionHelper;
  public SignalServiceAccountManager accountManager;
  public TempAttachmentManager attachmentManager;
  public Future  loadFuture;
  public InputState inputState;
  public boolean isFirstLoad;
  public CallStateHelper callManager = new CallStateHelper();
  public ConversationState conversationState = new ConversationState();
  public RecordController recordController = new RecordController();
  public MessageController messageController = new MessageController(this);
  public MediaSelectionState mediaSelection = new MediaSelectionState();
  public SendStatus sendStatus = SendStatus.DEFAULT;
  /**
   * Starts empty, so the safety dialog lists nothing before identity records are loaded.
   */
  public IdentityRecordList identityRecords = new IdentityRecordList(Collections.emptyList());
  public boolean isScreenShotListening = false;
  public boolean conversationLoaded = false;
  public Runnable pendingRunnable = null;

  public final void startScreenShotListening() {
    screenShotHelper = ScreenShotListenManager.getInstance(getContext());
    LogUtil.debug(TAG, "startScreenShotListen");
    // Guards against registering a second listener when called again. getInstance still runs
    // first, so screenShotHelper is refreshed even when this returns early.
    if (isScreenShotListening)
      return;
    if (screenShotHelper != null) {
      screenShotHelper.setListener(new ScreenShotListenManager.OnScreenShotListener() {
        @Override
        public void onScreenshot(String path) {
          if (conversationState.recipient != null) {
            LogUtil.debug(TAG, "ScreenShotListen 正在截屏" + conversationState.recipient.getAddress().serialize());
            UpdateTypeMessage message = new UpdateTypeMessage();
            message.setUpdateType(19);
            UpdateTypeMessage.ScreenshotMessage screenshotMessage = new UpdateTypeMessage.ScreenshotMessage();
            // The stored device id must be a plain integer string, or Integer.parseInt throws a
            // NumberFormatException inside the screenshot callback.
            screenshotMessage.setDeviceId(Integer.parseInt(PreferenceUtil.getDeviceId(getContext())));
            screenshotMessage.setNumber(PreferenceUtil.getLocalNumber(getContext()));
            Recipient recipient = Recipient.from(getContext(), Address.fromExternal(getContext(), PreferenceUtil.getLocalNumber(getContext())), true);
            screenshotMessage.setUsername(recipient.getName());
            // The outgoing notice carries server-adjusted time. The local copy below keeps the
            // device clock as its sent time but is stored with server time.
            screenshotMessage.setTimestamp(Constant.getServerTime(System.currentTimeMillis()));
            if (conversationState.recipient.isGroupRecipient()) {
              screenshotMessage.setConvId(conversationState.recipient.getAddress().serialize());
            }else{
              // For one-to-one chats the conversation id is "localAddress:remoteAddress", with the
              // local side always first. Groups use the group address alone.
              screenshotMessage.setConvId(recipient.getAddress().serialize()+":"+conversationState.recipient.getAddress().serialize());
            }
            message.setScreenshotMessage(screenshotMessage);
            ApplicationContext.getInstance().getJobManager().add(new UpdateTypeMessageJob(getContext(), message));

            // keep a local copy of the screenshot notice in the conversation
            OutgoingMessage messageSelf = new OutgoingTextMessage(recipient, JsonUtil.toJson(message));
            messageSelf.setSentTimeMillis(System.currentTimeMillis());
            messageSelf.setMessageUuid(UUID.randomUUID().toString());
            DatabaseFactory.getMmsSmsDatabase(getContext()).insertMessageOutbox(conversationState.threadId, messageSelf, false, Constant.getServerTime(System.currentTimeMillis()), null, 0);
          }
        }
      });
      screenShotHelper.startListen();
      // Set only when a helper exists. A null helper leaves the flag false, so a later call tries
      // again.
      isScreenShotListening = true;
    }
  }

  public final void showSafetyNumberChangeDialog() {
    // Does nothing until safetyDialogEnabled is set.
    if (!safetyDialogEnabled) {
      return;
    }
    Log.info(TAG, "SendStatus:" + sendStatus);
    List<IdentityDatabase.IdentityRecord> records = identityRecords.getUntrustedRecords();
    // Unverified records are appended after the untrusted ones, so the dialog lists untrusted
    // identities first.
    records.addAll(identityRecords.getUnverifiedRecords());
    SafetyNumberChangeDialog.show(getActivity().getSupportFragmentManager(), records);
  }

  public final void stopAudioPlayback() {
    // Releases the shared player and stops every voice clip, not only ones from this conversation.
    AudioPlayerManager.getInstance(getContext()).release();
    VoicePlayer.stopAll();
  }

  public void resendMessage(MessageRecord message) {
    messageController.resend(message, true);
    // Scrolls to the bottom so the resent message is in view.
    scrollToBottom();
  }

  public void stopRecord() {
    Log.debug("##", "---stopRecord---");
    recordController.stopRecord(getActivity(), true);
  }

  public Boolean hideSoftInput(View view) {
    InputMethodManager manager =
            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (manager != null) {
      // Returns false when the input manager is unavailable or the keyboard was not hidden.
      return manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    return false;
  }

  public final void stopScreenShotListening() {
    LogUtil.debug(TAG, "stopScreenShotListen");
    if (!isScreenShotListening)
      return;
    if (screenShotHelper != null) {
      screenShotHelper.stopListen();
      // Cleared only after a real stopListen. With a null helper the flag stays true and a later
      // start call returns early.
      isScreenShotListening = false;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void closeCamera(String action) {
    // EventBus delivers String events here on the main thread. Only "close_camera" has an effect.
    if (TextUtils.equals("close_camera", action)) {
      binding.bottomMenu.setOpen(false);
    }
  }

  public final void setupAtMentions() {
    // Mentions exist only in non-secret groups. Every other chat leaves atMentionHelper unset.
    if (conversationState.recipient.isGroupRecipient() && !conversationState.isSecret()) {
      final AtRecyclerView atRecyclerView = getAtRecyclerView();
      atMentionHelper =
              new AtMentionHelper(
                      binding.getRoot().getContext(),
                      conversationState.recipient.getAddress().serialize(),
                      atRecyclerView);
      atMentionHelper.setEditText(binding.inputPanel.getEditText());
      binding.inputPanel.getEditText().addAtListener(atMentionHelper);
      atMentionHelper.addTextWatcher(binding.inputPanel.getEditText());
      atMentionHelper.observeVisibility().subscribe(new ResultObserver<Boolean>() {
        @Override
        public void onNext(Boolean visible) {
          // While the mention list is visible the expanded input panel collapses and the input
          // tools are disabled. They are re-enabled when it hides.
          if (visible && binding.inputPanel.isPanelExpanded()) {
            binding.inputPanel.setPanelExpanded(false, false);
          }
          binding.inputPanel.setToolsEnabled(!visible, binding.bottomMenu.isOpen());
        }
      });
    } else {
      releaseAudioRecorder();
    }
  }

  public void postConversationTouchEvent() {
    EventBusUtils.post(new HandleConversationTouchEvent(1, mediaSelection));
  }

  public final void initConversationInfos(Bundle savedInstanceState) {
    Log.error("testforwardmsg", "initConversationInfos->" + conversationInitializing);
    // Re-entrancy guard. The flag is cleared at the end, so a second call while this one runs does
    // nothing.
    if (this.conversationInitializing) {
      return;
    }
    this.conversationInitializing = true;

    binding.toolbar.avatar.setImageDrawable(null);
    // 置顶高度
    binding.inputPanel.setMinTop(0);
    messageController.reset();
    binding.inputPanel.setToolsEnabled(true, binding.bottomMenu.isOpen());
    // Set before conversationState.initialize, which receives this fragment.
    this.conversationLoaded = true;
    conversationState.initialize(binding, savedInstanceState, ConversationFragment.this);
    if(conversationState.recipient.isGroupRecipient()){
      updateGroupMemberCustomStatuses();
    }
    restoreStartingPosition(savedInstanceState);
    // Registered after state is initialized, because event handlers such as closeCamera use
    // binding and conversation state.
    EventBusUtils.register(this);
    binding.recyclerView.setGroupId(conversationState.recipient.getAddress().serialize());
    if(!TextUtils.isEmpty(PreferenceUtil.getAuthInfo(ApplicationContext.getInstance()))) {
      binding.toolbar.authIcon.setImageResource(2131230844);
    } else {
      binding.toolbar.authIcon.setImageResource(2131230846);
    }

    if(conversationState.recipient.isGroupRecipient()){
      Flowable.create(this::loadSecureState, BackpressureStrategy.LATEST)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new ResultObserver<Group>() {
                @Override
                public void onNext(Group group) {
                  if(group!=null){
                    // An expiry of 0 means the group has no QR code validity yet. Only the group
                    // owner pushes the default; other members store nothing in this case.
                    if (group.getExpriedQrCode() == 0L) {
                      if (DatabaseFactory.getGroupDatabase(ConversationFragment.this.getContext()).isGroupOwner(group.getGroupId(), PreferenceUtil.getLocalNumber(getContext()))) {
                        // default QR code validity: one week, in seconds
                        updateGroupQrcode(group.getGroupId(), 604800L);
                        // Stored locally right away. updateGroupQrcode runs on its own thread and
                        // ignores its result, so this value is kept even if the server call fails.
                        PreferenceUtil.setGroupQrcodeExpiry(ConversationFragment.this.getContext(), group.getGroupId(), 604800L);
                      }
                    } else {
                      PreferenceUtil.setGroupQrcodeExpiry(ConversationFragment.this.getContext(), group.getGroupId(), group.getExpriedQrCode());
                    }

                    // Written on both branches so a value cached earlier for this group is always
                    // overwritten.
                    if (group.isMosaic()){
                      PreferenceUtil.setGroupMosaic(getContext(), group.getGroupId(), true);
                    }else{
                      PreferenceUtil.setGroupMosaic(getContext(), group.getGroupId(), false);
                    }

                    PreferenceUtil.cacheGroup(group.getGroupId(), group);//缓存群信息
                    LogUtil.debug(TAG, "入群时 更新群权限 NEW_UPDATE_GROUP_CHATRIGHT:  " + (new Gson().toJson(group)));
                    // Sent only after the group is cached, so receivers read the fresh rights.
                    Intent intent = new Intent("BROARCAST_ACTION_NEW_UPDATE_GROUP_CHATRIGHT");
                    LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(intent);
                  }
                }

                @Override
                public void onError(Throwable e) {
                  super.onError(e);
                  e.printStackTrace();
                }
              });
    }else{
      CustomStatus status = PreferenceUtil.getCustomStatus(getContext(), conversationState.recipient.getAddress().serialize());
      if (status != null) {
        if (status.isFirstStatusChange()) {
          ApplicationContext.getInstance().postDelayedToHandler(new Runnable() {
            @Override
            public void run() {
              new CustomStatusDialog(getContext(), status).show();
            }
          }, 500L);
          // Cleared and persisted before the delayed dialog runs. The dialog then shows at most
          // once per status change, even if the fragment goes away within the 500 ms.
          status.setFirstStatusChange(false);
          PreferenceUtil.setCustomStatus(getContext(), conversationState.recipient.getAddress().serialize(), status);
        }
      }
    }

    this.conversationInitializing = false;
  }

  public void checkAndHandleMessageAction(MessageRecord message, BaseConversationViewHolder baseConversationViewHolder, ConversationRecyclerView.ItemReselectListener listener){
    callManager.checkIdle(getContext()).subscribe(new ResultObserver<Boolean>(){
      @Override
      public void onNext(Boolean check) {
        // The action runs only when no call is active. Recording is stopped first so the
        // reselected item does not overlap an ongoing recording.
        if(check){
          stopRecord();
          listener.onItemReselect(message,baseConversationViewHolder);
        }
      }
    });
  }

  @Override
  public void onMessageResentAfterSafetyNumberChange() {
    Log.info(TAG,"onMessageResentAfterSafetyNumberChange");
    // Reloads identity records after a resend so later checks see the updated trust state. The
    // result itself is not used.
    loadIdentityRecordsAsync().addListener(new SuccessListener<Boolean>() {
      @Override
      public void onSuccess(Boolean result) {
      }
    });
  }

  @SuppressLint("StaticFieldLeak")
  public final void initRecipient() {
    Flowable.create(this::loadRecipient, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResultObserver<Boolean>() {
              @Override
              public void onNext(Boolean loaded) {
                if (loaded) {
                  conversationState.recipient.addListener(ConversationFragment.this);
                  setupRecipientViews(ConversationFragment.this);
                  messageController.onRecipientLoaded();
                  setupInputPanel(ConversationFragment.this);
                  loadConversation(ConversationFragment.this);
                  ConversationFragment.this.onConversationReady();
                } else {
                  EventBusUtils.post(new CloseConversationEvent());
                }
              }
            });
  }

  @SuppressLint("StaticFieldLeak")
  public final void updateGroupQrcode(String groupId, long expriedQrCode) {
    new AsyncTask<Void, Void, Integer>() {
      public String errorMessage = "";

      @Override
      public Integer doInBackground(Void... unused) {
        try {
          ReqUpqrcode reqUpqrcode = new ReqUpqrcode();
          reqUpqrcode.setGroupId(groupId);
          reqUpqrcode.setQrcodeExpried(expriedQrCode);
          ApplicationContext.getInstance()
                  .getCommunicationModule()
                  .provideSignalAccountManager()
                  .upQrcodePath(reqUpqrcode);
        } catch (ServiceErrorException se) {
          // Result codes: 1 success, 6 service error with message, 2 network failure, 3 timeout, 0
          // any other failure. onPostExecute ignores them.
          errorMessage = String.format(getString(2131822890), se.getMessage());
          return 6;
        } catch (PushNetworkException e) {
          e.printStackTrace();
          return 2;
        } catch (TimeOutException e2) {
          e2.printStackTrace();
          return 3;
        } catch (NonSuccessfulResponseCodeException e3) {
          e3.printStackTrace();
          return 0;
        } catch (Exception exception) {
          exception.printStackTrace();
          return 0;
        }
        return 1;
      }

      @Override
      public void onPostExecute(Integer result) {
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  public final void initNotifyAndDrafts() {
    MessageNotifier.setVisibleThread(conversationState.threadId);
    ApplicationContext.getInstance().setLastCheckTime(conversationState.threadId);
    Log.error("testforwardmsg", "initNotifyAndDrafts->" + conversationState.isForwarding);
    conversationState.loadDraft(binding, getArguments())
            .addListener(
                    new SuccessListener<Boolean>() {
                      @Override
                      public void onSuccess(Boolean hasStart) {

                        // A null result counts as false, so nothing is initialised unless the
                        // draft load reports a start.
                        if (hasStart != null && hasStart) {
                          ThreadUtil.runOnMain(
                                  new Runnable() {
                                    @Override
                                    public void run() {

                                        init();

                                    }
                                  });
                        }
                      }

                      private void updateStateView() {
                        binding.stateView.setState(2);
                      }

                      private void init() {
                        messageController.setLoading(false);
                        Log.error(
                                "testforwardmsg", "initNotifyAndDrafts 1->" + conversationState.isForwarding);
                        if (conversationState.isForwarding) {
                          messageController.bindFragment(ConversationFragment.this);
                          // Posted rather than run inline, so the state view changes after the
                          // current main-thread work ends.
                          ApplicationContext.getInstance().postToHandler(new Runnable() {
                            @Override
                            public void run() {
                              updateStateView();
                            }
                          });

                        } else {
                          // Shared text is handled only for action type 2 with non-empty text.
                          // Scrolling to the end comes after it, so the list ends at the newest
                          // item.
                          if (conversationState.actionType == 2
                                  && !TextUtils.isEmpty(conversationState.shareText)) {
                            handleSharedText(ConversationFragment.this);
                          }
                          binding.recyclerView.scrollToEnd();
                          if(conversationState.isSecret()){
                            // atMentionHelper is only created by setupAtMentions for non-secret
                            // groups, so it can be null here.
                            if(atMentionHelper !=null){
                              atMentionHelper.refresh();
                            }
                          }
                        }
                      }
                    });
  }
}
