/*
 * Runs one chat screen. It binds the conversation state and message list to the view binding, and
 * it turns the composer's text, markdown spans, mentions, stickers, gallery media, voice
 * recordings, contact cards and locations into outgoing messages. It also reacts to local
 * broadcasts, event-bus events and picker results. Messages are built on the main thread, sent on
 * RxJava background schedulers or AsyncTask pools, and results come back on the main thread. When
 * the identity list atHandler reports identities needing confirmation, a send is held: its kind
 * goes into sendStatus, its inputs into pending fields, and onSendAnywayAfterSafetyNumberChange
 * replays it. The expected order is setupViews from onCreateView, then initConversation or
 * initConversationInfos, then afterInit; onShow and onHide toggle observers, and
 * releaseConversation saves the draft and tears the conversation down.
 */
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

import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.OpenableColumns;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.AtRange;
import com.beltadex.ant.beans.ConversationQuote;
import com.beltadex.ant.events.CloseConversationEvent;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.ui.group.controllers.GroupMemberViewHelper;
import com.beltadex.ant.util.Constant;
import app.main.core.database.model.GroupRecord;
import com.app.core.util.TraceLog;
import shared.app.core.ui.widget.dialog.AlertDialogBuilder;
import app.main.core.ui.conversation.input.AttachmentList;
import com.beltadex.ant.view.chat.state.ChatStateManager;
import app.main.core.ui.dialog.SendProgressDialog;
import app.main.core.ui.widget.keyboard.KeyboardWatcher;
import com.beltadex.ant.util.rx.ResultObserver;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceMark;
import theme.support.core.base.manager.ThemeManager;
import android.os.AsyncTask;
import android.view.View;
import com.beltadex.ant.beans.ShareContent;
import com.beltadex.ant.events.HandleConversationTouchEvent;
import com.beltadex.ant.recipients.RecipientFormattingException;
import com.beltadex.ant.ui.share.ForwardMessage;
import ant.app.core.mention.helper.AtMentionHelper;
import com.beltadex.ant.mms.Attachment2;
import shared.ant.app.mms.EncryptedOutgoingMessage;
import shared.ant.app.mms.QuoteRecord;
import com.beltadex.ant.contactshare.ContactShareUtils;
import app.core.main.chat.options.model.ChatOptionsModel;
import shared.ant.app.ui.dialog.ProgressDialog;
import app.ant.core.util.TimeUtil;
import shared.ant.app.util.concurrent.FutureCallback;
import com.beltadex.ant.util.concurrent.SettableFuture;
import ui.kit.base.res.layout.InflaterProvider;
import io.reactivex.schedulers.Schedulers;
import java.util.UUID;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.beltadex.ant.chat.at.ui.AtRecyclerView;
import com.beltadex.ant.components.ComposeText;
import com.beltadex.ant.events.RefreshCustomStatusEvent;
import com.beltadex.ant.mms.TempAttachmentManager.MediaType;
import app.shared.core.database.DraftHelper;
import com.beltadex.ant.database.model.ContactShareRecord;
import lib.im.app.logging.Log;
import com.beltadex.ant.markdown.MarkdownParser;
import app.shared.core.markdown.style.span.HeadingSpan;
import app.shared.core.markdown.style.span.OrderedListSpan;
import app.shared.core.markdown.style.span.UnorderedListSpan;
import app.shared.core.sms.SecureOutgoingMessage;
import app.shared.core.ui.conversation.presenter.ConversationPresenter;
import java.util.Comparator;
import org.whispersystems.signalservice.api.messages.SignalServiceMark.Type;
import org.whispersystems.signalservice.internal.push.GroupMember;
import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;
import android.view.inputmethod.InputMethodManager;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.IdentityDatabase;
import com.beltadex.ant.jobs.UpdateTypeMessageJob;
import com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder;
import ant.app.core.audio.VoicePlayer;
import ant.app.core.audio.player.AudioPlayerManager;
import ant.app.core.database.identity.IdentityRecordList;
import app.ant.core.dialog.CustomStatusDialog;
import lib.im.app.sms.OutgoingUpdateTypeMessage;
import ant.app.core.ui.chat.controller.RecordController;
import ant.app.core.util.ScreenShotListenManager;
import com.app.core.util.ThreadUtil;
import ant.app.core.util.concurrent.SuccessListener;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.CustomStatus;
import org.whispersystems.signalservice.internal.push.Group;
import org.whispersystems.signalservice.internal.push.ReqUpqrcode;
import org.whispersystems.signalservice.internal.util.JsonUtil;
import android.app.Activity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import com.beltadex.ant.search.SearchChatHistoryActivity;
import com.beltadex.ant.sticker.bean.StickerBean;
import com.beltadex.ant.ui.friends.SelectSingleFriendActivity;
import com.beltadex.ant.ui.view.ChatSender;
import com.beltadex.ant.push.AccountManagerFactory;
import app.shared.core.sticker.StickerSelectedListener;
import app.shared.core.ui.conversation.input.GalleryPanel;
import app.shared.core.ui.conversation.input.AttachmentMenu;
import app.shared.core.ui.conversation.input.PanelItem;
import app.shared.core.ui.conversation.input.StickerDataSource;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import app.shared.core.ui.group.GroupManager;
import app.shared.core.util.KeyboardHelper;
import app.ant.core.util.RandomStringUtil;
import app.shared.core.editor.rich.tool.ToolItem;
import app.shared.core.thread.main.MainThreadExecutor;
import com.beltadex.ant.util.AppLog;
import picker.MediaSizeFilter;
import picker.config.MediaPickerBuilder;
import picker.ui.task.MediaLoadTask;
import picker.task.preview.MediaPreviewTask;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.beltadex.ant.beans.LocationInfo;
import com.beltadex.ant.events.AppTurnToForegroundEvent;
import com.beltadex.ant.events.HandleEditEvent;
import com.beltadex.ant.events.HideKeyboardEvent;
import com.beltadex.ant.events.PhotosPanelCloseEvent;
import com.beltadex.ant.events.PreviewChatAlbumEvent;
import com.beltadex.ant.ui.home.AntHomeActivity;
import app.shared.core.components.location.LocationItem;
import app.shared.core.database.EditNotifier;
import core.ant.app.notifications.NotificationHelper;
import app.shared.core.providers.PersistentBlobProvider;
import app.shared.core.ui.conversation.input.PhotosPanel;
import lib.app.main.util.AppInitializer;
import app.main.core.util.BitmapUtil;
import app.base.core.util.IdentityUtils;
import app.shared.core.util.ImageCompressor;
import com.beltadex.ant.util.Logger;
import app.shared.core.util.concurrent.AsyncResult;
import app.shared.core.util.concurrent.AsyncResultListener;
import app.shared.core.util.concurrent.SettableAsyncResult;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;
import org.whispersystems.libsignal.util.Pair;
import com.beltadex.ant.theme.ThemeColors;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.beans.TGStickerRequest;
import com.beltadex.ant.events.ChatFileExpirationEvent;
import com.beltadex.ant.events.ClearConversationItemHolderEvent;
import com.beltadex.ant.events.ConversationItemEvent;
import com.beltadex.ant.events.ConversationPageSwitchEvent;
import com.beltadex.ant.events.HandleReplyEvent;
import com.beltadex.ant.events.ReminderUpdateEvent;
import com.beltadex.ant.events.StartConversationSlidingEvent;
import com.beltadex.ant.events.StopMediaPlayEvent;
import com.beltadex.ant.events.UnreagisterConversationEventsEvent;
import com.beltadex.ant.ui.map.MapFactory;
import app.database.ContactNameResolver;
import app.shared.core.tasks.scheduler.TaskScheduler;
import app.shared.core.ui.conversation.panel.bottom.BottomPanelCache;
import app.shared.core.ui.conversation.panel.bottom.BottomPanelRegistry;
import app.shared.core.ui.conversation.controller.InputController;
import app.shared.core.ui.conversation.item.ConversationDecoration;
import picker.LubanUtil;
import io.realm.Realm;

/**
 * Receives recipient changes through onModified and onModifyAvatar, and the safety number dialog's
 * answers through its Callback methods. The recipient listener is added in afterInit,
 * updateRecipient and initRecipient. It is removed from the old recipient in updateRecipient and
 * from the current one when closeAndSaveDraft's Flowable is subscribed.
 */
public class ConversationFragment extends BaseFragment implements RecipientModifiedListener, ui.theme.skin.core.widget.ThemeAware,
        SafetyNumberChangeDialog.Callback {

    /**
     * getDraftKey returns this same value, so the identity loader and the group member fetch log
     * under the class name.
     */
    public static final String TAG = ConversationFragment.class.getSimpleName();

    /**
     * Static, so every instance of the fragment shares this one handler. A no-argument Handler
     * binds to the looper of the thread that creates it, here whichever thread first initializes
     * the class. clearCallbacks removes everything queued on it, including the typing timeout and
     * the list refresh posted by checkUnread, whichever instance posted them.
     */
    public static Handler handler = new Handler();

    public CallManager callManager = new CallManager();
    public ConversationMediaState conversationState = new ConversationMediaState();
    public DraftState draftState = new DraftState();
    /**
     * The controller receives this fragment and is bound to the view binding in setupViews; most
     * list, panel and subtitle updates go through it.
     */
    public MessageController messageController = new MessageController(this);

    public GroupPermissionUtil groupChecker;

    /**
     * Handed to callManager whenever a send or an action may be intercepted. The callback is
     * onInputToggle, which posts the result to the input layout, dismisses the progress dialog and
     * either clears awaitingResult or shows a toast.
     */
    public KeyboardListener keyboardListener = this::onInputToggle;

    /**
     * Holds the observers of running gallery sends. Each observer removes itself on completion or
     * error, but only while the fragment is still added. releaseResources(true) disposes and
     * clears the rest. releaseConversation disposes them but leaves them in the set.
     */
    public HashSet<io.reactivex.disposables.Disposable> disposables = new HashSet<>();

    public MediaSelection mediaSelection = new MediaSelection();
    public ConversationViewBinding binding;
    public ActivityLifecycleHelper chatInputPresenter;
    public TempAttachmentManager attachmentManager;
    public List<MediaEntity> mediaEntities;
    public Runnable mediaSentCallback;
    public Runnable mediaFailedCallback;

    /**
     * Re-entry guard for initConversationInfos: it is set at the method's start and cleared at its
     * end, so a call made while one is running returns at once.
     */
    public boolean conversationInitializing;

    /**
     * Kind of send held until identities are confirmed. The matching inputs are kept in pending
     * fields: mediaEntities with hideRunnable and onPauseTask, pendingSticker, pendingIntent with
     * the two position fields, pendingContacts, the audio fields, draft, or pendingMessages. It
     * returns to DEFAULT after one replay and in releaseConversation.
     */
    public SendStatus sendStatus = SendStatus.DEFAULT;

    /**
     * Has one value per send path that can be held; onSendAnywayAfterSafetyNumberChange switches
     * on it to replay the held action, and DEFAULT means nothing is held.
     */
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

    /**
     * The failed message kept by retryFailedSend for a held SEND_FAILED resend.
     */
    public MessageRecord draft;
    public List<MessageRecord> messageRecords;
    /**
     * Group typing events keyed by sender number. A TreeMap keeps one entry per number, so a newer
     * event from the same member replaces the older one.
     */
    public Map<String, TypingStateEvent> typingStates = new TreeMap<>();

    public Runnable pendingCallback = null;
    public boolean isPaused;
    /**
     * sendTextWithDeck passes this as buildSendObservable's clearInput. finishSending sets it true
     * before sending, and onMessageSent sets it false. As a result, only text sent from the send
     * button clears the editor.
     */
    public boolean boldPending;
    public boolean albumPreviewPending;
    public boolean inputExpanded;
    public boolean panelVisible;
    public boolean stickerPanelShown;
    public boolean voiceMode;
    /**
     * Static flag for a voice recording in progress. DraftState's onStart sets it, while onStop,
     * sendAudioMessage and handlePendingAudio clear it. While it is set, sendIfTextPresent leaves
     * the send mode alone, updateSendButton schedules a recheck, and isMediaPlaying returns true.
     */
    public static boolean audioSendPending;

    public BottomPanel bottomPanel;
    /**
     * Sticker kept for a held SEND_STICKER send.
     */
    public StickerRecord pendingSticker;
    public int pendingRequestCode;
    public int pendingResultCode;
    public Intent pendingResultData;
    /**
     * Contact cards kept for a held SEND_CONTACTOR send.
     */
    public List<Contact> pendingContacts;
    public InputPanelController inputPanelController;
    public InputState inputState;
    public Uri pendingUri;
    public Long pendingMessageId;
    public long pendingTimestamp;
    public List<Integer> pendingPositions;
    public KeyboardObserver keyboardObserver;
    public ConversationRecyclerView recyclerView;
    public ChatExtension chatExtension;
    public SignalServiceAccountManager accountManager;

    /**
     * elapsedRealtime of the last call that sendThrottled let through; it starts at 0.
     */
    public long lastClickTime;

    /**
     * The delayed sender re-enable from onEmojiSelected. It is kept so the next emoji can cancel
     * it before posting its own, and clearCallbacks drops the reference.
     */
    public Runnable pendingAction;

    /**
     * The map snapshot future from a PICK_LOCATION result; releaseConversation cancels it when it
     * is neither done nor already cancelled.
     */
    public Future loadFuture;

    /**
     * Guard for handleQuoteForward: while a contact-share forward runs, it is true and another
     * call returns false at once.
     */
    public boolean isClosing;
    public boolean keyboardVisible;
    public Runnable hideRunnable;
    public Runnable onPauseTask;
    /**
     * Result data kept for a held SEND_SHARE replay of onActivityResult.
     */
    public Intent pendingIntent;
    public List<Contact> contacts;
    public ThemeManager themeManager;
    public KeyboardWatcher keyboardWatcher;
    public BroadcastReceiver broadcastReceiver;
    /**
     * Set true by afterInit. onMessageSent acts only while it is true, and isInForeground returns
     * it.
     */
    public boolean isTyping;
    public boolean firstLoadDone = false;

  public boolean destroyed;
  public boolean autoComplete;
  public Uri audioUri;
  /**
   * audioDuration, audioLength and audioWaveform, together with audioUri, keep the arguments of a
   * held sendAudioMessage call for SEND_AUDIO.
   */
  public Long audioDuration;
  public long audioLength;
  public List<Integer>                         audioWaveform;
  public ChatOptionsModel chatEventListener;
  public AtMentionHelper atMentionHelper;
  /**
   * Failed messages kept by retryMultiFailedSend for a held SEND_MULTI_FAILED resend.
   */
  public List<MessageRecord> pendingMessages;
  public Runnable onSendSuccess                = null;

    public boolean isSecureText;
    public boolean isFollow;
    public ConversationPresenter presenter;

  /**
   * True from initNotifyAndDrafts until onHide. While it is false, showSafetyNumberChangeDialog
   * returns at once, so a held send stays in sendStatus with no dialog shown.
   */
  public boolean safetyDialogEnabled;
  public Runnable initRunnable;
  public ScreenShotListenManager screenShotHelper;
  public boolean draftLoaded;
  public Runnable showRunnable;
  /**
   * Together with lastVisiblePosition, stores the request and result codes of a held
   * onActivityResult call; the SEND_SHARE replay passes them back in the same order.
   */
  public int firstVisiblePosition;
  public int lastVisiblePosition;
  public boolean isFirstLoad;
  public RecordController recordController = new RecordController();
  /**
   * Guard for the screenshot listener: startScreenShotListening returns while it is true, and
   * stopScreenShotListening returns while it is false.
   */
  public boolean isScreenShotListening = false;
  public Runnable pendingRunnable = null;

    public GalleryPanel attachments;
    public StickerDataSource dataSource;
    public boolean isAtBottom;
    public KeyboardHelper keyboardHelper;
    public Runnable sendRunnable = null;

    /**
     * Request codes matched in onActivityResult. The attachment menu's file item passes the
     * literal 2, the same value as PICK_DOCUMENT.
     */
    private static final int PICK_GALLERY     = 1;
    private static final int PICK_DOCUMENT    = 2;
    private static final int PICK_AUDIO       = 3;
    private static final int PICK_CONTACT_INFO= 4;
    private static final int SHOW_GROUP_DETAILS = 6;
    private static final int TAKE_PHOTO       = 7;
    private static final int SHOW_RECIPIENT_PREFS = 8;
    private static final int MY_REQUEST_CODE = 52;
    private static final int PICK_LOCATION_ENTRY    = 236;
    private static final int PICK_LOCATION    = 237;
    private static final int PICK_PHOTO       = 31424;
    /**
     * Supplies the inflater for the view binding and the input panels. It is created from the home
     * activity in onCreateView and destroyed in onDestroyView.
     */
    public InflaterProvider personalizationInflateHelper;
    public PhotosPanel   photosPanel;
    /**
     * Identity records of the recipient, or of every group member, starting empty.
     * loadIdentityRecordsAsync replaces it on the main thread. Its checks decide in each send path
     * whether the send is held.
     */
    public IdentityRecordList atHandler = new IdentityRecordList(Collections.emptyList());
    public Runnable queuedAction;

  /**
   * One-shot flag read by onHide: when set, media playback is not stopped on that hide, and onHide
   * clears it afterwards.
   */
  public boolean keepMediaOnHide;
  public boolean isShowing;
  /**
   * Guard set for the duration of releaseConversation so a nested call returns at once.
   */
  public boolean releasing;
  public Runnable pendingTask;
  /**
   * Set by initConversation and cleared at the end of releaseConversation. releaseConversation
   * does nothing unless it is set, and onShow reloads from the arguments only when it is set and
   * the recipient is missing.
   */
  public boolean conversationOpened;
  public boolean needsReload = false;
  /**
   * The pending six-second clear of the group typing subtitle. onTypingStateEvent removes it
   * before posting a new one, so only the newest event's timer runs.
   */
  public Runnable typingTimeout = null;
  public InputController inputController = new InputController();

    public void openMenu() {draftState.show(getActivity(), false);}

    /**
     * Sets up the list adapter at the bundle's starting_position, or at -1 when the key is absent.
     */
    @SuppressLint("StaticFieldLeak")
    public final void restoreStartingPosition(Bundle bundle) {
        DebugLog.error("testconversationinit", "init in fragment.....");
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

        // Clearing before putAll keeps keys of the previous conversation from surviving alongside
        // the new ones.
        arguments.clear();
        arguments.putAll(bundle);

        // The current conversation's draft is saved first. reopenWithBundle runs only once that
        // Flowable emits on the main thread, so the new conversation starts after the old draft is
        // stored.
        closeAndSaveDraft().subscribe(result -> reopenWithBundle(bundle, result));
    }

    /**
     * releaseResources(false) stops audio and drops queued callbacks but leaves running gallery
     * sends alone. The new bundle is then applied, and afterInit completes the setup.
     */
    private void reopenWithBundle(Bundle bundle, Object result) throws Exception {
        DebugLog.error("testforwardmsg", "close old ->");
        releaseResources(false);
        initConversationInfos(bundle);
        afterInit();
    }

    /**
     * Dismisses the draft state's panel when it is active. It is called after a draft is restored
     * into the editor and after an edit starts.
     */
    public void handleBackPress() {
        if (isMessageComposerActive()){
            draftState.dismiss();
        }
    }

    /**
     * Emits whether the recipient's address has unread messages. When it does, a list refresh is
     * posted to the shared handler and the thread's unread flag is cleared, on the subscribing
     * thread, before completing.
     */
    private void checkUnread(io.reactivex.FlowableEmitter emitter)throws Exception {
        final boolean hasUnread = MarkReadReceiver.hasUnread(ApplicationContext.getInstance(), conversationState.recipient.getAddress().serialize());
        emitter.onNext(hasUnread);
        if (hasUnread){
            scheduleUiRefresh();
            DatabaseFactory.getThreadDatabase(ApplicationContext.getInstance()).setUnread(conversationState.recipient.getAddress().serialize(), false);
        }
        emitter.onComplete();
    }

    /**
     * The callback given to TempAttachmentManager in setupViews, reached through postSendFinished.
     * On success it sends the composer content as a media message. On failure it shows a toast and
     * sets send mode 2.
     */
    private void onSendFinished(boolean success) {
        DebugLog.error("testchatsend", "send manager finish->");
        ProgressDialogUtil.dismiss();
        if (success) {
            // getExpireMessages is multiplied by 1000, so 30 becomes 30000. initiating is true
            // only for a thread id of -1, meaning no thread exists yet.
            long expiresIn = 1000L * conversationState.recipient.getExpireMessages();
            boolean initiating = conversationState.threadId == -1L;
            try {
                sendMediaMessage(false, expiresIn, -1, initiating);
            } catch (InvalidMessageException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(getContext(), R.string.conversation_blocked_send);
            binding.sender.setSendMode(2);
        }
    }

    private void onSendResult(boolean success) {
        binding.getRoot().post(() -> onSendFinished(success));
    }

    /**
     * Fetches the owner's sticker packs with a fresh CompositeDisposable and the default Realm. It
     * posts event 1081 on success and only prints the failure. The sticker packs view reaches it
     * through fetchOwnerPacks.
     */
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

    /**
     * Runs on the input layout's thread after a callManager check; the progress dialog is
     * dismissed in both cases.
     */
    private void applyInputToggle(boolean success) {
        ProgressDialogUtil.dismiss();
        if (!success) {
            ToastUtil.showToast(getActivity(), R.string.conversation_not_friend_send);
        } else {
            conversationState.awaitingResult.set(false);
        }
    }

    private void onInputToggle(boolean success) {
        binding.inputLayout.post(() -> applyInputToggle(success));
    }

    /**
     * Completion action of the slide deck subscription in sendMediaMessage when there is no text:
     * the attachments are cleared once the deck has been handed to the send.
     */
    private void finishMediaSend() throws Exception {
        attachmentManager.clear();
    }

    /**
     * Emits whatever MarkReadReceiver.getSecureState returns for the recipient's id;
     * initConversationInfos subscribes to it as a Group.
     */
    private void loadSecureState(io.reactivex.FlowableEmitter emitter)throws Exception {
        emitter.onNext(MarkReadReceiver.getSecureState(getContext(), conversationState.recipient.getAddress().getId()));
        emitter.onComplete();
    }

    /**
     * Deletes the sessions of every sender found after the given record, sends them an end-session
     * message and removes those records.
     */
    private void endSecureSessions(CallRecordDao callRecordDao, MessageRecord lastAccessedRecord, io.reactivex.FlowableEmitter emitter)throws Exception {
        // Records of this thread whose timestamp is after the given record's timestamp.
        List<ConversationRecord> records = callRecordDao.getRecordsAfter(conversationState.threadId, lastAccessedRecord.getTimestamp());
        List<Recipient> recipients = new ArrayList<>();
        List<Long> mids = new ArrayList<>();
        // Each distinct recipient is kept once, since List.contains compares with equals, while
        // every record id is collected for deletion.
        for (MessageRecord record : records) {
            if (!recipients.contains(record.getRecipient()))
                recipients.add(record.getRecipient());
            mids.add(record.getId());
        }
        LogUtil.debug(TAG, "endSessionRecipientSize:"+recipients.size());
        for (Recipient recipient : recipients) {
            // Every session with that address is deleted before the end-session message is queued
            // for it.
            new TextSecureSessionStore(ApplicationContext.getInstance()).deleteAllSessions(recipient.getAddress().serialize());
            EndSessionMessage endSessionMessage =
                    new EndSessionMessage(new OutgoingMessage(recipient,
                            "TERMINATE",
                            0L,
                            -1, 4));
            LogUtil.debug(TAG, "sendEndSession address:"+recipient.getAddress().serialize());
            MessageSender.sendSessionMessage(ApplicationContext.getInstance(), endSessionMessage, conversationState.threadId, false, null);
        }
        // The records are deleted and the pending flag is cleared only after all messages are
        // queued. An exception earlier leaves both as they were and reaches the subscriber as an
        // error.
        callRecordDao.deleteRecords(mids);
        PreferenceUtil.setEndSessionPending(ApplicationContext.getInstance(), false);
        emitter.onComplete();
    }

    /**
     * Posted one second after sendGalLeryMedias starts, so the buttons return even while the batch
     * still runs. The observer re-enables them again when it finishes.
     */
    private void enableSendButtons() {
        binding.sender.setEnabled(true);
        binding.attachmentPanel.setEnabled(true);
    }

    /**
     * Posted one second after sendGalleryMedia starts. It re-enables the sender and the attachment
     * panel, although that method disabled the camera button.
     */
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
                // The per-recipient send-original preference picks full quality. The second
                // createSlide argument is true whenever a progress dialog was passed.
                if (PreferenceUtil.isSendOriginal(getContext(), conversationState.recipient.getAddress().serialize())) {
                    slide = attachmentManager.createSlide(mediaEntity, mediaDialog != null, true);
                } else {
                    slide = attachmentManager.createSlide(mediaEntity, mediaDialog != null, false);
                }
                // A null slide aborts the whole batch with an error before any message is sent.
                if (slide == null) {
                    emitter.onError(new Exception());
                    return;
                }
                SlideDeck slideDeck = new SlideDeck();
                slideDeck.addSlide(slide);
                // If the recipient was cleared meanwhile, the stream completes and nothing is
                // sent.
                if (conversationState.recipient == null) {
                    emitter.onComplete();
                    return;
                }
                slideDecks.add(slideDeck);
                // Progress is the count of finished entities: after the first of three entities it
                // emits 1, after the last 3.
                emitter.onNext(i + 1);
            } catch (IOException e) {
                e.printStackTrace();
                // Only an IOException whose message is file_not_exist is collected. The loop then
                // goes on, so every missing file is counted; any other IOException ends the batch.
                if (TextUtils.equals("file_not_exist", e.getMessage())) {
                    fileNotExistMedia.add(mediaEntity);
                } else {
                    emitter.onError(e);
                    return;
                }
            }
        }
        // Any missing file fails the whole batch. Each missing entity is unchecked and loses its
        // edit path when it has one; otherwise it loses its compressed copy and local path. It is
        // then flagged as missing, and the observer shows how many there were.
        if (!fileNotExistMedia.isEmpty()) {
            for (Iterator<MediaEntity>_mediaEntityIt = fileNotExistMedia.iterator(); _mediaEntityIt.hasNext();) {
                MediaEntity mediaEntity = _mediaEntityIt.next();
                mediaEntity.setChecked(false);
                if (TextUtils.isEmpty(mediaEntity.getEditPath())) {
                    picker.LubanUtil.getInstance().removeCompressed(mediaEntity);
                    mediaEntity.setLocalPath("");
                } else {
                    mediaEntity.setEditPath("");
                }
                mediaEntity.setFileNotExist(true);
            }
            emitter.onError(new Exception("file_not_exist"));
            return;
        }
        // Every entity must have produced a deck before any message goes out, so the batch is sent
        // all or nothing.
        if (slideDecks.size() != mediaEntities.size()) {
            emitter.onError(new Exception());
            return;
        }
        // Each deck goes out as its own message, with that entity's trimmed description or an
        // empty text. Expiry is expire seconds times 1000, and initiating is true for thread -1.
        for (int i = 0; i < slideDecks.size(); i++) {
            MediaEntity mediaEntity = (MediaEntity) mediaEntities.get(i);
            buildSendObservable(false, TextUtils.isEmpty(mediaEntity.getDescription()) ? "" : mediaEntity.getDescription().trim(), null, null, slideDecks.get(i), Collections.emptyList(), conversationState.recipient.getExpireMessages() * 1000L, -1, conversationState.threadId == -1L, 0L, false, null);
        }
        // Called once all the messages are handed over, before the stream completes.
        binding.messageList.cancelPendingLoad();
        emitter.onComplete();
    }

    /**
     * The failure action of the per-item gallery send: the gallery panel opens again.
     */
    private void onGallerySendFailure() {
        attachments.expand();
    }

    /**
     * The failure action of the grouped gallery send: the gallery panel opens again.
     */
    private void onMediaSendFailure() {
        attachments.expand();
    }

    /**
     * Sends a deck with empty text, no contacts and no mention data through sendDeckWithoutAt.
     */
    private void sendDeck(boolean forward, long threadId, int distributionType, boolean initiating, SlideDeck slideDeck) throws Exception{
        sendDeckWithoutAt(forward, "", slideDeck, Collections.emptyList(), threadId, distributionType, initiating);
    }

    private void sendAtDeck(boolean distributionType, AtRecord atRecord, long threadId, int initiating, boolean includeLoc, SlideDeck with) throws Exception{
        sendTextWithDeck(distributionType, "", atRecord, null, with, Collections.emptyList(), threadId, initiating, includeLoc, 0L, null);
    }

    /**
     * Runs on the io scheduler. When forward is true, the recipient is first marked shared in the
     * recipient database. The value from MessageSender.sendAttachment is emitted, and
     * buildSendObservable's observer passes it to onMessageSent as the thread id.
     */
    private void sendAttachmentMessage(boolean forward, OutgoingMessage attachment, boolean initiating, io.reactivex.FlowableEmitter emitter)throws Exception {
        if (forward) {
            DatabaseFactory.getRecipientDatabase(getActivity()).setShared(conversationState.recipient, true);
        }
        emitter.onNext(MessageSender.sendAttachment(getActivity(), attachment, conversationState.threadId, initiating, () -> {}));
        emitter.onComplete();
    }

    /**
     * Queues the message with MessageSender.sendInBackground and completes without emitting, so
     * the subscriber's onNext never runs.
     */
    private void sendSignalMessageAsync(OutgoingMessage message, io.reactivex.FlowableEmitter emitter)throws Exception {
        MessageSender.sendInBackground(getContext(), message);
        emitter.onComplete();
    }

    /**
     * Same as sendSignalMessageAsync, except that the context is read once into a local first;
     * nothing is emitted.
     */
    private void sendSignalMessage(OutgoingMessage message, io.reactivex.FlowableEmitter emitter)throws Exception {
        final Context context = getContext();
        MessageSender.sendInBackground(context, message);
        emitter.onComplete();
    }

    /**
     * Completion action for the first body's deck subscription in sendMediaMessage: the
     * attachments are cleared after the deck was used.
     */
    private void commitAttachments() throws Exception {
        attachmentManager.clear();
    }

    /**
     * Runs on the io scheduler. When forward is true, the recipient is marked shared first. The
     * value from MessageSender.sendText is emitted, and sendTextMessage hands it to onMessageSent.
     */
    private void sendToContext(boolean forward, Context context, OutgoingMessage message, io.reactivex.FlowableEmitter emitter)throws Exception {
        if (forward) {
            DatabaseFactory.getRecipientDatabase(context).setShared(conversationState.recipient, true);
        }
        emitter.onNext(MessageSender.sendText(context, message, conversationState.threadId, () -> {}));
        emitter.onComplete();
    }

    /**
     * Shows send mode 2 when the editor holds text and no voice recording is pending.
     */
    private void sendIfTextPresent() {
        if (!audioSendPending && binding.editorView.getEditText().getText().length()>0) {
            binding.sender.setSendMode(2);
        }
    }

    /**
     * Posted to the main handler by buildSendObservable when clearInput is true and no contacts
     * are sent.
     */
    private void clearInputText() {
        binding.editorView.getEditText().setText("");
    }

    /**
     * Runs on the application's background executor via notifyGroupChanged. It refreshes the
     * thread only for a group recipient and skips a null recipient.
     */
    private void notifyGroupChangedInBackground() {
        Recipient recipient = conversationState.recipient;
        if (recipient != null && recipient.isGroupRecipient()) {
            DatabaseFactory.getThreadDatabase(ApplicationContext.getInstance()).refreshGroup(conversationState.recipient.getAddress().serialize());
        }
    }

    /**
     * Posted by buildSendObservable after a quoted reply is built, so the quote bar is refreshed
     * on the main handler.
     */
    private void refreshQuoteView() {
        messageController.refresh();
    }

    /**
     * Success action of the grouped gallery send from sendAttachments: the gallery panel
     * collapses.
     */
    private void hideInputPanel() {
        attachments.collapse();
    }

    /**
     * Success action of the per-item gallery send from sendAttachments: the gallery panel
     * collapses.
     */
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
                        // Emits the number of slides added so far, one more per entity.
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
                    picker.LubanUtil.getInstance().removeCompressed(mediaEntity);
                    mediaEntity.setLocalPath("");
                } else {
                    mediaEntity.setEditPath("");
                }
                mediaEntity.setFileNotExist(true);
            }
            emitter.onError(new Exception("file_not_exist"));
            return;
        }
        // Every entity must have a slide before the single message is built.
        if (slideDeck.getSlides().size() != list.size()) {
            emitter.onError(new Exception());
            return;
        }
        // Each description is trimmed and followed by a newline, and empty ones add nothing:
        // descriptions "a", "" and " b" give "a\nb\n".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < slideDeck.getSlides().size(); i++) {
            MediaEntity media = (MediaEntity) list.get(i);
            buffer.append(TextUtils.isEmpty(media.getDescription()) ? "" : (media.getDescription().trim() + "\n"));
        }
        // All slides travel in one deck, so buildSendObservable marks the message as an album when
        // there is more than one.
        buildSendObservable(false, buffer.toString(), null, null, slideDeck, Collections.emptyList(), conversationState.recipient.getExpireMessages() * 1000L, -1, conversationState.threadId == -1L, 0L, false, null);
        binding.messageList.cancelPendingLoad();
        emitter.onComplete();
    }

    /**
     * Listens on the app's LocalBroadcastManager for group removal and dissolution, typing, friend
     * and group data, online status, unread count and hide actions. The receiver reads
     * conversationState on each call, so it follows the conversation that is current when a
     * broadcast arrives.
     */
    public final void registerReceivers() {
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
        // Each call unregisters the previous receiver, then creates a new one and stores it in
        // broadcastReceiver.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            private void clearTypingState() {
                conversationState.typingFlag.set(false);
                messageController.updateTypingView();
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.debug("conversation", "onReceive intent.getAction():" + intent.getAction() + "  "
                        + intent.getStringExtra("ACTION_EXTRA_GROUP_ID") + "  "
                        + intent.getIntExtra("ACTION_EXTRA_BANNED", -1));
                // Every action needs the recipient, so broadcasts before the recipient is set, or
                // after it is cleared, are ignored.
                if (conversationState.recipient == null) {
                    return;
                }

                // A group chat-right update rebinds the list; the toast below depends on
                // isSendingEnabled.
                if("BROARCAST_ACTION_NEW_UPDATE_GROUP_CHATRIGHT".equals(intent.getAction())) {
                    messageController.bindList();

                    String loginNumber = PreferenceUtil.getLocalNumber(ApplicationContext.getInstance());
                    String groupNumber = binding.getRecord().recipient.getAddress().getId();
                    if (isSendingEnabled()) {
                        boolean isManager = GroupMemberViewHelper.isCurrentUserManager(groupNumber);

                        if (!isManager && !GroupPermissionUtil.isManagerOf(groupNumber, loginNumber)) {
                            ToastUtil.showToast(context, R.string.toast_cannot_reply_message);
                        }
                    }
                }

                // Closes the chat only when the removed member is the local user and the group is
                // this conversation.
                if ("ACTION_EXTRA_BEEN_DROP_GROUP".equals(intent.getAction())) {
                    String groupId = intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
                    String groupMember = intent.getStringExtra("ACTION_EXTRA_GROUP_MEMBER");
                    if (conversationState.recipient.getAddress().getId().equals(groupId)) {
                        if (PreferenceUtil.getLocalNumber(binding.getRoot().getContext()).equals(groupMember)) {
                            ToastUtil.showToast(binding.getRoot().getContext(), R.string.toast_you_dropped_group);
                            //当前群聊天已经删除，需要将聊天现实界面kill
                            EventBusUtils.post(new CloseConversationEvent());
                        }
                    }
                }
                //退群和解散群时，关闭当前聊天界面
                if ("BROARCAST_ACTION_EXIT_GROUP_SUCCES".equals(intent.getAction())) {
                    String groupId = intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
                    if (conversationState.recipient.getAddress().getId().equals(groupId)){
                        EventBusUtils.post(new CloseConversationEvent());
                    }
                }
                if ("BROARCAST_ACTION_DISSOLVE".equals(intent.getAction())) {
                    String groupId = intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
                    if (conversationState.recipient.getAddress().getId().equals(groupId)){
                        EventBusUtils.post(new CloseConversationEvent());
                    }
                }
                // Only the one-to-one peer's typing flag is stored; events from other senders are
                // ignored. A typing value of 0 means not typing.
                if ("BROARCAST_ACTION_IM_TYPING_MESSAGE".equals(intent.getAction())) {
                    String senderId = intent.getStringExtra("ACTION_USER_ID");
                    String selfId = conversationState.recipient.getAddress().getId();

                    if (senderId.equals(selfId)) {
                        int i = intent.getIntExtra("ACTION_USER_TYPING", 0);
                        boolean isTyping = i != 0;
                        conversationState.typingActive = isTyping;
                    }
                }
                // Either the peer's data or the group's settings changed for this conversation.
                // The recipient and list are rebound. With recipient data, the gallery panel
                // reloads, and in a group with an active composer the chat closes. Without it, the
                // send button is refreshed.
                if ("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE".equals(intent.getAction()) || "ACTION_GROUP_SETTING_CHANGE".equals(intent.getAction())) {
                    String userId = intent.getStringExtra("ACTION_USER_ID");
                    String sendId = intent.getStringExtra("ACTION_SENDER_ID");
                    String recipientId = conversationState.recipient.getAddress().getId();
                    if (recipientId.equals(userId) || recipientId.equals(sendId)) {
                        conversationState.bindRecipient(binding);
                        messageController.bindList();
                        if (conversationState.hasRecipientData()) {
                            if (attachments != null) {
                                attachments.reload();
                            }
                            if (conversationState.recipient.isGroupRecipient() && isMessageComposerActive()) {
                                finishConversation();
                            }
                        } else {
                            initTextInput();
                        }
                    }
                }
                // Blocked recipients are skipped. The typing flag changes only for a one-to-one
                // event, meaning an empty group id, from the current peer.
                if ("BROARCAST_ACTION_USER_TYPING_MESSAGE".equals(intent.getAction()) && !conversationState.recipient.isBlocked()) {
                    String senderId = intent.getStringExtra("ACTION_USER_ID");
                    String groupId = intent.getStringExtra("ACTION_EXTRA_GROUP_ID");
                    int i = intent.getIntExtra("ACTION_USER_TYPING", 0);
                    if (TextUtils.isEmpty(groupId)) {
                        if (conversationState.recipient.getAddress().getId().equals(senderId)) {
                            conversationState.typingFlag.set(i != 0);
                            messageController.updateTypingView();
                        }
                    }

                    // 6秒后清除正在输入状态
                    Handler handler = new Handler();
                    // A clear is scheduled for every such broadcast, including group events and
                    // other senders, each on a new Handler of the receiving thread.
                    handler.postDelayed(() -> clearTypingState(), 6000L);
                }

                if ("BROADCAST_ACTION_ONLINE_STATUS_CHANGE".equals(intent.getAction())) {
                    LogUtil.debug("testuseronlinestate", "receive com.beltadex.ant.broadcast");
                    messageController.refreshOnlineStatus();
                }

                if ("BROADCAST_ACTION_ON_UNREAD_MSG_COUNT_CHANGE".equals(intent.getAction())) {
                    int unreadCount = intent.getIntExtra("ACTION_UNREAD_COUNT", 0);
                    // Caps and blanks the badge: 1500 becomes "999+", 42 becomes "42", and 0 or a
                    // negative count becomes an empty string.
                    conversationState.unreadText.set(unreadCount > 999 ? "999+" : unreadCount <= 0 ? "" : String.valueOf(unreadCount));
                }

                if ("BROADCAST_ACTION_HIDE_CONVERSATION".equals(intent.getAction())) {
                    String userId = intent.getStringExtra("USER_ID");
                    if (conversationState.recipient.getAddress().getId().equals(userId))
                        EventBusUtils.post(new CloseConversationEvent());
                }

                // System users never show an online status. Otherwise the status shows only in a
                // one-to-one chat whose peer id matches USER_ID.
                if ("BROADCAST_ACTION_SHOW_ONLINE".equals(intent.getAction())) {
                    if (Constant.isSystemUser(conversationState.recipient.getAddress().getId())) return;
                    String userID = intent.getStringExtra("USER_ID");
                    if (!conversationState.recipient.isGroupRecipient() &&
                            TextUtils.equals(conversationState.recipient.getAddress().getId(), userID))
                        messageController.showOnlineStatus();
                }

            }
        };

        // Registered with the activity's LocalBroadcastManager; releaseConversation and the next
        // registerReceivers call unregister it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Moves the listener from the old recipient to the new one before rebinding, so only the
     * current recipient notifies this fragment.
     */
    public final void updateRecipient(Recipient recipient) {
        if (conversationState.recipient != null)
            conversationState.recipient.removeListener(this);

        conversationState.recipient = recipient;
        conversationState.recipient.addListener(this);
        conversationState.bindRecipient(binding);
        TraceLog.print("testrecipientupdate", "recipient update->" + conversationState.hasRecipientData());
    }

    /**
     * Called on the main thread with the thread id a send returned, and from onEditResult with the
     * thread id of the edited chat.
     */
    public void onMessageSent(long threadId) {
        if (isTyping && !isDetached()) {
            boldPending = false;
            // The first message of a new conversation changes threadId from -1. The list then
            // detaches, the new thread is marked visible and checked, and the list reattaches
            // below.
            boolean threadChanged = threadId != conversationState.threadId;
            conversationState.threadId = threadId;

            if (threadChanged) {
                TraceLog.print("testconversationinit", "init.refresh....");
                binding.messageList.detachMessages();
                MessageNotifier.setVisibleThread(threadId);
                ApplicationContext.getInstance().setLastCheckTime(threadId);
            }

            binding.messageList.attachMessages();
            // Sent attachments are cleared and the editor is disabled, in both the markdown and
            // the plain case.
            attachmentManager.clear();
            binding.editorView.setEditorEnabled(false,false);

            // Without markdown the format toolbar state is left untouched.
            if (!PreferenceUtil.isMarkdownEnabled(getContext())) return;

            // Resets every format toggle and both list tools so the next message starts
            // unformatted.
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
        TraceLog.print("testforwardmsg", "afterInit->" + conversationState.forwardMsg);
        Optional<GroupRecord> groupRecord = DatabaseFactory.getGroupDatabase(ApplicationContext.getInstance()).getGroup(conversationState.recipient.getAddress().getId());

        // A group with no stored record, or no name yet, only loads the list here. The receivers,
        // mentions, draft and screenshot setup of the other branch are not done on this path.
        if (conversationState.recipient.isGroupRecipient() &&
                (!groupRecord.isPresent() || TextUtils.isEmpty(groupRecord.get().getGroupName()))) {
            loadConversation();
        } else {
            conversationState.recipient.addListener(this);
            // Tells the chat state manager the conversation opened before receivers are registered
            // and the draft is loaded.
            ChatStateManager.getInstance().onConversationOpen(binding.getRoot().getContext(), conversationState.recipient);
            registerReceivers();
            messageController.bindList();
            setupAtMentions();
            initNotifyAndDrafts();
            onAfterInitRefresh();
        }

        // Set on both paths, so onMessageSent acts from here on.
        isTyping = true;
    }

    @SuppressLint("StaticFieldLeak")
    public final void sendMessage(boolean sendNow, int subScriptionId, String body, long expiresIn) {
        List<SignalServiceMark> marks = new ArrayList<>();
        // Marks are built only with markdown on; buildSignalServiceMarks also rewrites the editor
        // text while doing so.
        if (PreferenceUtil.isMarkdownEnabled(getContext())) {
            marks = buildSignalServiceMarks();
        }

        binding.sender.setState(3);
        conversationState.sendPending.set(true);
        AtRecord atRecord = binding.editorView.getEditText().getAtMentionData();


        String messageText = binding.editorView.getEditText().getTextTrimmed();
        final OutgoingMessage message =
                new OutgoingMessage(conversationState.recipient, messageText, 0L, subScriptionId, 4);

        message.setRecipient(conversationState.recipient);

        if (atRecord != null) { //有@数据
            // Mention data is stored as Gson JSON when the editor has any.
            message.setAtRecordJson(new Gson().toJson(atRecord));
        }

        if (marks != null && marks.size() > 0) {
            message.setMarksJson(new Gson().toJson(marks));
        } else {
            // An empty string, not null, records that the message has no marks.
            message.setMarksJson("");
        }

        message.setAtRangeJson(body);
        message.setTimestamp(expiresIn);

        final String localNumber = PreferenceUtil.getLocalNumber(getContext());
        String groupId = conversationState.recipient.getAddress().getId();
        boolean isManager = GroupMemberViewHelper.isCurrentUserManager(groupId);
        // In a group, a sender who is neither manager nor creator gets a toast and event 1071
        // carrying the group id, and nothing is sent.
        if(conversationState.recipient.isGroupRecipient()) {
            if (!isManager && !GroupPermissionUtil.isCreatorOf(groupId, localNumber)) {
                ToastUtil.showToast(getContext(), R.string.group_only_managers_can_send);
                EventBusUtils.post(new EventMessage(1071, message.getRecipient().getAddress().getId()));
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
        // Marks and the sticker refresh run now, on the calling thread, before anything is
        // subscribed.
        final List<SignalServiceMark> finalMarks = buildSignalServiceMarks();
        binding.stickerPacks.refresh();

        return Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> emitter) {
                TraceLog.print("testclose", "before close------------------------------------->");
                // Closing sets the last check thread to -1; initNotifyAndDrafts and onMessageSent
                // set it to the real thread id.
                ApplicationContext.getInstance().setLastCheckTime(-1L);

                if (conversationState.recipient != null) {
                    Recipient r = conversationState.recipient;
                    TraceLog.print("testclose", "before close 1------------------------------------->");
                    // The recipient stops notifying this fragment once the draft is being saved.
                    r.removeListener(ConversationFragment.this);

                    // Records the thread as existing unless it is new and has no messages. A new
                    // thread with a count of 0 gives false, and any other case gives true.
                    boolean haveDraft = !conversationState.isNewThread || DatabaseFactory.getMmsSmsDatabase(binding.getRoot().getContext()).getConversationCount(conversationState.threadId) > 0;

                    // Mention ranges are saved as JSON, or as an empty string when there are none.
                    List<AtRange> ranges = binding.editorView.getEditText().getAtRangeData();
                    String rangeJson = "";
                    if (!CollectionUtils.isEmpty(ranges)) {
                        rangeJson = new Gson().toJson(ranges);
                    }

                    // Only a quote of type 1 is saved with the draft; other quote types are saved
                    // as null.
                    ChatStateManager.getInstance().saveDraft(binding.getRoot().getContext(),
                            haveDraft,
                            conversationState.recipient,
                            conversationState.threadType,
                            conversationState.threadId,
                            binding.editorView.getEditText().getTextTrimmed(),
                            rangeJson,
                            conversationState.quoteRef.get() != null && conversationState.quoteRef.get().getQuoteType() == 1 ? (ConversationQuote) conversationState.quoteRef.get() : null,
                            finalMarks != null && finalMarks.size() > 0 ? new Gson().toJson(finalMarks) : "");
                }

                TraceLog.print("testclose", "before close 2------------------------------------->");
                // Emits before clearing notifications. The subscriber on the main thread may
                // therefore run while clearNotifications is still working on the new thread.
                emitter.onNext(0);
                emitter.onComplete();


                ChatStateManager.getInstance().clearNotifications(binding.getRoot().getContext(),
                        conversationState.threadId);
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
            messageController.clearPending();
            binding.gifButton.setSelected(false);
        }

        // When atHandler reports work pending, the batch and both callbacks are kept as
        // SEND_GALLERY_MEDIAS and the safety dialog is requested; nothing is sent now.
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
        // The list shows progress and both send buttons are disabled until the observer finishes
        // or one second passes.
        binding.messageList.showProgress();
        binding.sender.setEnabled(false);
        binding.attachmentPanel.setEnabled(false);
        ApplicationContext.getInstance().postDelayedToHandler(this::enableSendButtons,1000);
        //依次发送图片视频数据
        final SendProgressDialog dialog = new SendProgressDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.toast_media_xml));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The dialog cannot be cancelled, so the user waits for the batch to finish or fail.
        dialog.show();

        // Collects the entities whose files are missing; the failure dialog shows its size.
        final HashSet failedFiles = new HashSet<>();

        final ResultObserver<Integer> observer = new ResultObserver<Integer>() {
            @Override
            public void onNext(Integer current) {
                if (dialog != null) {
                    // Progress stops at 0.9. With 4 entities, the second emission gives 2 × 0.9 /
                    // 4 = 0.45.
                    dialog.setProgress(current * 0.9f / mediaEntities.size());
                }
            }

            @Override
            public void onComplete() {
                binding.sender.setEnabled(true);
                binding.attachmentPanel.setEnabled(true);
                super.onComplete();
                // UI work runs only while the fragment is still attached and added; otherwise the
                // observer stays in disposables until release.
                if (!ConversationFragment.this.isDetached() && isAdded()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if(null != onSuccess){
                        onSuccess.run();
                    }
                    disposables.remove(this);
                }
            }

            @Override
            public void onError(Throwable e) {
                binding.sender.setEnabled(true);
                binding.attachmentPanel.setEnabled(true);
                super.onError(e);
                e.printStackTrace();
                if (!ConversationFragment.this.isDetached() && isAdded()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // file_not_exist opens a dialog with the count of missing files and runs
                    // onPauseTask when it completes. Any other error shows a toast and sets sender
                    // state 2.
                    if(TextUtils.equals("file_not_exist",e.getMessage())){
                        new AlertDialogBuilder(ConversationFragment.this.getContext())
                                .setMessage(ConversationFragment.this.getContext().getString(R.string.messageavigatorconvogroup_exist, failedFiles.size()))
                                .show()
                                .subscribe(new ResultObserver<Boolean>() {
                            @Override
                            public void onComplete() {
                                if(null != onPauseTask){
                                    onPauseTask.run();
                                }
                            }
                        });
                    }else{
                        ToastUtil.showToast(ConversationFragment.this.getContext(), R.string.messageavigatorconvittemp_sending_failedplease);
                        binding.sender.setState(2);
                    }
                    disposables.remove(this);
                }
            }
        };

        //耗时和循环IO操作，放在后台线程处理
        Flowable.<Integer>create(emitter -> sendMediaEntities(mediaEntities, dialog, failedFiles, emitter), BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // Added after subscribing, so disposal on release also stops a batch still running.
        disposables.add(observer);
    }

  public final boolean handleQuoteForward() {
    if (isClosing) return false;
    // isClosing is false at this point, so this sets it true for the duration of the forward.
    isClosing = !isClosing;
    // Only a type-3 quote, whose data is a ContactShareUtils, is forwarded. Any other quote clears
    // the guard and returns false.
    if (conversationState.quote.get() != null
        && conversationState.quote.get().getQuoteType() == 3) {
      binding.sender.setEnabled(false);
      binding.cameraButton.setEnabled(false);
      ContactShareUtils b = (ContactShareUtils) conversationState.quote.get().getQuoteData();
      if (b.hasContents()) {
        for (ShareContent sc : b.getContents()) {
          // The relay fields of every forwarded message are blanked before the share is sent
          // again.
          for (ForwardMessage item : sc.forwardMessages) {
            item.setResentRelayId("");
            item.setResentRelay("");
            item.setRelay("");
            item.setRelayId("");
          }
        }
      }
      // The sender and camera buttons stay disabled until the send completes or fails. Both
      // callbacks re-enable them and clear isClosing.
      b.send(getContext(), conversationState.recipient, conversationState.threadId, -1).subscribe(new ResultObserver<Object>() {
        private void restoreAfterForward(ContactShareUtils shareData) {
          binding.sender.setEnabled(true);
          binding.cameraButton.setEnabled(true);
          shareData.release();
          conversationState.quote.set(null);
          messageController.refresh();
        }

        @Override
        public void onComplete() {
          isClosing = false;
          // On success, the buttons return, the share data is released, and the quote is cleared
          // and refreshed, posted to the message list.
          binding.messageList.post(() -> restoreAfterForward(b));
        }

        @Override
        public void onError(Throwable e) {
          // On error the quote stays set; only the guard, the buttons and the share data are
          // reset.
          isClosing = false;
          binding.sender.setEnabled(true);
          binding.cameraButton.setEnabled(true);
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
    // Passes every argument through unchanged and adds the fragment's boldPending as clearInput.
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

  public final boolean sendAttachments() {
    AttachmentList attachmentList = attachments;
    if (attachmentList != null) {
      // Returns true only when the gallery panel holds selected media and a send started;
      // otherwise it returns false and nothing happens.
      List<MediaEntity> medias = attachmentList.getMediaEntities();
      if (medias != null && !medias.isEmpty()) {
        // With chat-notify on, the media go out together in one message; otherwise each goes out
        // as its own message.
        if (ApplicationContext.getInstance().isChatNotifyEnabled()) {
          sendGalLeryMedias(medias, () -> hideInputPanel(), () -> onMediaSendFailure());
        } else {
          sendGalleryMedia(medias, () -> hideKeyboardPanel(), () -> onGallerySendFailure());
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Builds one outgoing message and sends it off the main thread. The returned future is set only
   * from onNext, after onMessageSent has run on the main thread.
   */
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
    // One message carries the whole deck. More than one slide marks it as an album, and any other
    // count as normal.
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

    // With secure mode on and no forced SMS, the candidate is wrapped in an encrypted message;
    // otherwise it is sent as built.
    final OutgoingMessage outgoingMessage =
        conversationState.secureEnabled && !forceSms ? new EncryptedOutgoingMessage(outgoingMessageCandidate)
                                                     : outgoingMessageCandidate;
    outgoingMessage.setBody(text);
    outgoingMessage.setDisplayBody(text);
    // A sticker keeps the text as body but shows the sticker's emoji as the display body.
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
      // The total is the sum of the units' text lengths. Units of 1500 and 600 characters give
      // 2100, so that message carries no mention data.
      if (messageLen < 2000) {
        outgoingMessage.setAtJson(new Gson().toJson(atRecord));
      }
    }

    if (marks != null && marks.size() > 0) {
      outgoingMessage.setMarksJson(new Gson().toJson(marks));
    }

    // The pending reply text and target are consumed here, so only this message carries them.
    if (!TextUtils.isEmpty(conversationState.replyText)) {
      outgoingMessage.setReplyText(conversationState.replyText);
      outgoingMessage.setReplyTarget(conversationState.replyTarget);
      conversationState.replyTarget = null;
      conversationState.replyText = null;
    }

    // An audio attachment whose thumbnail uri comes from the documents provider's audio path is
    // sent as a file, not as a voice note.
    if (outgoingMessage.getAttachments().size()>0 && outgoingMessage.getAttachments().get(0).getThumbnailUri() != null && outgoingMessage.getAttachments().get(0).getThumbnailUri().toString().contains("content://com.android.providers.media.documents/document/audio")) {
      outgoingMessage.getAttachments().get(0).setVoiceNote(false);
    }
    if (outgoingMessage.getAttachments().size()>0 && outgoingMessage.getAttachments().get(0).isVoiceNote()) {
      // Only a voice note gets the duration argument.
      outgoingMessage.getAttachments().get(0).setDuration(duration);
    }
    if (conversationState.quote.get() != null
        && conversationState.quote.get().getQuoteType() == 1) {
      // A type-1 quote is refreshed on the main handler once the message holding it is built.
      ApplicationContext.getInstance().postToHandler(() -> refreshQuoteView());
    }
    LogUtil.info("testsend","send->"+boldPending+" - "+ clearInput);
    // Contact cards never clear the editor, whatever clearInput says.
    if (CollectionUtils.isEmpty(contact) && clearInput) {
      ApplicationContext.getInstance().postToHandler(() -> clearInputText());
    }
    // Sent on the io scheduler with results observed on the main thread.
    Flowable.<Long>create(emitter -> sendAttachmentMessage(initiating, outgoingMessage, forceSms, emitter), BackpressureStrategy.LATEST)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Long>() {
      @Override
      public void onNext(Long aLong) {
        ConversationFragment.this.onMessageSent(aLong);
        future.set(null);
      }
    });

    return future;
  }

  public boolean retryFailedSend(ConversationRecyclerView recyclerView, MessageRecord sendFailedEntity) {
    // Returns true when the resend is kept as SEND_FAILED for after the safety dialog. False means
    // nothing was done here.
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
    // With markdown, the full text and the mention data are split. Without it, the trimmed text is
    // split. Both calls are told whether attachments exist.
    if (PreferenceUtil.isMarkdownEnabled(ApplicationContext.getInstance())) {
      marks =buildSignalServiceMarks();
      bodys = ChatStateManager.getInstance().splitWithMentions(binding.editorView.getEditText().getText().toString(),attachmentManager.hasAttachments(), binding.editorView.getEditText().getAtMentionData());
    } else {
      bodys = ChatStateManager.getInstance().split(binding.editorView.getEditText().getTextTrimmed(),attachmentManager.hasAttachments());
    }

    // A null list means there is nothing to send and shows the empty-message toast.
    if (bodys == null) {
      ToastUtil.showToast(getActivity(), getString(R.string.ConversationFragment_message_is_empty_exclamation));
      return;
    }

    com.beltadex.ant.beans.AtRecord atRecord = binding.editorView.getEditText().getAtMentionData();
    // An empty list sends only the attachment deck, with empty text.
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
           // Later bodies, or all bodies when there are no attachments, go out as text with an
           // empty deck.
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

  public boolean retryMultiFailedSend(ConversationRecyclerView recyclerView, List<MessageRecord> getSendFailedEntities) {
    // Returns true when the resend of several messages is kept as SEND_MULTI_FAILED for after the
    // safety dialog.
    if (atHandler.isBusy(true) || atHandler.isWaiting(true)) {
      sendStatus = SendStatus.SEND_MULTI_FAILED;
      pendingMessages = getSendFailedEntities;
      this.recyclerView = recyclerView;
      dispatchSendStatus();
      return true;
    }
    return false;
  }

  public final void sendDeckWithoutAt(boolean forceSms,
      String body,
      SlideDeck deck,
      List<Contact> contacts,
      long expiresIn,
      int subscriptionId,
      boolean initiating) {
    // No mention record and no marks; contacts travel with the deck.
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
    // Empty text, no selected gallery media and no other content give state 1.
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
        || !binding.forwardCheck.isChecked()) {
      // Any other input gives state 2. A pending audio send rechecks 100 ms later through
      // handlePendingAudio, which clears the flag and runs this again.
      binding.sender.setSendState(2);
      if (audioSendPending) {
        ApplicationContext.getInstance().postDelayedToHandler(() -> handlePendingAudio(), 100L);
      }
      return;
    }
    binding.sender.setSendState(1);
  }

  public final void sendMessage() {
    // While atHandler reports work pending, the send is kept as SEND_MESSAGE and the safety dialog
    // is requested.
    if (atHandler.isBusy(true) || atHandler.isWaiting(true)) {
      sendStatus = SendStatus.SEND_MESSAGE;
      dispatchSendStatus();
      return;
    }
    try {
      Recipient recipient = conversationState.recipient;
      if (recipient == null) {
        // A missing recipient ends up in the catch below as an invalid-recipient toast.
        throw new RecipientFormattingException("Badly formatted");
      }
      // callManager may take over the send, for example when the peer cannot receive, and answers
      // through keyboardListener.
      if (callManager.interceptSend(binding.getRoot().getContext(), conversationState.recipient, keyboardListener)) {
        return;
      }
      long expiresIn = recipient.getExpireMessages() * 1000L;
      boolean initiating = conversationState.threadId == -1L;
      // Evaluated as (not an MMS group and not restricted) or push enabled. When false,
      // callManager handles the unsupported recipient.
      if (!recipient.isMmsGroupRecipient() && !recipient.getAddress().isRestricted() || conversationState.pushEnabled) {
        // Only a one-to-one message with no attachment and no quote takes the plain text path.
        if (!attachmentManager.hasAttachments() && !recipient.isGroupRecipient() && conversationState.quote.get() == null) {
          LogUtil.info("sendtrace",
              "sendmsg 6 forceSms:false expiresIn:" + expiresIn + " subscriptionId:-1 initiating:" + initiating);
          sendMessageWithSubscription(false, expiresIn, -1, initiating);
        } else {
          // An invalid attachment drops all attachments with a toast, and nothing is sent.
          if (attachmentManager.hasAttachments() && attachmentManager.hasInvalidAttachment()) {
            ToastUtil.showToast(binding.getRoot().getContext(), getString(R.string.ConversationFragment_invalid_attachment));
            attachmentManager.clear();
            return;
          }
          // A type-2 quote with text sends the edit, using the quote's message UUID and
          // timestamps; everything else sends as a media message.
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
      // The chat state manager is told after every send path, including the unsupported one.
      ChatStateManager.getInstance().afterSend(getContext(), conversationState.threadId);
    } catch (RecipientFormattingException e) {
      ToastUtil.showToast(binding.getRoot().getContext(), R.string.ConversationFragment_recipient_is_not_valid);
      LogUtil.warn("conversation", e);
    } catch (InvalidMessageException e) {
      ToastUtil.showToast(binding.getRoot().getContext(), R.string.ConversationFragment_message_is_empty_exclamation);
      e.printStackTrace();
      LogUtil.warn("conversation", e);
    }
  }

  public final void notifyGroupChanged() {
    ApplicationContext.getInstance().executeBackground(() -> notifyGroupChangedInBackground());
  }

  public final void sendGalleryMedia(List<MediaEntity> medias, Runnable hideInput,
      Runnable hideRunnable) {
    // If the panel is open in state 0, the panels are hidden and the gif button deselected first.
    if (binding.inputLayout.isPanelOpen()){
      if (inputState.getState() == 0) {
        messageController.hidePanels();
        binding.gifButton.setSelected(false);
      }
    }
    // Turns chat-notify on. While it stays on, sendAttachments and the gallery panels take the
    // grouped sendGalLeryMedias path.
    ApplicationContext.getInstance().setChatNotifyEnabled(true);
    // While atHandler reports work pending, the batch and both callbacks are kept as
    // SEND_GALLERY_MEDIAS.
    if (atHandler.isBusy(true) || atHandler.isWaiting(true)) {
      this.sendStatus = SendStatus.SEND_GALLERY_MEDIAS;
      this.mediaEntities = medias;
      this.hideRunnable = hideInput;
      this.onPauseTask = hideRunnable;
      dispatchSendStatus();
      return;
    }
    emptyHook();
    // The list is marked as waiting for a load while the batch runs; sendGalleryMediaWithProgress
    // cancels that once all messages are handed over.
    binding.messageList.markLoadPending();
    binding.sender.setEnabled(false);
    binding.cameraButton.setEnabled(false);
    ApplicationContext.getInstance().postDelayedToHandler(() -> resetSendButtons(),1000L);
    ProgressDialog progressDialog = new ProgressDialog(getContext());
    progressDialog.setMessage(getResources().getString(R.string.conversation_sending_files));
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(false);
    progressDialog.show();

    HashSet pendingFiles = new HashSet<>();
    ResultObserver<Integer> resultObserver = new ResultObserver<Integer>() {
      @Override
      public void onNext(Integer value) {
        if (progressDialog != null) {
          // With 3 items, an emission of 3 gives 3 × 0.9 / 3 = 0.9, the highest the bar gets from
          // here.
          progressDialog.setProgress(value.intValue() * 0.9f / medias.size());
        }
      }

      @Override
      public void onComplete() {
        binding.sender.setEnabled(true);
        binding.cameraButton.setEnabled(true);
        super.onComplete();
        if (!ConversationFragment.this.isDetached() && isAdded()) {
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
        binding.cameraButton.setEnabled(true);
        super.onError(e);
        e.printStackTrace();
        if (!ConversationFragment.this.isDetached() && isAdded()) {
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
          // file_not_exist shows a count dialog and runs the failure action when it completes.
          // Other errors show a toast and set state 2.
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
            ToastUtil.showToast(ConversationFragment.this.getContext(), R.string.conversation_blocked_send);
            binding.sender.setSendState(2);
          }
          disposables.remove(this);
        }
      }
    };
    Flowable.<Integer>create(emitter -> sendGalleryMediaWithProgress(medias, progressDialog, pendingFiles, emitter), BackpressureStrategy.LATEST)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(resultObserver);

    disposables.add(resultObserver);
  }

  public void sendAudioMessage(Uri audioUri, Long duration, long length, List<Integer> waveform) {
    // While atHandler reports work pending, all four arguments are kept as SEND_AUDIO.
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
    // The recording flag ends before the send, so the send button no longer waits on it.
    audioSendPending = false;
    final long expiresIn     = conversationState.recipient.getExpireMessages() * 1000L;
    final boolean initiating = conversationState.threadId == -1L;
    // The slide gets duration's long value and the mime type audio/aac. length is passed on and
    // set as the voice-note duration.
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

        // The recorded file is released on the thread pool only after the future succeeds, that is
        // after onMessageSent ran.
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
   * Ends the selection (its bar and counter go), resets the unread state and notifies touch
   * handling with mode 2.
   */
  public void onConversationReset() {
    EventBusUtils.post(new HandleConversationTouchEvent(2, mediaSelection));
    conversationState.selectionActive.set(false);
    ((View) binding.forwardCheck.getParent()).setVisibility(View.GONE);
    updateSelectionCounter(false, 0);
    messageController.setSelecting(false);
    resetInputState();
    conversationState.unreadCount.set(0);
  }

  public final void sendContacts(List<Contact> sharedContacts) {
    // Contact cards go out with empty text, an empty deck and no subscription.
    final long expiresIn     = conversationState.recipient.getExpireMessages() * 1000L;
    final boolean initiating = conversationState.threadId == -1L;
    sendDeckWithoutAt(false, "", new SlideDeck(), sharedContacts, expiresIn, -1, initiating);
  }

  public final void releaseAudioRecorder() {
    // Tears down the mention helper when one exists: it is dismissed, the editor's mentions are
    // reset, and the helper is released and set to null.
    if (atMentionHelper != null) {
      atMentionHelper.dismiss();
      binding.editorView.getEditText().resetMentions();
      atMentionHelper.release();
      atMentionHelper = null;
    }
  }

    public final void sendSticker(StickerRecord sticker) {
        // Sends only when atHandler reports nothing unconfirmed and nothing changed; otherwise the
        // sticker is kept as SEND_STICKER.
        if (!atHandler.isUnconfirmed(true) && !atHandler.isChanged(true)) {
            emptyHook();
            try {
                Recipient recipient = conversationState.recipient;

                if (recipient == null) {
                    throw new RecipientFormattingException("Badly formatted");
                }

                // callManager may stop the send and answer through keyboardListener.
                if (callManager.interceptSend(binding.getRoot().getContext(), recipient, keyboardListener)) {
                    return;
                }

                long expiresIn = recipient.getExpireMessages() * 1000L;
                boolean initiating = this.conversationState.threadId == -1L;

                buildSendObservable(false, "", null, sticker,
                        new SlideDeck(), Collections.emptyList(),
                        expiresIn, -1, initiating, 0, false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sendStatus = SendStatus.SEND_STICKER;
            pendingSticker = sticker;
            dispatchSendStatus();
        }
    }

    // 节流：5秒内只执行一次
    public void sendThrottled() {
        long currTime = SystemClock.elapsedRealtime();
        // A call 3 s after an accepted one returns. One 6 s after it refreshes the bottom panel
        // and starts a new window.
        if (currTime - lastClickTime < 5000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        bottomPanel.refresh();
    }

    @SuppressLint("StaticFieldLeak")
    public final void sendTextMessage(String messageBody, boolean forceSms, long expiresIn,
                                 final int subscriptionId, boolean initiating, List<SignalServiceMark> signalServiceMarks)
            throws InvalidMessageException {
        final Context context = ApplicationContext.getInstance();
        final OutgoingMessage message;
        // Secure mode without forced SMS builds a secure message without a subscription id.
        if(conversationState.secure && !forceSms){
            LogUtil.info(TAG,"sendTextMessage 1");
            message = new SecureOutgoingMessage(conversationState.recipient, messageBody, expiresIn, 4);
        } else {
            LogUtil.info(TAG,"sendTextMessage 2");
            message = new OutgoingMessage(conversationState.recipient, messageBody, expiresIn,
                subscriptionId, 4);
        }

        if(!TextUtils.isEmpty(conversationState.markdownData)){
            // 如果是markdown的文本，就需要将markdown转化成的普通text以及 markIndex 保存到数据库用来渲染
            // 保存markdown数据
            message.setMarkdownData(conversationState.markdownData);
            message.setMarkIndex(conversationState.markIndex);
            // 恢复正常状态
            conversationState.markIndex = null;
            conversationState.markdownData = null;
        }

        if(PreferenceUtil.isMarkdownEnabled(getContext())){
            //往数据库中保存markdown
            if(signalServiceMarks!=null && signalServiceMarks.size()>0){
                Gson gson = new Gson();
                String signalServiceMarksStrings = gson.toJson(signalServiceMarks);
                message.setMarksJson(signalServiceMarksStrings);
            }
            // With markdown on, the original and display bodies are both set to the part being
            // sent.
            message.setOriginalBody(messageBody);
            message.setDisplayBody(messageBody);
        }
        // The editor is cleared here, on the main thread, before the background send starts.
        binding.editorView.getEditText().setText("");

        io.reactivex.Flowable.<Long>create(emitter -> {
            sendToContext(initiating, context, message, emitter);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Long>() {
                    @Override
                    public void onNext(Long id) {
                        // The returned thread id updates the conversation, then isSendable is
                        // evaluated.
                        ConversationFragment.this.onMessageSent(id);
                        isSendable();
                    }
                });
    }

    public final AtRecyclerView getAtRecyclerView() {
        // The mention list lives in a view stub, which is inflated on the first call and reused
        // afterwards.
        if (binding.attachmentStub.isInflated()) {
            return (AtRecyclerView) binding.attachmentStub.getRoot();
        } else {
            return (AtRecyclerView) binding.attachmentStub.getViewStub().inflate();
        }
    }

    public final void sendMessageWithSubscription(boolean forceSms, long expiresIn, final int subscriptionId, final boolean initiating) throws InvalidMessageException {
        List<String> sendMessages;
        List<SignalServiceMark> signalServiceMarks = new ArrayList();
        //将markdown和文本分开
        if(PreferenceUtil.isMarkdownEnabled(ApplicationContext.getInstance())){
            signalServiceMarks = buildSignalServiceMarks();
            // With markdown, the full text with mention data is filtered; without it, the trimmed
            // text.
            sendMessages = ChatStateManager.getInstance().filterWithMentions(binding.editorView.getEditText().getText().toString(),attachmentManager.hasAttachments(),binding.editorView.getEditText().getAtMentionData());
        } else {
            sendMessages = ChatStateManager.getInstance().filter(binding.editorView.getEditText().getTextTrimmed(),attachmentManager.hasAttachments());
        }

        // A null result means the text was rejected, and the inappropriate-content toast is shown.
        if(sendMessages == null){
            ToastUtil.showToast(getActivity(), getString(R.string.contains_inappropriate_content));
            return;
        }
        // Each part returned by the filter becomes its own message with the same marks.
        for (String sendMsg : sendMessages){
            sendTextMessage(sendMsg, forceSms, expiresIn, subscriptionId, initiating,signalServiceMarks);
        }

    }

    public long getThreadId() {
        // Returns -10 when there is no state, a value apart from -1, which means a new thread.
        return conversationState != null ? conversationState.threadId : -10L;
    }

    @SuppressLint("StaticFieldLeak")
    public void sendUpdateTypeMessage(final UpdateTypeMessage updateTypeMessage) {
        // Sends on the thread pool and returns 2 when the call throws, 1 otherwise.
        new AsyncTask<Void, Void, Integer>() {
            public String title = "";

            @Override
            public Integer doInBackground(Void... unused) {
                try {
                    accountManager.sendUpdateTypeMessage(updateTypeMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
                return 1;
            }

            @Override
            public void onPostExecute(Integer result) {
                switch (result) {
                    case 1:
                    case 2:
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public void updateGroupMemberCustomStatuses() {
        new AsyncTask<Void, Void, List<GroupMember>>() {
            @Nullable
            @Override
            public List<GroupMember> doInBackground(Void... unused) {
                try {
                    // Returns null on any failure, which onPostExecute treats as no members.
                    return accountManager.getGroupMember(conversationState.recipient.getAddress().serialize());
                } catch (Exception exception) {
                    Log.warn(getDraftKey(), "Error during account registration", exception);
                }
                return null;
            }

            @Override
            public void onPostExecute(@Nullable List<GroupMember> groupMembers) {

                // Each member's status is stored, or cleared when unset. Refresh event 404 is
                // posted even when the fetch failed.
                if (groupMembers != null) {
                    for (GroupMember groupMember : groupMembers) {
                        if (groupMember.isCustomStatusSet()) {
                            //存
                            PreferenceUtil.setCustomStatus(getContext(), groupMember.getNumber(), groupMember.getCustomStatus());
                        } else {
                            //删
                            PreferenceUtil.setCustomStatus(getContext(), groupMember.getNumber(), null);
                        }
                    }
                }
                EventBusUtils.post(new RefreshCustomStatusEvent(404));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setConversationListener(ActivityLifecycleHelper listener) {
        // Keeps the listener as chatInputPresenter.
        chatInputPresenter = listener;
    }

    public final List<SignalServiceMark> buildSignalServiceMarks() {
        ComposeText composeEditText = binding.editorView.getEditText();
        // In a list mode, a trailing zero-width space on text longer than one character is
        // doubled, for bullet mode first and then again for number mode.
        if (binding.editorView.getEditText().getTextTrimmed().length() > 1 && binding.editorView.getEditText().getTextTrimmed().charAt(binding.editorView.getEditText().getTextTrimmed().length() - 1) == '\u200b' && this.conversationState.unorderedListEnabled.get()) {
            this.binding.editorView.getEditText().getText().replace(this.binding.editorView.getEditText().getTextTrimmed().length() - 1, this.binding.editorView.getEditText().getTextTrimmed().length(), "\u200b\u200b");

        }
        if (binding.editorView.getEditText().getTextTrimmed().length() > 1 && binding.editorView.getEditText().getTextTrimmed().charAt(binding.editorView.getEditText().getTextTrimmed().length() - 1) == '\u200b' && this.conversationState.orderedListEnabled.get()) {
            this.binding.editorView.getEditText().getText().replace(this.binding.editorView.getEditText().getTextTrimmed().length() - 1, this.binding.editorView.getEditText().getTextTrimmed().length(), "\u200b\u200b");
        }
        // A lone zero-width space becomes "-" in bullet mode and two zero-width spaces in number
        // mode.
        if (binding.editorView.getEditText().getTextTrimmed().length() == 1 && binding.editorView.getEditText().getTextTrimmed().startsWith("\u200b") && this.conversationState.unorderedListEnabled.get()) {
            this.binding.editorView.getEditText().getText().replace(0, 1, "-");
        }
        if (binding.editorView.getEditText().getTextTrimmed().length() == 1 && binding.editorView.getEditText().getTextTrimmed().startsWith("\u200b") && this.conversationState.orderedListEnabled.get()) {
            this.binding.editorView.getEditText().getText().replace(0, 1, "\u200b\u200b");
        }
        //解析markdown
        List<SignalServiceMark> signalServiceMarks = new ArrayList<>();
        // Marks are built only for trimmed text longer than one character and with no attachments;
        // otherwise the list given to mergeMarks is empty.
        if (composeEditText.getTextTrimmed().length() > 1) {

            if (!attachmentManager.hasAttachments()) {
                Editable editable = composeEditText.getText();
                // Removes at most one leading newline, then one leading space, then one trailing
                // space, then one trailing newline. "\n hi \n" becomes "hi ", because the
                // trailing-space check runs before the trailing newline is removed.
                if (editable.charAt(0) == '\n') {
                    editable.replace(0, 1, "");
                }
                if (editable.charAt(0) == ' ') {
                    editable.replace(0, 1, "");
                }
                if (editable.charAt(editable.length() - 1) == ' ') {
                    editable.replace(editable.length() - 1, editable.length(), "");
                }
                if (editable.charAt(editable.length() - 1) == '\n') {
                    editable.replace(editable.length() - 1, editable.length(), "");
                }

                // Zero-width placeholders at the start of list items are deleted before any offset
                // is taken.
                for (UnorderedListSpan unorderedListSpan : editable.getSpans(0, composeEditText.getText().length(), UnorderedListSpan.class)) {
                    if (editable.toString().charAt(editable.getSpanStart(unorderedListSpan)) == '\u200b') {
                        editable.delete(editable.getSpanStart(unorderedListSpan), editable.getSpanStart(unorderedListSpan) + 1);

                    }
                }
                for (OrderedListSpan orderedListSpan : editable.getSpans(0, composeEditText.getText().length(), OrderedListSpan.class)) {
                    if (editable.toString().charAt(editable.getSpanStart(orderedListSpan)) == '\u200b') {
                        editable.delete(editable.getSpanStart(orderedListSpan), editable.getSpanStart(orderedListSpan) + 1);

                    }
                }


                // All list spans are collected once here so ordered items can be renumbered by
                // position.
                LeadingMarginSpan[] leadingMarginSpans = binding.editorView.getEditText().getText().getSpans(0, binding.editorView.getEditText().length(), LeadingMarginSpan.class);
                ArrayList<SignalServiceMark> listMarks = new ArrayList();

                for (LeadingMarginSpan leadingMarginSpan : leadingMarginSpans) {
                    if (leadingMarginSpan instanceof UnorderedListSpan) {
                        // A bullet mark starts before its span by the bullet prefix's length, and
                        // its length grows by the same amount.
                        SignalServiceMark signalServiceMark = new SignalServiceMark(SignalServiceMark.Type.UnorderedList, editable.getSpanStart(leadingMarginSpan) - SignalServiceMark.UnorderedList.length(), editable.getSpanEnd(leadingMarginSpan) - (editable.getSpanStart(leadingMarginSpan) - SignalServiceMark.UnorderedList.length()));
                        listMarks.add(signalServiceMark);
                    } else if (leadingMarginSpan instanceof OrderedListSpan) {
                        OrderedListSpan orderedListSpan = (OrderedListSpan) leadingMarginSpan;
                        SignalServiceMark signalServiceMark = new SignalServiceMark(SignalServiceMark.Type.OrderedList, editable.getSpanStart(leadingMarginSpan), (editable.getSpanEnd(leadingMarginSpan) - editable.getSpanStart(leadingMarginSpan)), orderedListSpan.getNumber(), orderedListSpan.getHeading() == 1);
                        listMarks.add(signalServiceMark);
                        // Ordered spans are removed here and added again below with fresh numbers.
                        editable.removeSpan(leadingMarginSpan);

                    }
                }
                Collections.sort(listMarks, new Comparator<SignalServiceMark>() {
                    @Override
                    public int compare(SignalServiceMark o1, SignalServiceMark o2) {
                        // Sorts by offset, ascending.
                        return o1.getOffset() > o2.getOffset() ? 1 : -1;
                    }
                });
                // Numbering restarts after a bullet item: number, number, bullet, number gives 1,
                // 2, and then 1 again.
                int j = 1;
                for (SignalServiceMark listMark : listMarks) {
                    if (listMark.getType() == Type.UnorderedList) {
                        j = 1;
                    }
                    if (listMark.getType() == Type.OrderedList) {
                        editable.setSpan(new OrderedListSpan(listMark.isH1() ? 1 : 0, j), listMark.getOffset(), listMark.getLength() + listMark.getOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        System.out.println("OrderedList signalServiceMark:" + listMark.toString() + "j:" + j);
                        j++;
                    }
                }
                // Missing prefixes are written into the text itself: the bullet prefix, or the
                // item's number followed by ". ", such as "2. ".
                for (UnorderedListSpan unorderedListSpan : editable.getSpans(0, composeEditText.getText().length(), UnorderedListSpan.class)) {
                    if (!editable.toString().substring(editable.getSpanStart(unorderedListSpan)).startsWith(SignalServiceMark.UnorderedList)) {
                        editable.insert(editable.getSpanStart(unorderedListSpan), SignalServiceMark.UnorderedList);
                    }
                }
                for (OrderedListSpan orderedListSpan : editable.getSpans(0, composeEditText.getText().length(), OrderedListSpan.class)) {
                    if (!editable.toString().substring(editable.getSpanStart(orderedListSpan)).startsWith(orderedListSpan.getNumber() + ". ")) {
                        editable.insert(editable.getSpanStart(orderedListSpan), orderedListSpan.getNumber() + ". ");
                    }
                }


                for (HeadingSpan heading : editable.getSpans(0, composeEditText.getText().length(), HeadingSpan.class)) {

                    // A heading's leading zero-width space is deleted before heading marks are
                    // taken.
                    if (editable.toString().charAt(editable.getSpanStart(heading)) == '\u200b') {
                        editable.delete(editable.getSpanStart(heading), editable.getSpanStart(heading) + 1);

                    }
                }
                for (HeadingSpan heading : editable.getSpans(0, composeEditText.getText().length(), HeadingSpan.class)) {
                    SignalServiceMark signalServiceMark = new SignalServiceMark(Type.Heading, editable.getSpanStart(heading), editable.getSpanEnd(heading) - editable.getSpanStart(heading));
                    // An identical heading mark is added only once.
                    if (!signalServiceMarks.contains(signalServiceMark)) {
                        signalServiceMarks.add(signalServiceMark);
                    }
                }
                for (UnorderedListSpan unorderedListSpan : editable.getSpans(0, composeEditText.getText().length(), UnorderedListSpan.class)) {
                    // The length includes the bullet prefix, since the start is moved back by the
                    // prefix's length.
                    int length = editable.getSpanEnd(unorderedListSpan) - (editable.getSpanStart(unorderedListSpan) - SignalServiceMark.UnorderedList.length());
                    char startChar = editable.toString().charAt(editable.getSpanStart(unorderedListSpan));
                    // An item of length 3 that starts with a zero-width space is left out as
                    // empty. A list item with a heading also gets a heading mark over the same
                    // range.
                    if (!(length == 3 && startChar == '\u200b')) {
                        SignalServiceMark signalServiceMark = new SignalServiceMark(Type.UnorderedList, editable.getSpanStart(unorderedListSpan) - SignalServiceMark.UnorderedList.length(), editable.getSpanEnd(unorderedListSpan) - (editable.getSpanStart(unorderedListSpan) - SignalServiceMark.UnorderedList.length()));
                        signalServiceMarks.add(signalServiceMark);
                        if (unorderedListSpan.getHeading() == 1) {
                            SignalServiceMark headingMark = new SignalServiceMark(Type.Heading, editable.getSpanStart(unorderedListSpan) - SignalServiceMark.UnorderedList.length(), editable.getSpanEnd(unorderedListSpan) - (editable.getSpanStart(unorderedListSpan) - SignalServiceMark.UnorderedList.length()));
                            if (!signalServiceMarks.contains(headingMark)) {
                                signalServiceMarks.add(headingMark);
                            }
                        }
                    }

                }
                for (OrderedListSpan orderedListSpan : editable.getSpans(0, binding.editorView.getEditText().getText().length(), OrderedListSpan.class)) {
                    // For item 1 the prefix "1. " has 3 characters, so a one-character item gives
                    // length 4. Such an item starting with a zero-width space is left out.
                    int length = editable.getSpanEnd(orderedListSpan) - (editable.getSpanStart(orderedListSpan) - (orderedListSpan.getNumber() + ". ").length());
                    char startChar = editable.toString().charAt(editable.getSpanStart(orderedListSpan));
                    if (!(length == 4 && startChar == '\u200b')) {
                        SignalServiceMark signalServiceMark = new SignalServiceMark(Type.OrderedList, editable.getSpanStart(orderedListSpan) - (orderedListSpan.getNumber() + ". ").length(), editable.getSpanEnd(orderedListSpan) - (editable.getSpanStart(orderedListSpan) - (orderedListSpan.getNumber() + ". ").length()), orderedListSpan.getNumber());
                        signalServiceMarks.add(signalServiceMark);
                        if (orderedListSpan.getHeading() == 1) {
                            SignalServiceMark headingMark = new SignalServiceMark(Type.Heading, editable.getSpanStart(orderedListSpan) - (orderedListSpan.getNumber() + ". ").length(), editable.getSpanEnd(orderedListSpan) - (editable.getSpanStart(orderedListSpan) - (orderedListSpan.getNumber() + ". ").length()), orderedListSpan.getNumber());
                            if (!signalServiceMarks.contains(headingMark)) {
                                signalServiceMarks.add(headingMark);
                            }

                        }
                    }

                }

                // Only bold and italic style spans become marks; other styles are ignored.
                for (StyleSpan styleSpan : editable.getSpans(0, editable.length(), StyleSpan.class)) {
                    int start = editable.getSpanStart(styleSpan);
                    int end = editable.getSpanEnd(styleSpan);

                    if (styleSpan.getStyle() == Typeface.BOLD) {
                        SignalServiceMark signalServiceMark = new SignalServiceMark(Type.Bold, start, end - start);
                        signalServiceMarks.add(signalServiceMark);
                    } else if (styleSpan.getStyle() == Typeface.ITALIC) {
                        SignalServiceMark signalServiceMark = new SignalServiceMark(Type.Italic, start, end - start);
                        signalServiceMarks.add(signalServiceMark);
                    }
                }
                //添加@节点
                AtRecord atRecord = composeEditText.getAtMentionData();
                // Mention marks also need markdown on, because saveDraft and closeAndSaveDraft
                // call this method whatever the setting. Only ONE and ALL mentions are added.
                if (atRecord != null && PreferenceUtil.isMarkdownEnabled(getContext())) {
                    for (AtRange atRange : atRecord.getAtRanges()) {
                        switch (atRange.getAtUnit().getType()) {
                            case ONE:
                                SignalServiceMark signalServiceMark = new SignalServiceMark(SignalServiceMark.Type.At, atRange.from, atRange.to - atRange.from,
                                        SignalServiceMark.AtType.ONE, atRange.getAtUnit().getUserId(), atRange.getAtUnit().getUserName(), "", 0);
                                signalServiceMarks.add(signalServiceMark);
                                break;
                            case ALL:
                                SignalServiceMark signalServiceMarkALL = new SignalServiceMark(SignalServiceMark.Type.At, atRange.from, atRange.to - atRange.from,
                                        SignalServiceMark.AtType.ALL, atRange.getAtUnit().getUserId(), atRange.getAtUnit().getUserName(), "", 0);
                                signalServiceMarks.add(signalServiceMarkALL);
                                break;
                            default:
                                break;
                        }
                    }
                }


            }
        }


        // The collected marks are merged by MarkdownParser before they are returned.
        List<SignalServiceMark> mergedMarks = MarkdownParser.mergeMarks(signalServiceMarks);
        System.out.println("serviceMarks:" + mergedMarks);


        return mergedMarks;
    }

    public ListenableFuture<Boolean> prepareAttachment(@NonNull final Uri inputUri, @NonNull final MediaType mediaType) {
        // Width and height 0 are passed when no size is known.
        return prepareAttachmentWithSize(inputUri, mediaType, 0, 0);
    }

    public ConversationMediaState getConversationState() {
        return conversationState;
    }

    public final ListenableFuture<Boolean> prepareAttachmentWithSize(final Uri inputUri, final @NonNull MediaType mediaType, final int width, final int height) {
        // All three results are futures that are already complete. Null input gives false. A vCard
        // in secure mode is sent as a contact card and gives false. Anything else becomes the
        // attachment and gives true.
        if (inputUri == null) {
            return new SettableFuture<>(Boolean.FALSE);
        }
        if (MediaType.VCARD.equals(mediaType) && conversationState.secure) {
            callManager.sendContactCard(this, inputUri);
            return new SettableFuture<>(Boolean.FALSE);
        }
        attachmentManager.setMedia(inputUri, mediaType, width, height);

        return new SettableFuture<>(Boolean.TRUE);
    }

    /**
     * 将消息恢复到输入框
     */
    public void restoreDraft(MessageRecord messageRecord) {
        // The draft row is deleted from the database before its content returns to the editor.
        DraftHelper.delete(this.conversationState.threadId, messageRecord.getId());
        this.messageController.bindMessage(messageRecord, true);
        handleBackPress();
        // An MMS with mentions gets its mention ranges back from the stored mention JSON.
        if (messageRecord.isMms() && messageRecord.isAtMessage()) {
            String json = ((ContactShareRecord) messageRecord).getAtJson();
            Gson gson = new Gson();
            AtRecord atRecord = gson.fromJson(json, AtRecord.class);
            binding.editorView.getEditText().setAtRangeData(atRecord.getAtRanges());
        }
        // 如果是markdown的文本，应该将markdown的信息转化成Spannable
        if (PreferenceUtil.isMarkdownEnabled(getContext()) && !TextUtils.isEmpty(messageRecord.getMarksJson())) {
            try {
                // If applying the marks throws, the exception is printed and the editor keeps what
                // it had.
                MarkdownParser.applyMarks(binding.editorView.getEditText(),messageRecord.getBody(),messageRecord.getMarksJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            binding.editorView.getEditText().setText(messageRecord.getBody());
        }
        // Places the caret at the end of the restored text.
        binding.editorView.getEditText().setSelection(binding.editorView.getEditText().getTextTrimmed().length());
    }

  public final void startScreenShotListening() {
    // The manager is fetched on every call, even when listening has already started.
    screenShotHelper = ScreenShotListenManager.getInstance(getContext());
    LogUtil.debug(TAG, "startScreenShotListen");
    if (isScreenShotListening)
      return;
    if (screenShotHelper != null) {
      screenShotHelper.setListener(new ScreenShotListenManager.OnScreenShotListener() {
        @Override
        public void onScreenshot(String path) {
          if (conversationState.recipient != null) {
            LogUtil.debug(TAG, "ScreenShotListen 正在截屏" + conversationState.recipient.getAddress().serialize());
            UpdateTypeMessage message = new UpdateTypeMessage();
            // A screenshot is reported as update type 19, with the device id parsed as an int and
            // a server-adjusted timestamp.
            message.setUpdateType(19);
            UpdateTypeMessage.ScreenshotMessage screenshotMessage = new UpdateTypeMessage.ScreenshotMessage();
            screenshotMessage.setDeviceId(Integer.parseInt(PreferenceUtil.getDeviceId(getContext())));
            screenshotMessage.setNumber(PreferenceUtil.getLocalNumber(getContext()));
            Recipient recipient = Recipient.from(getContext(), Address.fromExternal(getContext(), PreferenceUtil.getLocalNumber(getContext())), true);
            screenshotMessage.setUsername(recipient.getName());
            screenshotMessage.setTimestamp(Constant.getServerTime(System.currentTimeMillis()));
            // A group uses its own address as the conversation id. A one-to-one chat uses the
            // local address, a colon, then the peer's address.
            if (conversationState.recipient.isGroupRecipient()) {
              screenshotMessage.setConvId(conversationState.recipient.getAddress().serialize());
            }else{
              screenshotMessage.setConvId(recipient.getAddress().serialize()+":"+conversationState.recipient.getAddress().serialize());
            }
            message.setScreenshotMessage(screenshotMessage);
            // The notice goes to the job manager for sending.
            ApplicationContext.getInstance().getJobManager().add(new UpdateTypeMessageJob(getContext(), message));

            // keep a local copy of the screenshot notice in the conversation
            OutgoingMessage messageSelf = new OutgoingUpdateTypeMessage(recipient, JsonUtil.toJson(message));
            messageSelf.setSentTimeMillis(System.currentTimeMillis());
            messageSelf.setMessageUuid(UUID.randomUUID().toString());
            DatabaseFactory.getMmsSmsDatabase(getContext()).insertMessageOutbox(conversationState.threadId, messageSelf, false, Constant.getServerTime(System.currentTimeMillis()), null, 0);
          }
        }
      });
      screenShotHelper.startListen();
      isScreenShotListening = true;
    }
  }

  public final void showSafetyNumberChangeDialog() {
    // Returns when the dialog is disabled, which is before initNotifyAndDrafts and after onHide,
    // so the held send waits.
    if (!safetyDialogEnabled) {
      return;
    }
    Log.info(TAG, "SendStatus:" + sendStatus);
    // Untrusted and unverified records are shown together in one dialog.
    List<IdentityDatabase.IdentityRecord> records = atHandler.getUntrustedRecords();
    records.addAll(atHandler.getUnverifiedRecords());
    SafetyNumberChangeDialog.show(getActivity().getSupportFragmentManager(), records);
  }

  public final void stopAudioPlayback() {
    // Releases the audio player manager and stops every voice player.
    AudioPlayerManager.getInstance(getContext()).release();
    VoicePlayer.stopAll();
  }

  public void resendMessage(MessageRecord message) {
    messageController.resend(message, true);
    scrollToBottom();
  }

  public void stopRecord() {
    Log.debug("##", "---stopRecord---");
    // true is passed with the activity to the record controller's stop.
    recordController.stopRecord(getActivity(), true);
  }

  public Boolean hideSoftInput(View view) {
    InputMethodManager manager =
            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Returns false when there is no input method manager; otherwise it returns the manager's
    // answer.
    if (manager != null) {
      return manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    return false;
  }

  public final void stopScreenShotListening() {
    LogUtil.debug(TAG, "stopScreenShotListen");
    // Does nothing unless listening started and the manager exists.
    if (!isScreenShotListening)
      return;
    if (screenShotHelper != null) {
      screenShotHelper.stopListen();
      isScreenShotListening = false;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void closeCamera(String action) {
    // Only the String event close_camera closes the attachment panel.
    if (TextUtils.equals("close_camera", action)) {
      binding.attachmentPanel.setOpen(false);
    }
  }

  public final void setupAtMentions() {
    // Mentions are set up only for groups that are not secret; otherwise any existing helper is
    // released.
    if (conversationState.recipient.isGroupRecipient() && !conversationState.isSecret()) {
      final AtRecyclerView atRecyclerView = getAtRecyclerView();
      atMentionHelper =
              new AtMentionHelper(
                      binding.getRoot().getContext(),
                      conversationState.recipient.getAddress().serialize(),
                      atRecyclerView);
      atMentionHelper.setEditText(binding.editorView.getEditText());
      binding.editorView.getEditText().addAtListener(atMentionHelper);
      atMentionHelper.addTextWatcher(binding.editorView.getEditText());
      atMentionHelper.observeVisibility().subscribe(new ResultObserver<Boolean>() {
        @Override
        public void onNext(Boolean visible) {
          // When the mention list appears, an expanded editor collapses and the editor is disabled
          // until the list hides.
          if (visible && binding.editorView.isExpanded()) {
            binding.editorView.animateTo(false, false);
          }
          binding.editorView.setEditorEnabled(!visible, binding.attachmentPanel.isOpen());
        }
      });
    } else {
      releaseAudioRecorder();
    }
  }

  public void postConversationTouchEvent() {
    // Posts touch mode 1 with the current selection.
    EventBusUtils.post(new HandleConversationTouchEvent(1, mediaSelection));
  }

  public final void initConversationInfos(Bundle savedInstanceState) {
    Log.error("testforwardmsg", "initConversationInfos->" + conversationInitializing);
    // Returns while another initialization is running; the flag is cleared at the end of this
    // method.
    if (this.conversationInitializing) {
      return;
    }
    this.conversationInitializing = true;

    binding.titleBinding.avatar.setImageDrawable(null);
    // 置顶高度
    binding.editorView.setMinTop(0);
    // The controller is reset and the editor enabled before the state reads the new bundle.
    messageController.reset();
    binding.editorView.setEditorEnabled(true, binding.attachmentPanel.isOpen());
    this.conversationLoaded = true;
    // The state reads the bundle here; the recipient and thread id used below come from it.
    conversationState.initialize(binding, savedInstanceState, ConversationFragment.this);
    if(conversationState.recipient.isGroupRecipient()){
      // Group members' custom statuses are fetched once the group recipient is known.
      updateGroupMemberCustomStatuses();
    }
    restoreStartingPosition(savedInstanceState);
    EventBusUtils.register(this);
    binding.messageList.setGroupId(conversationState.recipient.getAddress().serialize());
    // The verified icon reflects whether auth info is stored for the local account.
    if(!TextUtils.isEmpty(PreferenceUtil.getAuthInfo(ApplicationContext.getInstance()))) {
      binding.titleBinding.verifiedIcon.setImageResource(R.drawable.ic_auth_verified);
    } else {
      binding.titleBinding.verifiedIcon.setImageResource(R.drawable.ic_auth_unverified);
    }

    if(conversationState.recipient.isGroupRecipient()){
      // For a group, loadSecureState's result is read on io and handled on the main thread as the
      // group's details.
      Flowable.<Group>create(this::loadSecureState, BackpressureStrategy.LATEST)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new ResultObserver<Group>() {
                @Override
                public void onNext(Group group) {
                  if(group!=null){
                    // A zero QR code expiry means none is set; only the group owner then sets it.
                    if (group.getExpriedQrCode() == 0L) {
                      if (DatabaseFactory.getGroupDatabase(ConversationFragment.this.getContext()).isGroupOwner(group.getGroupId(), PreferenceUtil.getLocalNumber(getContext()))) {
                        // default QR code validity: one week, in seconds
                        updateGroupQrcode(group.getGroupId(), 604800L);
                        PreferenceUtil.setGroupQrcodeExpiry(ConversationFragment.this.getContext(), group.getGroupId(), 604800L);
                      }
                    } else {
                      // The server's expiry is stored as it is.
                      PreferenceUtil.setGroupQrcodeExpiry(ConversationFragment.this.getContext(), group.getGroupId(), group.getExpriedQrCode());
                    }

                    // The mosaic flag is stored for the group in both cases.
                    if (group.isMosaic()){
                      PreferenceUtil.setGroupMosaic(getContext(), group.getGroupId(), true);
                    }else{
                      PreferenceUtil.setGroupMosaic(getContext(), group.getGroupId(), false);
                    }

                    PreferenceUtil.cacheGroup(group.getGroupId(), group);//缓存群信息
                    LogUtil.debug(TAG, "入群时 更新群权限 NEW_UPDATE_GROUP_CHATRIGHT:  " + (new Gson().toJson(group)));
                    Intent intent = new Intent("BROARCAST_ACTION_NEW_UPDATE_GROUP_CHATRIGHT");
                    // Broadcasts a chat-right update that this fragment's own receiver also
                    // handles by rebinding the list.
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
        // A first status change shows the status dialog after 500 ms. The flag is then cleared and
        // saved, so the dialog shows once.
        if (status.isFirstStatusChange()) {
          ApplicationContext.getInstance().postDelayedToHandler(new Runnable() {
            @Override
            public void run() {
              new CustomStatusDialog(getContext(), status).show();
            }
          }, 500L);
          status.setFirstStatusChange(false);
          PreferenceUtil.setCustomStatus(getContext(), conversationState.recipient.getAddress().serialize(), status);
        }
      }
    }

    // Cleared even when no group details arrive, since the group fetch only runs asynchronously.
    this.conversationInitializing = false;
  }

  public void checkAndHandleMessageAction(MessageRecord message, BaseConversationViewHolder baseConversationViewHolder, ConversationRecyclerView.ItemReselectListener listener){
    callManager.checkIdle(getContext()).subscribe(new ResultObserver<Boolean>(){
      @Override
      public void onNext(Boolean check) {
        // Only when callManager reports idle does recording stop and the listener retry the item.
        if(check){
          stopRecord();
          listener.onRetryItem(message,baseConversationViewHolder);
        }
      }
    });
  }

  @Override
  public void onMessageResentAfterSafetyNumberChange() {
    Log.info(TAG,"onMessageResentAfterSafetyNumberChange");
    // Identities are reloaded; nothing else is done after they load.
    loadIdentityRecordsAsync().addListener(new SuccessListener<Boolean>() {
      @Override
      public void onSuccess(Boolean result) {
      }
    });
  }

  @SuppressLint("StaticFieldLeak")
  public final void initRecipient() {
    // loadRecipient runs on io. true runs the full setup in order. false closes the chat.
    Flowable.create(this::loadRecipient, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResultObserver<Boolean>() {
              @Override
              public void onNext(Boolean loaded) {
                if (loaded) {
                  conversationState.recipient.addListener(ConversationFragment.this);
                  setupRecipientViews();
                  messageController.onRecipientLoaded();
                  setupInputPanel();
                  loadConversation();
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
          // The request carries the group id and the expiry value passed in.
          ReqUpqrcode reqUpqrcode = new ReqUpqrcode();
          reqUpqrcode.setGroupId(groupId);
          reqUpqrcode.setQrcodeExpried(expriedQrCode);
          ApplicationContext.getInstance()
                  .getCommunicationModule()
                  .provideSignalAccountManager()
                  .upQrcodePath(reqUpqrcode);
        } catch (ServiceErrorException se) {
          // Result codes: 1 success, 6 service error with a formatted message, 2 network, 3
          // timeout, 0 other failures. onPostExecute does not act on them.
          errorMessage = String.format(getString(R.string.server_error_s), se.getMessage());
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
    // The thread is marked visible for notifications before the screenshot listener and the draft
    // load start.
    MessageNotifier.setVisibleThread(conversationState.threadId);
    startScreenShotListening();
    // From here on, a held send opens the safety dialog.
    safetyDialogEnabled = true;
    ApplicationContext.getInstance().setLastCheckTime(conversationState.threadId);
    Log.error("testforwardmsg", "initNotifyAndDrafts->" + conversationState.isForwarding);
    // The draft loads asynchronously; the listener runs init on the main thread when the result is
    // true.
    conversationState.loadDraft(binding, getArguments())
            .addListener(
                    new SuccessListener<Boolean>() {
                      @Override
                      public void onSuccess(Boolean hasStart) {

                        // A null or false result does nothing.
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
                        binding.sender.setSendState(2);
                      }

                      private void init() {
                        messageController.setLoading(false);
                        // A contact-share quote restored with the draft is forwarded right away.
                        handleQuoteForward();
                        Log.error(
                                "testforwardmsg", "initNotifyAndDrafts 1->" + conversationState.isForwarding);
                        // Forwarding binds the controller to the fragment and posts send state 2.
                        // Otherwise shared text of action type 2 goes into the editor, and the
                        // list scrolls to its end.
                        if (conversationState.isForwarding) {
                          messageController.bindFragment(ConversationFragment.this);
                          ApplicationContext.getInstance().postToHandler(new Runnable() {
                            @Override
                            public void run() {
                              updateStateView();
                            }
                          });

                        } else {
                          if (conversationState.actionType == 2
                                  && !TextUtils.isEmpty(conversationState.shareText)) {
                            handleSharedText();
                          }
                          binding.messageList.scrollToEnd();
                          // In a secret chat an existing mention helper is refreshed.
                          if(conversationState.isSecret()){
                            if(atMentionHelper !=null){
                              atMentionHelper.refresh();
                            }
                          }
                        }
                      }
                    });
  }

    public final void setupViews() {
        // Registers the fragment on the default EventBus, which initConversationInfos and
        // startObserving also use through EventBusUtils.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // The state becomes the binding's record, which the receiver and onModified read back
        // through binding.getRecord().
        binding.setRecord(conversationState);
        messageController.bind(binding);

        // The account manager is used by the update-type, group member and QR code requests.
        accountManager = AccountManagerFactory.get(binding.getRoot().getContext());

        binding.messageList.setOwner(this);
        binding.messageList.setPagesController(callManager);
        binding.messageList.setUiController(messageController);

        bottomPanel = new BottomPanel();

        // A long press on the avatar opens chat history search for this thread.
        binding.titleBinding.avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SearchChatHistoryActivity.start(getContext(), conversationState.threadId, conversationState.recipient.getAddress().serialize());
                return true;
            }
        });

        // Bold, italic and H1 follow their own style state; the list tools also copy it into the
        // state.
        binding.editorView.getToolBold().setOnStyleStateListener(new ToolItem.StyleStateListener() {
            @Override
            public void onStyleStateChanged(boolean isActive) {
                binding.editorView.getToolBold().setActive(isActive);
            }
        });
        binding.editorView.getToolItalic().setOnStyleStateListener(new ToolItem.StyleStateListener() {
            @Override
            public void onStyleStateChanged(boolean isActive) {
                binding.editorView.getToolItalic().setActive(isActive);
            }
        });
        binding.editorView.getToolH1().setOnStyleStateListener(new ToolItem.StyleStateListener() {
            @Override
            public void onStyleStateChanged(boolean isActive) {
                binding.editorView.getToolH1().setActive(isActive);
            }
        });
        binding.editorView.getToolListNumber().setOnStyleStateListener(new ToolItem.StyleStateListener() {
            @Override
            public void onStyleStateChanged(boolean isActive) {
                // An active number list that is a heading also turns H1 on.
                conversationState.numberList.set(isActive);
                if(binding.editorView.getToolListNumber().isActive()&&binding.editorView.getToolListNumber().isHeading()){
                    binding.editorView.getToolH1().setActive(true);
                }
            }
        });
        binding.editorView.getToolListBullet().setOnStyleStateListener(new ToolItem.StyleStateListener() {
            @Override
            public void onStyleStateChanged(boolean isActive) {
                // An active bullet list that is a heading also turns H1 on.
                conversationState.bulletList.set(isActive);
                if(binding.editorView.getToolListBullet().isActive()&&binding.editorView.getToolListBullet().isHeading()){
                    binding.editorView.getToolH1().setActive(true);
                }
            }
        });

        // The view model for the binding's click handlers; each method below handles one control.
        chatEventListener = new ChatOptionsModel() {

            // elapsedRealtime of the last accepted tap on the user info button.
            private long lastUserInfoClick = 0L;

            @Override
            public void onAlbumClick(View view) {
                callManager.interceptAction(view.getContext(), conversationState.recipient,
                        keyboardListener);
            }

            @Override
            public void onCameraClick(View view) {
                callManager.closePopup();
                callManager.openCamera(ConversationFragment.this, conversationState.recipient,conversationState.threadId,conversationState.distributionType);
            }

            @Override
            public void onLocationClick(View view) {
                callManager.showLocationPicker(binding.titleBinding, this);
            }

            @Override
            public void onUserInfoClick(View view) {
                LogUtil.debug(TAG,"onUserInfoClick1");
                // Taps less than one second apart are ignored, and so are taps while the state is
                // busy. The timestamp is taken only after both checks pass.
                if(SystemClock.elapsedRealtime()-lastUserInfoClick<1000L){
                   return;
               }
                LogUtil.debug(TAG,"onUserInfoClick2");
               if(conversationState.busy.get()){
                   return;
               }
                LogUtil.debug(TAG,"onUserInfoClick3");
               lastUserInfoClick = SystemClock.elapsedRealtime();
               LogUtil.debug(TAG,"isMyFriend:"+conversationState.recipient.isMyFriend(getContext()));
                messageController.hidePanels();
               callManager.openConversationDetail(conversationState.isGroup,ConversationFragment.this, conversationState.recipient, conversationState.threadId, conversationState.distributionType);
            }

            @Override
            public void onScrollClick(View view) {
                binding.messageList.scrollToBottom();
            }

            @Override
            public void onAtClick(View view) {
                EventBusUtils.post(new EventMessage(1032));
            }

            @Override
            public void onListToggle(View view) {
                // An active list is toggled off, its heading flag flipped, then toggled on again.
                // Without a list, H1 toggles and the heading state follows the check box.
                if(binding.editorView.getToolListBullet().isActive()){
                    if(binding.editorView.getToolListBullet().isHeading()){
                        binding.editorView.getToolListBullet().toggle();
                        binding.editorView.getToolListBullet().setHeading(false);
                        binding.editorView.getToolListBullet().toggle();
                    }else {
                        binding.editorView.getToolListBullet().toggle();
                        binding.editorView.getToolListBullet().setHeading(true);
                        binding.editorView.getToolListBullet().toggle();
                    }
                }else if(binding.editorView.getToolListNumber().isActive()){
                    if(binding.editorView.getToolListNumber().isHeading()){
                        binding.editorView.getToolListNumber().toggle();
                        binding.editorView.getToolListNumber().setHeading(false);
                        binding.editorView.getToolListNumber().toggle();
                    }else {
                        binding.editorView.getToolListNumber().toggle();
                        binding.editorView.getToolListNumber().setHeading(true);
                        binding.editorView.getToolListNumber().toggle();
                    }
                }else {
                    binding.editorView.getToolH1().toggle();
                    Boolean isChecked = ((CheckBox) (view)).isChecked();
                    if (isChecked){
                        conversationState.heading.set(isChecked);
                    }else {
                        conversationState.heading.set(isChecked);
                    }
                }
            }

            @Override
            public void onCancelClick(View view) {
                if(conversationState.pendingContent.get()!=null){
                    conversationState.pendingContent.get().onClickCancel();
                }
            }

            @Override
            public void onStickerButtonClick(View view) {
                ApplicationContext.getInstance().setDebugMode(false);
                // Panel state 1 matches panel key 1, the sticker source. A second tap while it
                // shows hides the panels.
                if (binding.inputLayout.isPanelShowing()
                        && inputState.getState() == 1) {
                    messageController.hidePanels();
                    binding.stickerButton.setSelected(false);
                } else {
                    binding.inputLayout.showPanel(binding.editorView.getEditText(), binding.attachmentPanel);
                    inputState.setState(1);
                    binding.stickerButton.setSelected(true);
                    binding.emojiButton.setSelected(false);
                    binding.cameraButton.setSelected(false);
                }
            }

            @Override
            public void onCameraRecordStart(View view) {
                callManager.pauseAudio();
                // Recording starts only when callManager does not intercept. Type 1 is used here
                // and type 0 for the voice record button.
                if (!callManager.interceptAction(view.getContext(), conversationState.recipient,
                        keyboardListener)) {
                    callManager.startRecording(ConversationFragment.this, conversationState.recipient, 1);
                }
            }

            @Override
            public void onShootClick(View view) {
                messageController.hidePanels();
                // Panels hide first, and the address page opens 50 ms later.
                RandomStringUtil.postDelayed(() -> openAddressAction(), 50L);
            }

            @Override
            public void onStopRecord(View view) {
                LogUtil.info("onStopRecord","onStopRecord");
                openMenu();
            }

            @Override
            public void onBulletListChanged(View view) {
                // Turning the bullet list on: a bold or italic toggle that does not cover the
                // cursor is switched off, an active number list is switched off, and a heading
                // carries over into the bullet item.
                if (((CheckBox) (view)).isChecked()) {
                    conversationState.bulletList.set(true);
                    boolean isBold = false, isItalic = false;
                    // bold/italic spans that cover the cursor
                    final Editable text = binding.editorView.getEditText().getText();
                    // A span counts when the cursor lies within it, ends included: a bold span 2–8
                    // covers cursor positions 2, 5 and 8.
                    final StyleSpan[] spans = text.getSpans(0, binding.editorView.getEditText().getSelectionStart(), StyleSpan.class);
                    if(spans!=null&&spans.length>0){
                        for(StyleSpan span:spans){
                            if(text.getSpanEnd(span)>=binding.editorView.getEditText().getSelectionStart()&&binding.editorView.getEditText().getSelectionStart()>=text.getSpanStart(span)){
                                if(span.getStyle()== Typeface.BOLD){
                                    isBold = true;
                                }else if(span.getStyle()==Typeface.ITALIC){
                                    isItalic = true;
                                }
                            }
                        }
                    }
                    if ((! isBold&&conversationState.bold.get())){
                        conversationState.bold.set(false);
                        binding.editorView.getToolBold().toggle();
                    }
                    if(!isItalic && conversationState.italic.get()){
                        conversationState.italic.set(false);
                        binding.editorView.getToolItalic().toggle();
                    }
                    if (conversationState.numberList.get()) {
                        binding.editorView.getToolListNumber().toggle();
                        conversationState.numberList.set(false);
                    }
                    // With H1 on, or the number list as heading, H1 is toggled off and the bullet
                    // item becomes a heading.
                    if (binding.editorView.getToolH1().isActive()||binding.editorView.getToolListNumber().isHeading()){
                        binding.editorView.getToolH1().toggle();
                        binding.editorView.getToolListBullet().setHeading(true);
                        binding.editorView.getToolListBullet().toggle();
                        conversationState.heading.set(true);
                    }else {
                        binding.editorView.getToolListBullet().setHeading(false);
                        binding.editorView.getToolListBullet().toggle();
                    }
                }else {
                    // Turning the bullet list off turns a heading bullet back into plain H1.
                    conversationState.bulletList.set(false);
                    if (binding.editorView.getToolListBullet().isHeading()) {
                        binding.editorView.getToolListBullet().toggle();
                        binding.editorView.getToolH1().toggle();
                        conversationState.heading.set(true);
                    }else {
                        binding.editorView.getToolListBullet().toggle();
                    }
                }
            }

            @Override
            public void onSearchClick(View view) {
                SearchChatHistoryActivity.start(view.getContext(), conversationState.threadId, conversationState.recipient.getAddress().serialize());
            }

            @Override
            public void onGalleryDialogClick(View view) {
                // The gallery dialog result is handled by onSyncResult, which always dismisses the
                // progress dialog.
                callManager.showGalleryDialog(binding.getRoot().getContext(), conversationState.recipient, result -> {
                    onSyncResult(result);
                });
            }

            private void onSyncResult(boolean result) {
                if (result) {
                    // Success applies the state to the binding; failure shows a toast.
                    conversationState.applyTo(binding);
                } else {
                    ToastUtil.showToast(getContext(), R.string.operation_failed);
                }
                ProgressDialogUtil.dismiss();
            }

            @Override
            public void onContactShareClick(View view) {
                // The contact share uses the title binding and the recyclerView field.
                callManager.shareContact(binding.titleBinding, recyclerView);
            }

            @Override
            public void onItalicClick(View view) {
                // The italic tool toggles first, then the state follows the check box.
                binding.editorView.getToolItalic().toggle();
                if (((CheckBox) (view)).isChecked()) {
                    conversationState.italic.set(true);
                } else {
                    conversationState.italic.set(false);
                }
            }

            @Override
            public void onQuickReplyClick(View view) {
                // Posts the plain Integer 3 on the event bus.
                EventBusUtils.post(Integer.valueOf(3));
            }


            @Override
            public void onAttachmentPickerClick(View view) {
                binding.messageList.openAttachmentPicker();
            }

            @Override
            public void onNumberListChanged(View view) {
                // Mirrors onBulletListChanged with the number list and the bullet list swapped.
                if (((CheckBox) (view)).isChecked()) {
                    conversationState.numberList.set(true);
                    boolean isBold = false, isItalic = false;
                    // bold/italic spans that cover the cursor
                    final Editable text = binding.editorView.getEditText().getText();
                    final StyleSpan[] spans = text.getSpans(0, binding.editorView.getEditText().getSelectionStart(), StyleSpan.class);
                    if(spans!=null&&spans.length>0){
                        for(StyleSpan span:spans){
                            if(text.getSpanEnd(span)>=binding.editorView.getEditText().getSelectionStart()&&binding.editorView.getEditText().getSelectionStart()>=text.getSpanStart(span)){
                                if(span.getStyle()== Typeface.BOLD){
                                    isBold = true;
                                }else if(span.getStyle()==Typeface.ITALIC){
                                    isItalic = true;
                                }
                            }
                        }
                    }
                    if ((! isBold&&conversationState.bold.get())){
                        conversationState.bold.set(false);
                        binding.editorView.getToolBold().toggle();
                    }
                    if(!isItalic && conversationState.italic.get()){
                        conversationState.italic.set(false);
                        binding.editorView.getToolItalic().toggle();
                    }
                    if (conversationState.bulletList.get()) {
                        binding.editorView.getToolListBullet().toggle();
                        conversationState.bulletList.set(false);
                    }
                    if (binding.editorView.getToolH1().isActive()||binding.editorView.getToolListBullet().isHeading()){
                        binding.editorView.getToolH1().toggle();
                        binding.editorView.getToolListNumber().setHeading(true);
                        binding.editorView.getToolListNumber().toggle();
                        conversationState.heading.set(true);
                    }else {
                        binding.editorView.getToolListNumber().setHeading(false);
                        binding.editorView.getToolListNumber().toggle();
                    }
                }else {
                    conversationState.numberList.set(false);
                    if (binding.editorView.getToolListNumber().isHeading()) {
                        binding.editorView.getToolListNumber().toggle();
                        binding.editorView.getToolH1().toggle();
                        conversationState.heading.set(true);
                    }else {
                        binding.editorView.getToolListNumber().toggle();
                    }
                }
            }

            @Override
            public void onDelayedSend(View view) {
                // The popup closes and panels hide, then the detail page opens 50 ms later.
                callManager.closePopup();
                messageController.hidePanels();
                RandomStringUtil.postDelayed(() -> openContactDetail(), 50L);
            }

            @Override
            public void onGifButtonClick(View view) {
                // Panel state 0 belongs to the gif button; a tap while it shows hides the panels
                // and turns debug mode off.
                if (binding.inputLayout.isPanelShowing()
                        && inputState.getState() == 0) {
                    messageController.hidePanels();
                    binding.cameraButton.setSelected(false);
                    ApplicationContext.getInstance().setDebugMode(false);
                } else {
                    binding.inputLayout.showPanel(binding.editorView.getEditText(), binding.attachmentPanel);
                    inputState.setState(0);
                    binding.stickerButton.setSelected(false);
                    binding.emojiButton.setSelected(false);
                    binding.cameraButton.setSelected(true);
                }
            }

            @Override
            public void onEmojiButtonClick(View view) {
                ApplicationContext.getInstance().setDebugMode(false);
                // Panel state 2 belongs to the emoji button; a tap while it shows hides the
                // panels.
                if (binding.inputLayout.isPanelShowing()
                        && inputState.getState() == 2) {
                    messageController.hidePanels();
                    binding.emojiButton.setSelected(false);
                } else {
                    binding.inputLayout.showPanel(binding.editorView.getEditText(), binding.attachmentPanel);
                    inputState.setState(2);
                    binding.stickerButton.setSelected(false);
                    binding.emojiButton.setSelected(true);
                    binding.cameraButton.setSelected(false);
                }

            }

            @Override
            public void onContactClick(View view) {
                // Posts the plain Integer 5 on the event bus.
                EventBusUtils.post(Integer.valueOf(5));
            }

            @Override
            public void onFileClick(View view) {
                ApplicationContext.getInstance().setDebugMode(false);
                // While the group manager is updating, file picking is refused with a toast.
                if(GroupManager.getInstance().isUpdating()){
                    ToastUtil.showToast(getContext(), R.string.group_updating_try_later);
                    return;
                }
                messageController.hidePanels();
                // The picked document comes back in onActivityResult as PICK_DOCUMENT.
                attachmentManager.pickFile(getActivity(), PICK_DOCUMENT);
            }

            private void openContactDetail() {
                callManager.openConversationDetail(conversationState.isGroup,ConversationFragment.this, conversationState.recipient, conversationState.threadId, conversationState.distributionType);
            }

            private void openAddressAction() {
                callManager.closePopup();
                callManager.openAddressPage(ConversationFragment.this, conversationState.recipient.getAddress());
            }

            @Override
            public void onRecordReleased(View view) {
                // While the state is busy, release does nothing.
                if (!conversationState.busy.get()) {
                    ConversationFragment.this.canStartRecording();
                }
            }

            @Override
            public void onCancelRecord(View view) {
                AppLog.debug("##", "---onCancelRecord---");
                // Cancelling a recording posts the close event for the conversation.
                finishConversation();
            }

            @Override
            public void onVoiceRecordStart(View view) {
                callManager.pauseAudio();
                if (!callManager.interceptAction(view.getContext(), conversationState.recipient,
                        keyboardListener)) {
                    callManager.startRecording(ConversationFragment.this, conversationState.recipient, 0);
                }
            }

            @Override
            public void onBoldClick(View view) {
                // The bold tool toggles first, then the state follows the check box.
                binding.editorView.getToolBold().toggle();
                if (((CheckBox) (view)).isChecked()) {
                    conversationState.bold.set(true);
                } else {
                    conversationState.bold.set(false);
                }
            }

            @Override
            public void onEmptyClick(View view) {
                //什么都不做
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public void onContentClick(View view) {
                if(conversationState.pendingContent.get()!=null){
                  conversationState.pendingContent.get().onClickContent();
                }
            }
        };

        binding.setViewModel(chatEventListener);

        // The callback reaches onSendFinished through postSendFinished.
        attachmentManager = new TempAttachmentManager(getActivity(),finish -> postSendFinished(finish));

        draftState.init(getActivity(), binding, new DraftState.Listener() {
            @Override
            public void onRecordFinished(Uri audioUri, Long audioFileSizeInBytes, long audioDuration, List<Integer> frequencyList) {
                sendAudioMessage(audioUri,audioFileSizeInBytes,audioDuration,frequencyList);
            }

            @Override
            public void onStart() {
                // Recording blocks the editor and sets the static recording flag.
                audioSendPending = true;
                binding.editorView.setEditorEnabled(false,true);
            }

            @Override
            public void onHoldRecording() {
                System.out.println("onHoldRecording");
                AppLog.error("testchatsend", "onHoldRecording");
                messageController.hidePanels();
                // Hold recording hides panels and posts touch mode 1.
                EventBusUtils.post(new HandleConversationTouchEvent(1,
                        mediaSelection));
            }

            @Override
            public boolean canRecord() {
                // Recording is allowed only when callManager does not intercept.
                return ! callManager.interceptAction(binding.getRoot().getContext(), conversationState.recipient,
                        keyboardListener);
            }

            @Override
            public void onStop() {
                // Stopping clears the flag, leaves the editor's recording state and posts touch
                // mode 2.
                audioSendPending = false;
                binding.editorView.exitRecordingState();
                EventBusUtils.post(new HandleConversationTouchEvent(2,
                        mediaSelection));
            }
        });


        binding.sender.setOperationListener(new ChatSender.OperationListener() {
            @Override
            public boolean shouldHandleTouch(final MotionEvent event) {
                // Touch handling is delegated to the input controller.
                return inputController.handleTouch(event);
            }

            @Override
            public void onSecondaryClick() {
                inputController.release();
            }

            @Override
            public void onPrimaryClick() {
                AppLog.error("testchatsend", "send->" + binding.editorView.getEditText().getTextTrimmed());
                // With no text and nothing sendable, the button state is only refreshed.
                if (binding.editorView.getEditText().getTextTrimmed().isEmpty()) {
                    if (!sendPending
                            && !isSendable()) {
                        updateSendButtonState();
                    }
                } else {
                    // sendPending blocks a second tap. finishSending runs synchronously and lifts
                    // it in its finally.
                    if (!sendPending) {
                        sendPending = true;
                        refreshConversation();
                        finishSending();
                    }
                }

            }

            @Override
            public boolean onTouchEvent(final MotionEvent event) {

                return inputController.onTouchEvent(event);
            }
        });

        // Panel keys: 0 gallery, 1 sticker source, 2 attachment menu; InputState receives this
        // map.
        SparseArray<PanelItem> panels = new SparseArray<>();

        panels.put(0, attachments = new GalleryPanel(binding.getRoot().getContext(), personalizationInflateHelper.getInflater()) {

            @Override
            public void onMediaSelected(boolean multiChoice, int selected, List<MediaEntity> mediaEntities) {
                // Keyboard state changes are ignored while the loading task's dialog is open;
                // onDismiss restores them.
                binding.inputLayout.setIgnoreKeyboardStateChange(true);
                new MediaLoadTask(getActivity(),
                        1,
                        mediaEntities) {


                    private void skipMedia() {
                        cancel();
                    }

                    private void skipMediaDefault() {
                        cancel();
                    }


                    private void confirmMediaAllowed() {
                        messageController.hideLoading();
                        messageController.hidePanels();
                        complete();
                    }


                    private void confirmMediaDefault() {
                        messageController.hideLoading();
                        messageController.hidePanels();
                        complete();
                    }

                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                        binding.inputLayout.setIgnoreKeyboardStateChange(false);
                    }

                    @Override
                    public void onPrepare() {
                        messageController.showLoading();
                    }

                    @Override
                    public void onResult(boolean result, List<MediaEntity> media) {
                        super.onResult(result, media);
                        if(messageController!=null){
                            messageController.onMediaLoaded(result,media);
                        }
                    }

                    @Override
                    public void onSend(List<MediaEntity> list) {
                        // With chat-notify on, the list goes out as one message; otherwise each
                        // item goes out separately. Both paths hide the loading and panels on
                        // success and cancel on failure.
                        if(ApplicationContext.getInstance().isChatNotifyEnabled()){
                            sendMediaList(list, () -> confirmMediaAllowed(), () -> skipMedia());
                        }else {
                            sendGalleryMedia(list,
                                    () -> confirmMediaDefault(),
                                    () -> skipMediaDefault());
                        }

                    }
                }.setSelectedCount(selected).setMultiChoice(multiChoice).setConfig(new MediaPickerBuilder.MediaPickerBuilderImpl()
                        .setSizeFilter(new MediaSizeFilter<Long>() {
                            @Override
                            public boolean accept(Long value) {
                                // accept returns true only for values above 524,288,000, which is
                                // 500 × 1024 × 1024.
                                if(value>524288000L){
                                    return true;
                                }
                                return false;
                            }
                        })
                        .build());
            }

            @Override
            public void onMediaPreview(List<MediaEntity> mediaEntities) {
                // Same flow as selection, but for previewed media.
                binding.inputLayout.setIgnoreKeyboardStateChange(true);
                new MediaPreviewTask(getContext()) {

                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                        binding.inputLayout.setIgnoreKeyboardStateChange(false);
                    }

                    @Override
                    public void onSend(List<MediaEntity> mediaEntities) {
                        if(ApplicationContext.getInstance().isChatNotifyEnabled()){
                            sendMediaList(mediaEntities, () -> confirmPreviewAllowed(), () -> skipPreviewAllowed());
                        }else {
                             sendGalleryMedia(mediaEntities,
                                    () -> confirmPreviewDefault(),
                                    () -> skipPreviewDefault());
                        }

                    }

                    @Override
                    public void onPrepare() {
                        messageController.showLoading();
                    }

                    private void skipPreviewAllowed() {
                        cancel();
                    }

                    private void confirmPreviewAllowed() {
                        messageController.hideLoading();
                        messageController.hidePanels();
                        complete();
                    }


                    private void confirmPreviewDefault() {
                        messageController.hideLoading();
                        messageController.hidePanels();
                        complete();
                    }

                    private void skipPreviewDefault() {
                        cancel();
                    }
                }.start(mediaEntities);
            }

            @Override
            public void onSelectionChanged(int selectionCount) {
                // A positive count switches to send mode 2 and shows the counter. Zero returns to
                // mode 1 only when the composer is inactive, the text is empty and there is no
                // draft.
                if (selectionCount > 0) {
                    binding.sender.switchSenderMode(2);
                    updateSelectionCounter(true, selectionCount);
                } else {
                   if(!isMessageComposerActive()&&TextUtils.isEmpty(binding.editorView.getEditText().getTextTrimmed())){
                       if(!conversationState.hasDraft()){
                           binding.sender.switchSenderMode(1);
                       }
                   }
                    updateSelectionCounter(false,0);
                }
            }
        });

        panels.put(1, dataSource = new StickerDataSource(binding.getRoot().getContext(), new StickerSelectedListener() {
                    @Override
                    public void onStickerSelected(StickerBean sticker) {
                        // A picked sticker is sent right away, subject to the identity hold.
                        sendSticker(new StickerRecord(sticker));
                    }

                    @Override
                    public void onStickerBack() {
                        binding.stickerPreview.hideWithAnimation();
                    }

                    @Override
                    public void onEmojiSelected(String emoji) {
                        // Italic is turned off while the emoji is inserted and turned back on
                        // after, so the emoji stays unstyled.
                        final boolean active = conversationState.italic.get();
                        if (active) {
                            conversationState.italic.set(false);
                            binding.editorView.getToolItalic().toggle();
                        }
                        binding.editorView.getEditText().insertText(emoji);
                        binding.sender.switchSenderMode(2);
                        System.out.println("send----添加表情----");
                        if (active) {
                            conversationState.italic.set(true);
                            binding.editorView.getToolItalic().toggle();
                        }
                        // The previous delayed re-enable is cancelled. The sender then stays
                        // disabled for 100 ms after the last emoji.
                        if (pendingAction != null) {
                            MainThreadExecutor.cancel(pendingAction);
                        }
                        binding.sender.setEnabled(false);
                        MainThreadExecutor.postDelayed((pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                binding.sender.switchSenderMode(2);
                                binding.sender.setEnabled(true);
                            }
                        }), 100L);
                    }

                    @Override
                    public void onKeyEvent(KeyEvent keyEvent) {
                        // Key events from the panel, such as delete, go straight to the editor.
                        binding.editorView.getEditText().dispatchKeyEvent(keyEvent);
                    }

                    @Override
                    public void onStickerPreview(StickerBean stickerBean) {
                        binding.stickerPreview.show();
                        binding.stickerPreview.bindSticker(stickerBean);
                    }
                },
                personalizationInflateHelper.getInflater()));

        AttachmentMenu menu = new AttachmentMenu(binding.getRoot().getContext(), personalizationInflateHelper.getInflater());
        menu.getItemClicks().subscribe(new ResultObserver<Integer>() {

            @Override
            public void onNext(Integer integer) {
                // Any attachments are cleared before a new pick.
                resetAttachments();
                switch (integer) {
                    case 0:
                        TempAttachmentManager.openGalleryPicker(getActivity(), 9);
                        binding.overlay.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // The code 2 matches PICK_DOCUMENT in onActivityResult.
                        TempAttachmentManager.openFilePicker(getActivity(), 2);
                        break;
                    case 2:
                        TempAttachmentManager.openFriendPicker(ConversationFragment.this, new SelectSingleFriendActivity.SelectionCallback() {

                            @Override
                            public boolean onFriendsPicked(Activity activity, List<Recipient> recipients) {
                                // An empty pick returns false; only the first recipient becomes a
                                // card.
                                if (recipients.isEmpty()) return false;
                                final Recipient recipient = recipients.get(0);
                                String name = recipient.getName();
                                ConfirmDialog dialog = new ConfirmDialog(activity, String.format(getString(R.string.conversation_send_friend_card_to), name),
                                        getString(R.string.conversation_friend_card_send), getString(R.string.forward_messages_cancel));
                                dialog.initButtons();
                                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The picker closes before the card is sent.
                                        activity.finish();
                                        List<Contact> contacts = new ArrayList<>();
                                        List<Contact.Phone> phones = new ArrayList<>();
                                        phones.add(new Contact.Phone(recipient.getAddress().serialize(), Contact.Phone.Type.CUSTOM, ""));
                                        contacts.add(new Contact(
                                                new Contact.Name(recipient.getProfileName(), null, null, null, null, null),
                                                null, phones, null, null, null));
                                        // A pending mention or tag keeps the card as
                                        // SEND_CONTACTOR and only refreshes the input; the safety
                                        // dialog is not requested here.
                                        if (atHandler.hasPendingMention(true) || atHandler.hasPendingTag(true)) {
                                            sendStatus = SendStatus.SEND_CONTACTOR;
                                            pendingContacts = contacts;
                                            refreshInput();
                                        } else {
                                            refreshConversation();
                                            showMentionedContacts(contacts);
                                        }

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                dialog.show();
                                return true;
                            }
                        });
                        break;

                }
            }
        });

        panels.put(2, menu);

        binding.editorView.setKeyboardWatchLayout(binding.inputLayout);
        // Built after all three panels are in the map.
        inputState = new InputState(binding.attachmentPanel, panels);


        // The layout listener receives this fragment.
        binding.inputLayout.getViewTreeObserver().
                addOnGlobalLayoutListener(new ConversationLayoutListener(this));
        // Pack operations refresh the owner's sticker packs.
        binding.stickerPacks.setPackOperationListener(() -> fetchOwnerPacks());
    }

    @SuppressLint("StaticFieldLeak")
    public final AsyncResult<Boolean> loadIdentityRecordsAsync() {
        // Returns null when there is no recipient, so callers get no future.
        if (conversationState.recipient == null) return null;

        final SettableAsyncResult<Boolean> future = new SettableAsyncResult<>();

        new AsyncTask<Recipient, Void, Pair<IdentityRecordList, String>>() {
            @Override
            public @NonNull Pair<IdentityRecordList, String> doInBackground(@NonNull Recipient... params) {
                IdentityDatabase                 identityDatabase = DatabaseFactory.getIdentityDatabase(getContext());
                List<Recipient> recipientsToLoad;

                // A group loads every member's identity; a single recipient loads only its own.
                if (params[0].isGroupRecipient()) {
                    recipientsToLoad = DatabaseFactory.getGroupDatabase(ApplicationContext.getInstance()).getGroupMembers(params[0].getAddress().serialize(), false);
                } else {
                    recipientsToLoad = Collections.singletonList(params[0]);
                }

                long                                     startLoad = System.currentTimeMillis();
                IdentityRecordList identityRecords              = identityDatabase.getIdentities(recipientsToLoad);

                LogUtil.error(ConversationFragment.getDraftKey(),String.format(Locale.US, "Loaded %d identities in %d ms", recipientsToLoad.size(), System.currentTimeMillis() - startLoad));

                String fingerprint = null;

                if (identityRecords.isUnverified()) {
                    fingerprint = IdentityUtils.getUnverifiedDescription(getContext(), identityRecords.getUnverifiedRecords());
                }

                return new Pair<>(identityRecords, fingerprint);
            }

            @Override
            public void onPostExecute(@NonNull Pair<IdentityRecordList, String> result) {
                LogUtil.error(ConversationFragment.getDraftKey(),"Got identity records: " + result.first().isUnverified());
                // atHandler is replaced on the main thread before the future completes, so
                // listeners see the new records.
                atHandler = result.first();
                future.set(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversationState.recipient);

        return future;
    }

    /**
     * 会话 - 安全码变更后选择继续发送
     */
    @Override
    public void onSendAnywayAfterSafetyNumberChange(@NonNull List<Address> untrustedRecipients) {
        LogUtil.debug(TAG, "onSendAnywayAfterSafetyNumberChange");

        // Identities are reloaded first, so the replayed send checks the fresh records and may be
        // held again.
        loadIdentityRecordsAsync().addListener(new AsyncResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                switch (sendStatus) {
                    case SEND_MESSAGE:
                        finishSending();
                        break;
                    case SEND_GALLERY_MEDIAS:
                        if (mediaEntities != null) {
                            ConversationFragment fragment = ConversationFragment.this;
                            sendMediaList(mediaEntities,
                                    hideRunnable,
                                    onPauseTask);
                        }
                        break;
                    case SEND_STICKER:
                        if (pendingSticker != null) {
                            ConversationFragment fragment = ConversationFragment.this;
                            sendStickerRecord(pendingSticker);
                        }
                        break;
                    case SEND_SHARE: {
                            ConversationFragment fragment = ConversationFragment.this;
                            // The stored request and result codes are passed back in the same
                            // order as received.
                            fragment.onActivityResult(firstVisiblePosition,
                                    lastVisiblePosition,
                                    pendingIntent);
                        }
                        break;
                    case SEND_CONTACTOR:
                        if (pendingContacts != null) {
                            ConversationFragment fragment = ConversationFragment.this;
                            fragment.showMentionedContacts(pendingContacts);
                        }
                        break;
                    case SEND_AUDIO:
                        if (audioUri != null) {
                            ConversationFragment fragment = ConversationFragment.this;
                            fragment.sendAudioMessage(audioUri,
                                    audioDuration,
                                    audioLength,
                                    audioWaveform);
                        }
                        break;

                    case SEND_FAILED:
                        if (recyclerView != null
                                && draft != null)
                            recyclerView
                                    .resendMessage(draft);
                        break;

                    case SEND_MULTI_FAILED:
                        if (recyclerView != null
                                && pendingMessages != null)
                            recyclerView
                                    .resendMessages(pendingMessages);
                        break;

                    default:
                        break;
                }
                // Reset after one replay, whichever case ran.
                sendStatus = SendStatus.DEFAULT;
            }
        });
    }

    public boolean isInForeground() {
        return isTyping;
    }

    public void scrollToPosition(int position) {
        // Scrolling stops before the jump so a fling does not move the list away from the
        // position.
        binding.messageList.stopScroll();
        binding.messageList.scrollToPosition(position);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // With unverified or untrusted identities, the whole result is kept as SEND_SHARE.
        if (atHandler.hasUnverified(true) || atHandler.hasUntrusted(true)) {
            sendStatus = SendStatus.SEND_SHARE;
            firstVisiblePosition = reqCode;
            lastVisiblePosition = resultCode;
            pendingIntent = data;
            dispatchSendStatus();
            return;
        }
        emptyHook();
        switch (reqCode) {
            case SHOW_RECIPIENT_PREFS:
                // The recipient is reloaded from its address, and the listener moves to the fresh
                // object.
                updateRecipient(Recipient.from(binding.getRoot().getContext(),conversationState.recipient.getAddress(), true));
                break;
            case SHOW_GROUP_DETAILS: //群聊信息
                // Group details return the group's address under group_recipient.
                if(data == null) return;
                Address recipientPortraitId = data.getParcelableExtra("group_recipient");
                Recipient r = Recipient.from(binding.getRoot().getContext(), recipientPortraitId,true);
                updateRecipient(r);
                NotificationHelper.update(binding.getRoot().getContext(),conversationState.recipient);
                break;
            case TAKE_PHOTO: //返回拍照结果
                LogUtil.error("testsend","take photo->" + attachmentManager.getCaptureUri());
                // Only an OK result with a capture uri is processed; the send-original preference
                // picks the quality.
                if (resultCode == Activity.RESULT_OK && attachmentManager.getCaptureUri() != null) {
                    if (PreferenceUtil.isSendOriginal(getContext(), conversationState.recipient.getAddress().serialize())) {
                        attachmentManager.processCapturedPhoto(true);
                    } else {
                        attachmentManager.processCapturedPhoto(false);
                    }
                }
                break;
            case PICK_LOCATION_ENTRY: { //返回其他位置结果
                if(data == null) return;
                LocationInfo locData = data.getParcelableExtra("locdata");
                try {
                    // The snapshot is read from the cache directory and stored as a location blob
                    // with the file's size.
                    File file    = new File(getContext().getCacheDir(), locData.mapShotCacheName);
                    Uri recordUri = PersistentBlobProvider.getInstance(binding.getRoot().getContext())
                            .createFromStream(binding.getRoot().getContext()
                                    , new FileInputStream(file)
                                    , "location/*"
                                    , file.getName()
                                    , file.length());
                    LogUtil.error("testmap","set->" + file.getAbsolutePath() + " - " + file.length());
                    attachmentManager.setLocation(recordUri
                            , file.length()
                            , new LocationItem(locData)
                            , locData.thumbWidth
                            , locData.thumbHeight);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            case PICK_LOCATION: {
                if(data == null) return;
                LocationItem locationItem = new LocationItem(PlacePicker.getPlace(data, binding.getRoot().getContext()));
                // The map view renders the place and returns its bitmap asynchronously; the future
                // is kept for cancellation.
                AsyncResult<Bitmap> mapFuture = binding.mapView.display(locationItem);
                loadFuture = mapFuture;
                LogUtil.error("conversationloc","testmap->" + binding.mapView.getVisibility());
                mapFuture.addListener(new AsyncResultListener<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        binding.mapView.setVisibility(View.GONE);
                        Logger.debug("conversationloc","PICK_LOCATION SUCCESS->  - " + bitmap.getWidth() + " - " + bitmap.getHeight());
                        // The bitmap becomes a location attachment only while the fragment is not
                        // paused and is added; failures toast under the same condition.
                        if (!isPaused
                                && isAdded()){
                            final byte[] data = BitmapUtil.toByteArray(bitmap);
                            Uri uri = PersistentBlobProvider.getInstance(binding.getRoot().getContext())
                                    .createFromBytes(binding.getRoot().getContext(), data, "location/*", null);
                            attachmentManager
                                    .setLocation(uri, data.length, locationItem, bitmap.getWidth(), bitmap.getHeight());
                        }

                    }
                    @Override
                    public void onFailure(ExecutionException e) {
                        Logger.debug("conversationloc","PICK_LOCATION FAILED");
                        if (!isPaused
                                && isAdded()){
                            ToastUtil.showToast(binding.getRoot().getContext(), R.string.ConversationFragment_problem_fetching_location_from_google_maps);
                        }
                    }
                });
                break;
            }
            case PICK_CONTACT_INFO: {
                if(data == null) return;
                List<String> recipschats = data.getStringArrayListExtra("contacts");
                // Only the first picked contact becomes a card.
                if(recipschats != null && recipschats.size() > 0) {
                    String id = recipschats.get(0);
                    Recipient contact_recip = Recipient.from(binding.getRoot().getContext(), Address.fromSerialized(id), false);
                    List<Contact> contacts = new ArrayList<Contact>();
                    List<Contact.Phone> phoneList = new ArrayList<Contact.Phone>();
                    phoneList.add(new Contact.Phone(contact_recip.getAddress().serialize(), Contact.Phone.Type.CUSTOM, ""));
                    contacts.add(new Contact(new Contact.Name(contact_recip.getProfileName(), null, null, null, null, null), null, phoneList, null, null, null));
                    sendContacts(contacts);
                }
                break;
            }
            case PICK_GALLERY: {
                if(data == null) return;
                // Several picked at once come back as the clip data, one as the data uri.
                android.content.ClipData clip = data.getClipData();
                // Each picked item becomes an attachment typed by its path: GIF, video, or
                // otherwise image.
                for (int i = 0; i < (clip != null ? clip.getItemCount() : 1); i++) {
                    Uri picked = clip != null ? clip.getItemAt(i).getUri() : data.getData();
                    String realPath = ImageCompressor.getPath(binding.getRoot().getContext(), picked);
                    TempAttachmentManager.MediaType mt;
                    if (ImageCompressor.isGif(realPath)) {
                        mt = TempAttachmentManager.MediaType.GIF;
                    } else if (ImageCompressor.isVideo(realPath)) {
                        mt = TempAttachmentManager.MediaType.VIDEO;
                    } else {
                        mt = TempAttachmentManager.MediaType.IMAGE;
                    }

                    prepareAttachment(picked, mt);
                }
                break;
            }
            case PICK_PHOTO:
                if(data == null) return;
                prepareAttachment(data.getData(), TempAttachmentManager.MediaType.IMAGE);
                break;
            case PICK_DOCUMENT: {
                if(data == null) return;
                try {
                    InputStream inputStream = getContext().getContentResolver().openInputStream(data.getData());
                    try {
                        LogUtil.error("testsendfile","pic to send file->" + data.getData() + " - "
                                + inputStream.available() + " - "
                                + data.getData().getPath());
                        // The provider's size is preferred; a negative value falls back to
                        // available().
                        long documentSize = getDocumentSize(data.getData());
                        if (documentSize < 0) {
                            documentSize = inputStream.available();
                        }
                        // 500 * 1024 * 1024 = 524,288,000 bytes. A document whose size is more
                        // than this is refused with a toast. If opening or reading the stream
                        // throws IOException, the check is skipped and the document is still
                        // attached below.
                        if (documentSize > 500 * 1024 * 1024) {
                            ToastUtil.showToast(getContext(),R.string.conversation_single_not_more_than_toast);
                            return;
                        }
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                attachmentManager.setMedia(data.getData(), TempAttachmentManager.MediaType.DOCUMENT, 0, 0);
                break;
            }
            case PICK_AUDIO:
                if(data == null) return;
                prepareAttachment(data.getData(), TempAttachmentManager.MediaType.AUDIO);
                break;
            case MY_REQUEST_CODE:
                // The list handles this request code's result.
                binding.messageList.onRequestResult();
                break;
        }
    }

    private long getDocumentSize(Uri uri) {
        // Returns -1 when the query gives no cursor, no row, or a null size.
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (cursor == null) return -1L;
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0);
        } finally {
            cursor.close();
        }
        return -1L;
    }

    @Subscribe
    public void onBringToFront(AppTurnToForegroundEvent importantEvent) {
        // While the keyboard was open, it is shown again for the editor when the app returns to
        // the foreground.
        if (binding.inputLayout.isKeyboardOpen()) {
            binding.inputLayout.showKeyboard(binding.editorView.getEditText());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCall(String action) {
        // audio_call starts type 0 and video_call type 1, unless callManager blocks the call.
        if ((TextUtils.equals("audio_call", action) || TextUtils.equals("video_call", action))
                && !callManager.isCallBlocked(binding.getRoot().getContext(), conversationState.recipient, keyboardListener)) {
            if (TextUtils.equals("audio_call", action)) callManager.startCall(this, conversationState.recipient, 0);
            else if (TextUtils.equals("video_call", action)) callManager.startCall(this, conversationState.recipient, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ApplicationContext.getInstance().applySkin();
        // The inflater comes from the home activity's static instance and applies the skin loaded
        // just before.
        personalizationInflateHelper = InflaterProvider.from(AntHomeActivity.instance);

        LogUtil.error("testskin111","create chat->" +  AppInitializer.getThemeName(ApplicationContext.getInstance()) + " - "
                + ThemeColors.getInstance().getThemeName());
        binding      = ConversationViewBinder.inflate(personalizationInflateHelper.getInflater(), container);
        // Both the inflater and this fragment are registered with the home activity's lifecycle
        // helper.
        AntHomeActivity.getLifecycleHelper().register(personalizationInflateHelper);
        AntHomeActivity.getLifecycleHelper().register(this);

        // All views and listeners exist before the root is returned.
        setupViews();
        return binding.getRoot();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onDestroyView() {
        // The draft save runs with empty handlers, so failures are ignored. releaseResources(true)
        // then disposes running sends.
        closeAndSaveDraft().subscribe(o -> {}, o -> {});
        releaseResources(true);
        draftState.release(getActivity());
        binding.editorView.release();
        binding.inputLayout.onDestroy();
        super.onDestroyView();
        if(personalizationInflateHelper != null)personalizationInflateHelper.destroy();
    }

    public boolean isMessageComposerActive() {
        // False when draftState is null.
        return draftState != null && draftState.isActive();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissTurnUpVoice(EventMessage event) {
        // Only code 1043 dismisses the turn-up-voice hint.
        if (event.getCode() != 1043) {
            return;
        }
        callManager.dismissTurnUpVoice();
    }

    /**
     * Edit Message Event
     *
     * @param handleEditEvent handleEditEvent.messageRecord 要编辑的消息的record\n
     * 				handleEditEvent.showKeyboard 是否显示键盘
     */
    @Subscribe
    public void onEditEvent(HandleEditEvent handleEditEvent) {
        // msgsend--> 处理编辑消息事件
        messageController.startEdit(handleEditEvent.messageRecord, handleEditEvent.showKeyboard);
        // After the edit starts, an active draft panel is dismissed.
        handleBackPress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditResult(EventMessage event) {
        Logger.debug(TAG, "onEditResult " + event.getCode());
        switch (event.getCode()) {
            // 1073 shows a toast and falls through to the 1071 handling.
            case 1073:
                ToastUtil.showToast(getContext(), R.string.bad_edit_no_msg_last_notify);
            case 1071:
                // The event data is a serialized address. Its thread id is looked up and passed to
                // onMessageSent after the edit state is cleared.
                final Recipient recipient = Recipient.from(getContext(), Address.fromSerialized((String) event.getData()), false);
                long messageId = DatabaseFactory.getThreadDatabase(getContext()).getThreadIdFor(recipient);
                messageController.cancelEdit();
                conversationState.editing.set(false);
                binding.editorView.getEditText().setText("");
                messageController.updateSendButton(isMessageComposerActive());
                EditNotifier.notifyEdited(conversationState.editListener);
                onMessageSent(messageId);
                break;
            case 1072:
                // 1072 only ends the edit state and refreshes the send button.
                conversationState.editing.set(false);
                messageController.updateSendButton(isMessageComposerActive());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        switch (event.getCode()) {
            case 1090:
                if(conversationState == null) return;
                String r = (String) event.getData();
                if(TextUtils.isEmpty(r)) return;
                // Refreshes only when the event's address matches the current recipient; a missing
                // recipient compares as null.
                if(TextUtils.equals(conversationState.recipient == null?null:conversationState.recipient.getAddress().serialize(),r)) {
                    if (messageController != null) {
                        messageController.refreshMessages();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onHideKeyboardEvent(HideKeyboardEvent hideKeyboardEvent) {
        messageController.hideKeyboard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideMoreActionEvent(EventMessage event) {
        // Code 1032, posted by the at button and by back presses during selection, ends the
        // selection.
        if (event.getCode() != 1032) {
            return;
        }
        onConversationReset();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIdentityRecordUpdate(IdentityDatabase.UpdateEvent event) {
        // Any identity change reloads atHandler; the result is not awaited.
        loadIdentityRecordsAsync();
    }

    @Override
    public void onModified(Recipient recipient) {
        // Acts only for the recipient shown in the binding's record.
        if (conversationState.recipient != null && recipient.equals(binding.getRecord().recipient)) {
            updateRecipient(recipient);
            messageController.onRecipientChanged();
        }
    }

    @Override
    public void onModifyAvatar(Recipient recipient) {
        if (conversationState.recipient != null && recipient.equals(binding.getRecord().recipient)) {
            // Skipped while the activity is finishing.
            if(getActivity()!=null&&getActivity().isFinishing())return;
            updateRecipient(recipient);
            messageController.onAvatarChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotosPanelCloseEvent(PhotosPanelCloseEvent event) {
        // With the panel showing and keyboard state 0, the keyboard is hidden and the camera
        // button deselected.
        if (binding.inputLayout.isPanelShowing() && inputState.getKeyboardState() == 0) {
            messageController.hideKeyboard();
            binding.cameraButton.setSelected(false);
        }
        if(photosPanel != null) photosPanel.onPanelClosed();
    }

    @Subscribe
    public void onPreviewAlbum(PreviewChatAlbumEvent event) {
        // The album preview is flagged before callManager opens it.
        albumPreviewPending = true;
        callManager.previewAlbum(this, event.intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuicklySendSticker(EventMessage event) {
        // Code 1091 carries a StickerRecord to send.
        if (event.getCode() != 1091) {
            return;
        }
        sendSticker((StickerRecord)event.getData());
    }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveShowPackStickersEvent(EventMessage<Long> eventMessage) {

    // Code 1083 with a non-null pack id opens that pack sized to the content view's height, after
    // the panels hide.
    if (eventMessage.getCode() != 1083) return;
    if (eventMessage.getData() == null) return;

    final int screenHeight = getActivity().getWindow().findViewById(android.R.id.content).getHeight();

    messageController.hidePanels();

    if(eventMessage.getData() != null)
    binding.stickerPacks.showPack(new io.reactivex.disposables.CompositeDisposable(), Realm.getDefaultInstance(), eventMessage.getData(), screenHeight, true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveShowTGPackStickersEvent(EventMessage<TGStickerRequest> eventMessage) {

    // Code 1084 with a request opens the requested pack, without hiding the panels.
    if (eventMessage.getCode() != 1084) return;
    if (eventMessage.getData() == null) return;

    final int screenHeight = getActivity().getWindow().findViewById(android.R.id.content).getHeight();

    if (eventMessage.getData() != null)
      binding.stickerPacks.showPackForRequest(new io.reactivex.disposables.CompositeDisposable(), Realm.getDefaultInstance(), eventMessage.getData(), screenHeight, true);
  }

  /**
   *
   * 如果设置里面的设置语音监听模式开启，session窗口设置为true，反之：false
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveVoiceEvent(EventMessage eventMessage) {
    if (eventMessage.getCode() != 1040) return;

    // The state copies the current voice listen-mode preference.
    conversationState.listenModeEnabled.set(PreferenceUtil.isVoiceListenModeEnabled(binding.getRoot().getContext() ));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowTurnUpVoice(EventMessage eventMessage) {
    // Code 1042 shows the turn-up-voice hint over the root view.
    if (eventMessage.getCode() != 1042) return;
    inputController.showTurnUpVoiceHint(binding.getRoot().getContext(), binding.getRoot() );
  }

  @Subscribe
  public void onReplyEvent(HandleReplyEvent event ){
    // A reply starts and the keyboard opens on the editor.
    messageController.startReply(event.messageRecord ,event.showKeyboard );
    focusInput();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onStartSlideBack(StartConversationSlidingEvent event) {
    // Sliding back hides the panels and dismisses the sticker packs.
    messageController.hidePanels();
    binding.stickerPacks.dismiss();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onStopMedia(StopMediaPlayEvent event) {
    stopMediaPlayback();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSwitchPage(ConversationPageSwitchEvent event) {
    // The page switch is handed to the input controller with the event's intent.
    inputController.switchPage(this, event.intent);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onTypingStateEvent(TypingStateEvent e) {

    Recipient current = conversationState.recipient;
    // Handles only group conversations whose address appears in the event's conversation id.
    if(current != null && current.isGroupRecipient() && e.convId.contains(conversationState.recipient.getAddress().serialize()) ) {

        handler.post(null);
        typingStates.put(e.number, e);

        for (Iterator<String> iterator = typingStates.keySet().iterator(); iterator.hasNext(); ) {
          String key = iterator.next();
          System.out.println(key + ":" + typingStates.get(key).timestamp);
          // Entries 6000 ms or older are removed: with now at 10000, an event at 4000 goes and one
          // at 4001 stays.
          if(typingStates.get(key).timestamp <= System.currentTimeMillis() - 6000 ) {
            iterator.remove();
          }
        }

        if(typingStates.size() > 0) {

          List<Map.Entry<String, TypingStateEvent> > list = new ArrayList<>(typingStates.entrySet());

          Collections.sort(list, new Comparator<Map.Entry<String, TypingStateEvent> >() {
            // 后面的大于前面的
            public int compare(Map.Entry<String, TypingStateEvent> o1, Map.Entry<String, TypingStateEvent> o2) {
              // Sorts ascending by timestamp, so the first entry is the earliest active typist.
              return o1.getValue().timestamp > o2.getValue().timestamp ? 1:-1 ;
            }
          });

          for (Map.Entry<String, TypingStateEvent> m : list) {
            System.out.println(m.getKey() + ":" +m.getValue().toString());
          }
          // That member's name comes from their remarks, or else the display name, or else the
          // profile name.
          Recipient recipients = Recipient.from( getContext(), Address.fromExternal( getContext(), list.get(0).getValue().number) , true);

          ContactNameResolver phoneUtil = DatabaseFactory.getContactNameResolver(getContext());
          String displayName = phoneUtil.getDisplayName(recipients.getAddress().serialize(), (conversationState.recipient != null && conversationState.recipient.isGroupRecipient())? conversationState.recipient.getAddress().serialize(): "" );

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
            // Names over 12 characters keep their first 11 plus "...": a 15-character name shows
            // 14 characters, while a 12-character name stays whole.
            String state = String.format(getContext().getString(R.string.conversation_typing_one), displayName.length() > 12? displayName.substring(0, 11) + "..." : displayName);
            conversationState.typingText.set(state);
          } else if ( list.size() > 1 ) {
            // Several typists show the first name and the total count.
            String state = String.format(getContext().getString(R.string.conversation_typing_many), displayName.length() > 12? displayName.substring(0, 11) + "..." : displayName, list.size() + "");
            conversationState.typingText.set(state);
          }

          conversationState.typingVisible.set(true);
          messageController.updateSubtitle();

          // The previous six-second clear is removed, so the subtitle stays while events keep
          // arriving.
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
          // No recent typists left, so the subtitle clears at once.
          conversationState.typingText.set(null);
          conversationState.typingVisible.set(false);
          messageController.updateSubtitle();
        }
      }
  }

  public final void noOp() {
  }

  public boolean handleBackPressed() {
    // Checks run in order, and the first that handles the press returns true: input controller,
    // selection, unsent content, input controller again, open panel, sticker packs.
    if (inputController != null && inputController.dismissOnBack()) {
      return true;
    } else if (conversationState.selectionActive.get()) {
      // Ending a selection goes through event 1032.
      EventBusUtils.post(new EventMessage(1032));
      return true;
    } else if (draftState.hasUnsentContent()) {

      // Unsent content asks before closing; only a confirmation stops playback and closes.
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
    } else if (binding.inputLayout.isPanelShowing()) {
      binding.editorView.collapseEditor();
      messageController.hidePanels();
      return true;
    } else if( binding.stickerPacks.getVisibility() == View.VISIBLE ) {
      binding.stickerPacks.dismiss();
      return true;
    } else if ( conversationState.replying.get() ) {
      /**
       * 取消引用回复的消息
       */
      conversationState.replying.set( false);
      binding.editorView.hideReply();
    }

    EventBusUtils.post(new CloseConversationEvent());

    return super.onBackPressed();
  }

  @Deprecated
  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressLint("StaticFieldLeak")
  public void sendEndSession(EventMessage<MessageRecord> messageEvent) {
    // Code 1037 carries the record after which sessions are ended.
    if (messageEvent.getCode() != 1037) return;

    final MessageRecord messageRecord = messageEvent.getData();
    CallRecordDao callRecordDao = DatabaseFactory.getCallRecordDao(ApplicationContext.getInstance());

    io.reactivex.Flowable.<Long>create(e -> endSecureSessions( callRecordDao, messageRecord, e), BackpressureStrategy.LATEST)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ResultObserver<Long>(){});

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void setSaveThread(String value) {
    if (TextUtils.equals(value, "set_save_thread")) {
      // The event string set_save_thread clears the pending thread save.
      conversationState.pendingThreadSave = false;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void showLocation(ConversationItemEvent<LocationInfo> event) {
    // Does nothing without an activity.
    if (getActivity() != null) {
      MapFactory.getInstance().showLocation(getActivity(), event.data );
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void switchSenderMode(EventMessage event) {
    // 10802 sets send mode 5. 10803 sets mode 1 only with empty text, no attachments and no
    // pending content, and disables the sender for 200 ms.
    if (event.getCode() == 10802) {
      binding.sender.setSendMode(5);
    } else if (event.getCode() == 10803 && binding.editorView.getEditText().getTextTrimmed().isEmpty() && (this.attachments == null || this.attachments.getAttachments().isEmpty()) && !conversationState.hasPendingContent()) {
      binding.sender.setSendMode(1);
      binding.sender.setEnabled(false);
      TaskScheduler.postDelayed(new Runnable() {
        @Override
        public void run() {
          binding.sender.setEnabled(true);
        }
      }, 200);
    }
  }

  // Interface and method implementations for fragment lifecycle
  @Override
  public void onShow() {
    super.onShow();
    // Settings reload before the event bus is observed again.
    loadSettings();
    startObserving();

    binding.editorView.setMarkdownIsShow(true);

    // The reply bar hides unless a reply is being composed.
    if (!conversationState.replying.get()) {
     binding.editorView.hideReply();
    }

    isShowing = true;

    LogUtil.info(TAG, "onShow");

    // With a recipient, the state is rebound, messages refresh, and the thread is marked entered,
    // visible and active before input and screenshot listening resume.
    if (conversationState.recipient != null) {
      if (needsReload) {
        LogUtil.info(TAG, "onShow2");
        needsReload = false;
      }


      conversationState.bind(binding);
      messageController.onConversationShown();
      LogUtil.info(TAG, "onShow3");
      conversationState.loadState();
      messageController.refreshMessages();
      ChatStateManager.getInstance().enterThread(binding.getRoot().getContext(), conversationState.threadId);
      MessageNotifier.setVisibleThread(conversationState.threadId);
      ApplicationContext.getInstance().setActiveThreadId(conversationState.threadId);

      inputController.resume();
      startScreenShotListening();

    } else if (conversationOpened) {

      Bundle bundle = getArguments();

      // Without a recipient but with an opened conversation, an address argument reloads the
      // conversation.
      if (bundle != null && bundle.get("address") != null) {
        loadArguments();
        loadConversation();
      }
    }
    // Dragging is allowed when the input layout allows it.
    binding.editorView.setDragMode( binding.inputLayout.canDrag() );
  }

  @Override
  public void onHide() {
    super.onHide();
    // Pausing clears the visible thread and pauses input before the remaining teardown.
    pauseConversation();
    isShowing = false;
    // While hidden, held sends open no safety dialog.
    safetyDialogEnabled = false;
    LogUtil.info(TAG, "onHide");
    // Playback stops unless keepMediaOnHide was set for this one hide.
    if (!keepMediaOnHide && isMediaPlaying()) {
      stopMediaPlayback();
    }

    keepMediaOnHide = false;
    inputController.pause();
    stopScreenShotListening();
    MessageNotifier.setVisibleThread( -1);
    stopObserving();
    binding.editorView.setDragMode(false );
  }

  @Override
  public void onPrepare() {
    super.onPrepare();
    if( getActivity() instanceof BaseActionBarActivity  ) {
      // View stubs are registered only inside a BaseActionBarActivity.
      personalizationInflateHelper.registerStubs( binding.attachmentStub.getViewStub(), binding.galleryStub.getViewStub(), binding.recordStub.getViewStub(), binding.stickerStub.getViewStub(), binding.locationStub.getViewStub(),binding.previewStub.getViewStub() );
    }
  }

  /**
   * 刷新整个页面
   */
  @Override
  public void onRefresh() {
    binding.editorView.applyTheme();

    if (dataSource != null) dataSource.refresh();
    binding.titleBinding.titleBar.applyTheme();
    if(binding.messageList.getAdapter() != null ) {
      // Item decorations are reset before the adapter redraws with the new theme.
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
    // Closes without the back-press path, so the composer and draft are cleared as well.
    releaseConversation(false);
  }

  public void loadArguments() {
    // The state is reset before the arguments are read, and a missing bundle closes the chat.
    conversationState.reset();
    Bundle bundle = getArguments();
    if (bundle == null) {
      EventBusUtils.post(new CloseConversationEvent());
      return;
    }

    // When the view exists, initialization runs now. Otherwise a thread polls the volatile flag
    // every 10 ms and then initializes on the main thread.
    if (viewCreated)
      initConversation(bundle);
    else {
      new Thread() {
        private void restoreArguments(Bundle bundle) {
          initFromArguments(bundle);
        }

        @Override
        public void run() {
          while (!viewCreated) {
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

  public final void releaseConversation(boolean isOnBackPressed) {
    // Does nothing while a release runs or when no conversation is open.
    if (releasing || !conversationOpened)
      return;
    releasing = true;
    // The draft is saved before anything is cleared.
    saveDraft();
    StickerManager.getInstance().clearCache();
    binding.messageList.releaseResources();
    onHide();
    releasePlayers();
    bottomPanel.dispose();
    // The fragment leaves the event bus and the local broadcasts.
    EventBusUtils.unregister(this);
    EventBusUtils.post(new UnreagisterConversationEventsEvent());
    if (broadcastReceiver != null)
      LocalBroadcastManager.getInstance(binding.getRoot().getContext()).unregisterReceiver(broadcastReceiver);
    // A map snapshot still running is cancelled.
    if (loadFuture != null && !loadFuture.isCancelled() && !loadFuture.isDone()) {
      loadFuture.cancel(true);
      loadFuture = null;
    }
    stopObserving();
    clearCallbacks();
    stopMediaPlayback();
    conversationState.reset();

    binding.backgroundView.setBackground(null);

    // Unless leaving by back press, the mention helper is released, input is hidden, and
    // attachments, editor text and the stored draft are cleared.
    if (!isOnBackPressed) {

      if (atMentionHelper != null) {
        atMentionHelper.release();
      }

      messageController.hidePanels();
      binding.inputLayout.hideKeyboard(binding.editorView.getEditText());
      attachmentManager.clear();
      binding.editorView.getEditText().setText("");
      conversationState.clearDraft();
    }

    inputController.release();
    // Running sends are disposed but stay in the set.
    if (!disposables.isEmpty()) {
      for (io.reactivex.disposables.Disposable it : disposables)
        it.dispose();
    }



    LubanUtil.getInstance().clearCache();
    EventBusUtils.post(new ClearConversationItemHolderEvent() );

    BottomPanelCache.getInstance().clear();
    BottomPanelRegistry.getInstance().reset();

    // Overlays, badges, counter and scroll button are hidden before the flags reset.
    binding.overlay.setVisibility(View.GONE);
    binding.unreadText.setVisibility(View.GONE);
    binding.counterText.setVisibility(View.GONE);
    binding.scrollButton.setVisibility(View.GONE);
    binding.overlay.setVisibility(View.GONE);

    messageController.setPendingCount(0);
    messageController.setActive(false);
    // Flags are reset last, so a later conversation can open and release again.
    releasing = false;
    conversationOpened = false;
    conversationLoaded = false;
    sendStatus = SendStatus.DEFAULT;

    // The application is told that the conversation closed.
    ApplicationContext.getInstance().setConversationClosed(true);
  }

  /** The message list reached its latest message: nothing is left unread below it. */
  public void onBottomReached() {
    isAtBottom = true;
    conversationState.unreadCount.set(0);
  }

  /** The message list entered selection mode (a message or an attachment was picked from its menu). */
  public void onSelectionModeStarted() {
    conversationState.selectionActive.set(true);
    // The selection bar offers what the selection can do: forward it, delete it.
    ((View) binding.forwardCheck.getParent()).setVisibility(View.VISIBLE);
  }

  /** A voice message is being recorded; a tap on the list then stops it first. */
  public boolean isRecording() {
    return recordController.isRecording();
  }

  public void replyToMessage(MessageRecord messageRecord) {
    messageController.startReply(messageRecord, true);
    focusInput();
  }

  /** Opens the document of a media message in the document preview. */
  public void openMessageFile(MessageRecord messageRecord) {
    if (!(messageRecord instanceof com.beltadex.ant.database.model.MediaMmsMessageRecord)) {
      return;
    }
    for (Slide slide : ((com.beltadex.ant.database.model.MediaMmsMessageRecord) messageRecord).getSlideDeck().getSlides()) {
      if (slide.hasDocument() && slide.asAttachment() instanceof com.beltadex.ant.attachments.DatabaseAttachment) {
        com.beltadex.ant.database.MediaDatabase.MediaRecord mediaRecord = new com.beltadex.ant.database.MediaDatabase.MediaRecord(
                (com.beltadex.ant.attachments.DatabaseAttachment) slide.asAttachment(), conversationState.recipient.getAddress(),
                messageRecord.getDate(), messageRecord.isOutgoing());
        com.beltadex.ant.ui.chatfile.PreviewDocActivity.launch(getContext(), mediaRecord, false);
        return;
      }
    }
  }

  // ---- Members the merged pieces call on the fragment itself ----

  /** True while a tap on send is being handled, so a second tap does not send twice. */
  public boolean sendPending;
  /** True once the fragment's view exists (arguments may then be applied). */
  public volatile boolean viewCreated;
  /** The list shows its latest message (the typing indicator keeps it there). */
  public boolean scrolledToBottom;

  @Override
  public void onInitView() {
    super.onInitView();
    // From here, loadArguments can initialize at once instead of polling.
    viewCreated = true;
  }

  public static String getDraftKey() {
    // Returns TAG.
    return TAG;
  }

  public ConversationViewBinding getBinding() {
    return binding;
  }

  public MessageController getConversationMonitor() {
    // Returns the same controller as getTextComposer.
    return messageController;
  }

  public MessageController getTextComposer() {
    return messageController;
  }

  public MediaSelection getMediaSelection() {
    return mediaSelection;
  }

  public void setScrolledToBottom(boolean scrolledToBottom) {
    this.scrolledToBottom = scrolledToBottom;
  }

  public void updateSendButtonState() {
    updateSendButton();
  }

  /** Shows how many messages are selected (nothing when none is). */
  public void updateSelectionCounter(boolean show, int count) {
    // The text is set even when the counter is hidden.
    binding.counterText.setText(String.valueOf(count));
    binding.counterText.setVisibility(show && count > 0 ? View.VISIBLE : View.GONE);
  }

  /** Something besides text is ready to send (attachments or a quoted content). */
  public boolean isSendable() {
    // False when there is no attachment manager and no pending content.
    return (attachmentManager != null && attachmentManager.hasAttachments()) || conversationState.hasPendingContent();
  }

  /** Whether only group managers may send here; this build keeps no such group setting. */
  public boolean isSendingEnabled() {
    return false;
  }

  public boolean canStartRecording() {
    // False when callManager intercepts, for example when the recipient cannot receive.
    return !callManager.interceptAction(getContext(), conversationState.recipient, keyboardListener);
  }

  /** Sends what the composer holds and empties it; the tap guard is lifted afterwards. */
  public void finishSending() {
    // boldPending true makes this text send clear the editor.
    boldPending = true;
    try {
      sendMessage();
    } finally {
      sendPending = false;
    }
  }

  /** A held send waits for the identities to be confirmed: the safety number dialog asks. */
  public void dispatchSendStatus() {
    // Held sends only request the dialog, which stays hidden while safetyDialogEnabled is false.
    showSafetyNumberChangeDialog();
  }

  /** The hook before a media send starts; nothing is needed before it here. */
  public void emptyHook() {
  }

  public void handlePendingAudio() {
    // Clears the recording flag so updateSendButton stops rescheduling itself.
    audioSendPending = false;
    updateSendButton();
  }

  /**
   * Sends the edited text of a message. This build has no edit request towards the server, so
   * the new text goes out as a new message and the quote is dropped.
   */
  public void sendEditMessage(boolean forceSms, int subscriptionId, String msgUUID, long timestamp) throws InvalidMessageException {
    // The quote is dropped before sending, so the new message carries no quote.
    conversationState.quote.set(null);
    long expiresIn = conversationState.recipient.getExpireMessages() * 1000L;
    sendMessageWithSubscription(forceSms, expiresIn, subscriptionId, conversationState.threadId == -1L);
  }

  public void resetInputState() {
    // The input controller is released before the panels hide.
    inputController.release();
    messageController.hidePanels();
  }

  public void scrollToBottom() {
    binding.messageList.scrollToLatest();
  }

  /** Emits whether the recipient of the arguments could be resolved. */
  private void loadRecipient(FlowableEmitter<Boolean> emitter) {
    // Emits true when the state already holds a recipient, false otherwise.
    emitter.onNext(conversationState.recipient != null);
    emitter.onComplete();
  }

  private void postSendFinished(boolean finished) {
    // Passes the attachment manager's result to onSendFinished.
    onSendFinished(finished);
  }

  private void fetchOwnerPacks() {
    refreshOwnerStickers();
  }

  public void focusInput() {
    // Focuses the editor by showing the keyboard on it.
    binding.inputLayout.showKeyboard(binding.editorView.getEditText());
  }

  public void stopMediaPlayback() {
    stopAudioPlayback();
  }

  public void releasePlayers() {
    stopAudioPlayback();
  }

  public boolean isMediaPlaying() {
    // Returns the recording flag as the playing state.
    return audioSendPending;
  }

  private void loadSettings() {
    // Reloads the state, then shows or hides the markdown tools to match it.
    conversationState.loadState();
    binding.editorView.setMarkdownIsShow(conversationState.markdownEnabled.get());
  }

  private void startObserving() {
    EventBusUtils.register(this);
  }

  private void stopObserving() {
    EventBusUtils.unregister(this);
  }

  private void pauseConversation() {
    MessageNotifier.setVisibleThread(-1L);
    inputController.pause();
  }

  private void clearCallbacks() {
    // Everything queued on the shared static handler is removed, not only this instance's
    // callbacks.
    handler.removeCallbacksAndMessages(null);
    pendingAction = null;
  }

  private void releaseResources(boolean destroyView) {
    // Stops audio and drops callbacks; only destroyView true disposes and clears running sends.
    stopAudioPlayback();
    clearCallbacks();
    if (destroyView) {
      for (io.reactivex.disposables.Disposable it : disposables) it.dispose();
      disposables.clear();
    }
  }

  private void scheduleUiRefresh() {
    // The list refresh runs on the shared handler's thread.
    handler.post(() -> messageController.refresh());
  }

  /** The list of the conversation is (re)loaded from the database. */
  public void loadConversation() {
    // Rebinds the list, then refreshes the subtitle.
    messageController.bindList();
    messageController.updateSubtitle();
  }

  private void onAfterInitRefresh() {
    // Refreshes the send button and subtitle after setup.
    updateSendButton();
    messageController.updateSubtitle();
  }

  /** The conversation of the arguments is set up; the host then calls afterInit once it shows. */
  public void initConversation(Bundle bundle) {
    // Marks the conversation open before initializing, so releaseConversation can run later.
    conversationOpened = true;
    initConversationInfos(bundle);
  }

  private void initFromArguments(Bundle bundle) {
    // Runs on the main thread after the polling thread saw the view created.
    initConversation(bundle);
  }

  /** A recipient loaded later (a group without name yet): the rest of afterInit runs now. */
  public void onConversationReady() {
    // Receivers, mentions, draft loading and refresh run in the same order as afterInit's other
    // branch.
    registerReceivers();
    setupAtMentions();
    initNotifyAndDrafts();
    onAfterInitRefresh();
  }

  public void setupRecipientViews() {
    // Binds the recipient, then refreshes the subtitle.
    conversationState.bindRecipient(binding);
    messageController.updateSubtitle();
  }

  public void setupInputPanel() {
    updateSendButton();
  }

  public void initTextInput() {
    updateSendButton();
  }

  public void refreshInput() {
    updateSendButton();
  }

  public void refreshConversation() {
    messageController.updateSubtitle();
  }

  public void finishConversation() {
    EventBusUtils.post(new CloseConversationEvent());
  }

  /** Text shared into the conversation goes into the editor. */
  public void handleSharedText() {
    // Shared text replaces the editor text, and the caret moves to its end.
    if (TextUtils.isEmpty(conversationState.shareText)) return;
    binding.editorView.getEditText().setText(conversationState.shareText);
    binding.editorView.getEditText().setSelection(binding.editorView.getEditText().length());
    updateSendButton();
  }

  public void resetAttachments() {
    // Skipped before setupViews creates the manager.
    if (attachmentManager != null) attachmentManager.clear();
  }

  /** The picked contacts are sent as contact cards. */
  public void showMentionedContacts(List<Contact> contacts) {
    sendContacts(contacts);
  }

  public void sendMediaList(List<MediaEntity> mediaEntities, Runnable onSuccess, Runnable onFailure) {
    // Always goes through the grouped path, with onFailure as its pause task.
    sendGalLeryMedias(mediaEntities, onSuccess, onFailure);
  }

  public void sendStickerRecord(StickerRecord stickerRecord) {
    sendSticker(stickerRecord);
  }

  /**
   * Keeps the typed text as the thread's draft at once (the composer is cleared right after), or
   * drops the draft when nothing is typed.
   */
  public void saveDraft() {
    // Does nothing without a binding or a recipient.
    if (binding == null || conversationState.recipient == null) return;
    // Building the marks also rewrites the editor text before it is read below.
    List<SignalServiceMark> marks = buildSignalServiceMarks();
    List<AtRange> ranges = binding.editorView.getEditText().getAtRangeData();
    ChatStateManager.getInstance().saveDraft(binding.getRoot().getContext(),
            true,
            conversationState.recipient,
            conversationState.threadType,
            conversationState.threadId,
            binding.editorView.getEditText().getTextTrimmed(),
            CollectionUtils.isEmpty(ranges) ? "" : new Gson().toJson(ranges),
            null,
            marks != null && marks.size() > 0 ? new Gson().toJson(marks) : "");
  }
}
