package com.beltadex.ant.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.LocationInfo;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.IdentityDatabase;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.events.AppTurnToForegroundEvent;
import com.beltadex.ant.events.HandleEditEvent;
import com.beltadex.ant.events.HideKeyboardEvent;
import com.beltadex.ant.events.PhotosPanelCloseEvent;
import com.beltadex.ant.events.PreviewChatAlbumEvent;
import com.beltadex.ant.events.TypingStateEvent;
import com.beltadex.ant.mms.TempAttachmentManager;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.error.SafetyNumberChangeDialog;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.util.event.EventMessage;
import app.shared.core.components.location.LocationItem;
import com.beltadex.ant.database.DatabaseFactory;
import app.shared.core.database.EditNotifier;
import ant.app.core.database.identity.IdentityRecordList;
import com.beltadex.ant.log.LogUtil;
import core.ant.app.notifications.NotificationHelper;
import app.shared.core.providers.PersistentBlobProvider;
import app.shared.core.ui.conversation.controller.CallManager;
import app.shared.core.ui.conversation.controller.DraftState;
import app.shared.core.ui.conversation.controller.MessageController;
import app.shared.core.ui.conversation.input.InputState;
import app.shared.core.ui.conversation.input.PhotosPanel;
import app.shared.core.ui.conversation.panel.bottom.BottomPanel;
import app.core.main.chat.conversation.state.ConversationMediaState;
import app.shared.core.ui.widget.keyboard.OnKeyboardToggleListener;
import lib.app.main.util.AppInitializer;
import app.main.core.util.BitmapUtil;
import app.base.core.util.IdentityUtils;
import app.shared.core.util.ImageCompressor;
import app.shared.core.util.KeyboardHelper;
import com.beltadex.ant.util.Logger;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.shared.core.util.concurrent.AsyncResult;
import app.shared.core.util.concurrent.AsyncResultListener;
import app.shared.core.util.concurrent.SettableAsyncResult;

import gallery.entity.MediaEntity;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.libsignal.util.Pair;

import ui.kit.base.res.layout.InflaterProvider;
import com.beltadex.ant.theme.ThemeColors;
import ui.theme.skin.core.widget.ThemeAware;

public class ConversationFragment extends BaseFragment
        implements RecipientModifiedListener, ThemeAware, SafetyNumberChangeDialog.Callback {
    public static final String TAG = ConversationFragment.class.getSimpleName();
    /**
     * Request codes must stay distinct, because onActivityResult dispatches on them in a single
     * switch.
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

    public InflaterProvider personalizationInflateHelper;
    public ConversationViewBinding binding;
    public InputState inputState;//控件状态
    public PhotosPanel   photosPanel;
    public BottomPanel bottomPanel;
    public TempAttachmentManager attachmentManager;
    public Future loadFuture;
    public CallManager callManager = new CallManager();
    public ConversationMediaState conversationState = new ConversationMediaState();//会话状态
    public DraftState draftState = new DraftState();//输入框状态（草稿）
    public MessageController messageController = new MessageController(this);

    /**
     * 会话 - 输入框输入 - 键盘状态
     */
    public OnKeyboardToggleListener keyboardListener = show -> onInputToggle(show);

    public boolean isTyping;

    public HashSet<Disposable> disposables = new HashSet<>();

    public static Handler mainHandler = new Handler();
    public boolean destroyed;
    public long lastClickTime;
    public SendStatus sendStatus = SendStatus.DEFAULT;
    public BroadcastReceiver broadcastReceiver;
    public boolean albumPreviewPending;
    public int firstVisiblePosition, lastVisiblePosition;
    public Intent pendingIntent;
    public Runnable pendingAction;
    public List<MediaEntity> mediaEntities;
    public IdentityRecordList atHandler = new IdentityRecordList(Collections.emptyList());
    public KeyboardHelper keyboardHelper;
    public boolean isMultiSend = false;
    public boolean conversationLoaded = false;
    public Map<String, TypingStateEvent> typingStates = new TreeMap<>();
    public Runnable onPauseTask;
    public Runnable queuedAction;

    public boolean boldPending;

    public Runnable pendingRunnable = null;

    @SuppressLint("StaticFieldLeak")
    public final AsyncResult<Boolean> loadIdentityRecordsAsync() {
        // Returns null, not a result, when the conversation has no recipient yet, so no listener
        // can be attached in that case.
        if (conversationState.recipient == null) return null;

        final SettableAsyncResult<Boolean> future = new SettableAsyncResult<>();

        new AsyncTask<Recipient, Void, Pair<IdentityRecordList, String>>() {
            @Override
            public @NonNull Pair<IdentityRecordList, String> doInBackground(@NonNull Recipient... params) {
                IdentityDatabase                 identityDatabase = DatabaseFactory.getIdentityDatabase(getContext());
                List<Recipient> recipientsToLoad;

                // For a group, the identities of all its members are checked. For a single
                // recipient, only that recipient's identity is checked.
                if (params[0].isGroupRecipient()) {
                    recipientsToLoad = DatabaseFactory.getGroupDatabase(ApplicationContext.getInstance()).getGroupMembers(params[0].getAddress().serialize(), false);
                } else {
                    recipientsToLoad = Collections.singletonList(params[0]);
                }

                long                                     startLoad = System.currentTimeMillis();
                IdentityRecordList identityRecords              = identityDatabase.getIdentities(recipientsToLoad);

                LogUtil.e(ConversationFragment.getDraftKey(),String.format(Locale.US, "Loaded %d identities in %d ms", recipientsToLoad.size(), System.currentTimeMillis() - startLoad));

                String fingerprint = null;

                // The description stays null unless at least one record is unverified.
                if (identityRecords.isUnverified()) {
                    fingerprint = IdentityUtils.getUnverifiedDescription(getContext(), identityRecords.getUnverifiedRecords());
                }

                return new Pair<>(identityRecords, fingerprint);
            }

            @Override
            public void onPostExecute(@NonNull Pair<IdentityRecordList, String> result) {
                LogUtil.e(ConversationFragment.getDraftKey(),"Got identity records: " + result.first().isUnverified());
                ConversationFragment.setAtHandler(ConversationFragment.this, result.first());
                future.set(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversationState.recipient);

        return future;
    }


    public enum SendStatus {
        DEFAULT,
        SEND_MESSAGE,
        SEND_GALLERY_MEDIAS,
        SEND_STICKER,
        SEND_SHARE,
        SEND_CONTACTOR,
        SEND_AUDIO, //发送录音
        SEND_FAILED,//发送消息失败
        SEND_MULTI_FAILED,//发送多条消息失败
    }


    /**
     * 会话 - 安全码变更后选择继续发送
     */
    @Override
    public void onSendAnywayAfterSafetyNumberChange(@NonNull List<Address> untrustedRecipients) {
        LogUtil.log(TAG, "onSendAnywayAfterSafetyNumberChange");

        // Identity records are reloaded before anything is replayed, so atHandler holds the
        // records the user just accepted. A replayed share goes back through onActivityResult, and
        // with stale records it would be stopped and stashed again.
        loadIdentityRecordsAsync().addListener(new AsyncResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                switch (ConversationFragment.getSendStatus(ConversationFragment.this)) {
                    case SEND_MESSAGE:
                        ConversationFragment.finishSending(ConversationFragment.this);
                        break;
                    case SEND_GALLERY_MEDIAS:
                        if (ConversationFragment.getSelectedMedia(ConversationFragment.this) != null) {
                            ConversationFragment fragment = ConversationFragment.this;
                            ConversationFragment.sendMediaList(fragment, ConversationFragment.getSelectedMedia(fragment),
                                    ConversationFragment.getOnSendSuccess(ConversationFragment.this),
                                    ConversationFragment.getOnSendFailure(ConversationFragment.this));
                        }
                        break;
                    case SEND_STICKER:
                        if (ConversationFragment.getPendingSticker(ConversationFragment.this) != null) {
                            ConversationFragment fragment = ConversationFragment.this;
                            ConversationFragment.sendStickerRecord(fragment, ConversationFragment.getPendingSticker(fragment));
                        }
                        break;
                    case SEND_SHARE:
                        if (ConversationFragment.getPendingIntent(ConversationFragment.this) != null) {
                            ConversationFragment fragment = ConversationFragment.this;
                            fragment.onActivityResult(ConversationFragment.getFirstVisiblePosition(fragment),
                                    ConversationFragment.getLastVisiblePosition(ConversationFragment.this),
                                    ConversationFragment.getPendingIntent(ConversationFragment.this));
                        }
                        break;
                    case SEND_CONTACTOR:
                        if (ConversationFragment.getMentionedContacts(ConversationFragment.this) != null) {
                            ConversationFragment fragment = ConversationFragment.this;
                            ConversationFragment.setMentionedContacts(fragment, ConversationFragment.getMentionedContacts(fragment));
                        }
                        break;
                    case SEND_AUDIO:
                        if (ConversationFragment.getPhotoUri(ConversationFragment.this) != null) {
                            ConversationFragment fragment = ConversationFragment.this;
                            fragment.sendAudioMessage(ConversationFragment.getPhotoUri(fragment),
                                    ConversationFragment.getPendingMessageId(ConversationFragment.this),
                                    ConversationFragment.getThreadId(ConversationFragment.this),
                                    ConversationFragment.getSelectedPositions(ConversationFragment.this));
                        }
                        break;

                    case SEND_FAILED:
                        if (ConversationFragment.getRecyclerView(ConversationFragment.this) != null
                                && ConversationFragment.getDraft(ConversationFragment.this) != null)
                            ConversationFragment.getRecyclerView(ConversationFragment.this)
                                    .resendMessage(ConversationFragment.getDraft(ConversationFragment.this));
                        break;

                    case SEND_MULTI_FAILED:
                        if (ConversationFragment.getRecyclerView(ConversationFragment.this) != null
                                && ConversationFragment.getDraft(ConversationFragment.this) != null)
                            ConversationFragment.getRecyclerView(ConversationFragment.this)
                                    .resendMessages(ConversationFragment.getPendingMessages(ConversationFragment.this));
                        break;

                    default:
                        break;
                }
                // The status is reset after the replay has run, so a status set during the replay,
                // such as SEND_SHARE set again by onActivityResult, is overwritten with DEFAULT.
                ConversationFragment.setSendStatus(ConversationFragment.this, SendStatus.DEFAULT);
            }
        });
    }

    public boolean isInForeground() {
        return isTyping;
    }

    public void scrollToPosition(int position) {
        // Stopping the scroll first keeps an ongoing fling from carrying the list past the
        // requested position.
        binding.recyclerView.stopScroll();
        binding.recyclerView.scrollToPosition(position);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Any unverified or untrusted identity blocks every result, whatever its request code. The
        // request and result codes are kept in firstVisiblePosition and lastVisiblePosition, and
        // the intent in pendingIntent, so the SEND_SHARE branch of
        // onSendAnywayAfterSafetyNumberChange can call this method again with the same arguments
        // once the user confirms.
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
                updateRecipient(Recipient.from(binding.getRoot().getContext(),conversationState.recipient.getAddress(), true));
                break;
            case SHOW_GROUP_DETAILS: //群聊信息
                // This case and every later case that reads the intent return early when it is
                // null. SHOW_RECIPIENT_PREFS and TAKE_PHOTO do not use the intent.
                if(data == null) return;
                Address recipientPortraitId = data.getParcelableExtra("group_recipient");
                Recipient r = Recipient.from(binding.getRoot().getContext(), recipientPortraitId,true);
                updateRecipient(r);
                NotificationHelper.update(binding.getRoot().getContext(),conversationState.recipient);
                break;
            case TAKE_PHOTO: //返回拍照结果
                LogUtil.e("testsend","take photo->" + attachmentManager.getCaptureUri());
                if (resultCode == Activity.RESULT_OK && attachmentManager.getCaptureUri() != null) {
                    // Whether the capture is sent as the original photo or processed is a
                    // per-recipient preference, keyed by the serialized address.
                    if (PreferenceUtil.isSendOriginalPhoto(getContext(), conversationState.recipient.getAddress().serialize())) {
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
                    // The map snapshot is read back from the cache directory by the name given in
                    // the result. If the file is missing, the error is only printed and no
                    // location is set.
                    File file    = new File(getContext().getCacheDir(), locData.mapShotCacheName);
                    Uri recordUri = PersistentBlobProvider.getInstance(binding.getRoot().getContext())
                            .createFromStream(binding.getRoot().getContext()
                                    , new FileInputStream(file)
                                    , "location/*"
                                    , file.getName()
                                    , file.length());
                    LogUtil.e("testmap","set->" + file.getAbsolutePath() + " - " + file.length());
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
                AsyncResult<Bitmap> mapFuture = binding.locationMapView.display(locationItem);
                // loadFuture holds the pending map render.
                loadFuture = mapFuture;
                LogUtil.e("conversationloc","testmap->" + binding.locationMapView.getVisibility());
                mapFuture.addListener(new AsyncResultListener<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // The map view is hidden on every successful render, whether or not the
                        // location is attached.
                        ConversationFragment.getBinding(ConversationFragment.this).locationMapView.setVisibility(View.GONE);
                        Logger.log("conversationloc","PICK_LOCATION SUCCESS->  - " + bitmap.getWidth() + " - " + bitmap.getHeight());
                        // The map render can finish after the fragment is paused or no longer
                        // active. In that case the result is dropped and no attachment is made.
                        if (!ConversationFragment.isPaused(ConversationFragment.this)
                                && ConversationFragment.isFragmentActive(ConversationFragment.this)){
                            final byte[] data = BitmapUtil.toByteArray(bitmap);
                            Uri uri = PersistentBlobProvider.getInstance(ConversationFragment.getBinding(ConversationFragment.this).getRoot().getContext())
                                    .createFromBytes(ConversationFragment.getBinding(ConversationFragment.this).getRoot().getContext(), data, "location/*", null);
                            ConversationFragment.getAttachmentManager(ConversationFragment.this)
                                    .setLocation(uri, data.length, locationItem, bitmap.getWidth(), bitmap.getHeight());
                        }

                    }
                    @Override
                    public void onFailure(ExecutionException e) {
                        Logger.log("conversationloc","PICK_LOCATION FAILED");
                        if (!ConversationFragment.isPaused(ConversationFragment.this)
                                && ConversationFragment.isFragmentActive(ConversationFragment.this)){
                            ToastUtil.show(ConversationFragment.getBinding(ConversationFragment.this).getRoot().getContext(), R.string.ConversationFragment_problem_fetching_location_from_google_maps);
                        }
                    }
                });
                break;
            }
            case PICK_CONTACT_INFO: {
                if(data == null) return;
                List<String> recipschats = data.getStringArrayListExtra("contacts");
                // Only the first selected contact is sent. A null or empty selection sends
                // nothing.
                if(recipschats != null && recipschats.size() > 0) {
                    String id = recipschats.get(0);
                    Recipient contact_recip = Recipient.from(binding.getRoot().getContext(), Address.fromSerialized(id), false);
                    List<Contact> contacts = new ArrayList<Contact>();
                    List<Contact.Phone> phoneList = new ArrayList<Contact.Phone>();
                    // The phone entry carries the contact's serialized address, typed CUSTOM, with
                    // an empty label.
                    phoneList.add(new Contact.Phone(contact_recip.getAddress().serialize(), Contact.Phone.Type.CUSTOM, ""));
                    contacts.add(new Contact(new Contact.Name(contact_recip.getProfileName(), null, null, null, null, null), null, phoneList, null, null, null));
                    sendContacts(contacts);
                }
                break;
            }
            case PICK_GALLERY: {
                if(data == null) return;
                String realPath = ImageCompressor.getPath(binding.getRoot().getContext(), data.getData());
                TempAttachmentManager.MediaType mt;
                // GIF is tested first, then video. Any other path falls back to a plain image.
                if (ImageCompressor.isGif(realPath)) {
                    mt = TempAttachmentManager.MediaType.GIF;
                } else if (ImageCompressor.isVideo(realPath)) {
                    mt = TempAttachmentManager.MediaType.VIDEO;
                } else {
                    mt = TempAttachmentManager.MediaType.IMAGE;
                }

                prepareAttachment(data.getData(), mt);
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
                    LogUtil.e("testsendfile","pic to send file->" + data.getData() + " - "
                            + inputStream.available() + " - "
                            + data.getData().getPath());
                    // 500 * 1024 * 1024 = 524,288,000 bytes. A document that reports more
                    // available bytes than this is refused with a toast. If opening or reading the
                    // stream throws IOException, the check is skipped and the document is still
                    // attached below.
                    if (inputStream.available() > 500 * 1024 * 1024) {
                        ToastUtil.show(getContext(),R.string.conversation_single_not_more_than_toast);
                        inputStream.close();
                        return;
                    }
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Documents are attached with a width and height of 0.
                attachmentManager.setMedia(data.getData(), TempAttachmentManager.MediaType.DOCUMENT, 0, 0);
                break;
            }
            case PICK_AUDIO:
                if(data == null) return;
                prepareAttachment(data.getData(), TempAttachmentManager.MediaType.AUDIO);
                break;
            case MY_REQUEST_CODE:
                binding.recyclerView.onRequestResult();
                break;
        }
    }

    @Subscribe
    public void onBringToFront(AppTurnToForegroundEvent importantEvent) {
        // When the app returns to the foreground with the keyboard marked open, it is shown again
        // over the compose field.
        if (binding.inputContainer.isKeyboardOpen()) {
            binding.inputContainer.showKeyboard(binding.composeText.getEditText());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCall(String action) {
        if ((TextUtils.equals("audio_call", action) || TextUtils.equals("video_call", action))
                && !callManager.isCallBlocked(binding.getRoot().getContext(), conversationState.recipient, keyboardListener)) {
            // Audio calls pass 0 and video calls pass 1. Other actions, or a call that callManager
            // blocks, do nothing.
            if (TextUtils.equals("audio_call", action)) callManager.startCall(this, conversationState.recipient, 0);
            else if (TextUtils.equals("video_call", action)) callManager.startCall(this, conversationState.recipient, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The skin is applied before the themed inflater is created, so the layout inflates with
        // the current theme.
        ApplicationContext.getInstance().applySkin();
        personalizationInflateHelper = InflaterProvider.create(AntHomeActivity.current);

        LogUtil.e("testskin111","create chat->" +  AppInitializer.getSkinVersion(ApplicationContext.getInstance()) + " - "
                + ThemeColors.getInstance().getCurrentTheme());
        binding      = DataBindingUtil.inflate(personalizationInflateHelper.getInflater(), R.layout.conversation_view, container, false);
        // Both the inflater helper and this fragment are registered, so each is told of later skin
        // changes.
        AntHomeActivity.getSkinListeners().add(personalizationInflateHelper);
        AntHomeActivity.getSkinListeners().add(this);

        setupViews();
        return binding.getRoot();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onDestroyView() {
        // The draft is saved first, while the compose views still exist. Both outcomes of the save
        // are ignored.
        closeAndSaveDraft().subscribe(o -> {}, o -> {});
        releaseResources(true);
        draftState.release(getActivity());
        binding.composeText.onDestroy();
        binding.inputContainer.onDestroy();
        // The themed inflater helper is destroyed only after the base class has torn the view
        // down.
        super.onDestroyView();
        if(personalizationInflateHelper != null)personalizationInflateHelper.destroy();
    }

    public boolean isMessageComposerActive() {
        return draftState != null && draftState.isActive();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissTurnUpVoice(EventMessage event) {
        // Only event code 1043 is handled here. All other codes are left to the other subscribers.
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
        handleBackPress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditResult(EventMessage event) {
        Logger.log(TAG, "onEditResult " + event.getCode());
        switch (event.getCode()) {
            // There is no break here: code 1073 shows the toast and then runs the same cleanup as
            // 1071.
            case 1073:
                ToastUtil.show(getContext(), R.string.bad_edit_no_msg_last_notify);
            case 1071:
                // The event data is a serialized address. The value named messageId is the thread
                // id of that recipient, and it is passed on to onMessageSent.
                final Recipient recipient = Recipient.from(getContext(), Address.fromSerialized((String) event.getData()), false);
                long messageId = DatabaseFactory.getThreadDatabase(getContext()).getThreadIdFor(recipient);
                messageController.cancelEdit();
                conversationState.editing.set(false);
                // The compose text is cleared before the send button is updated, so the button
                // reflects an empty composer.
                binding.composeText.getEditText().setText("");
                messageController.updateSendButton(isMessageComposerActive());
                EditNotifier.notifyEdited(conversationState.editListener);
                onMessageSent(messageId);
                break;
            case 1072:
                // Code 1072 only ends edit mode. The composer text is left as it is.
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
                // Messages are refreshed only when the event's address matches this conversation's
                // recipient. An empty address, or a conversation with no recipient, is ignored.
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
        // Only event code 1032 resets the conversation.
        if (event.getCode() != 1032) {
            return;
        }
        onConversationReset();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIdentityRecordUpdate(IdentityDatabase.UpdateEvent event) {
        loadIdentityRecordsAsync();
    }

    @Override
    public void onModified(Recipient recipient) {
        if (conversationState.recipient != null && recipient.equals(binding.getConversationState().recipient)) {
            updateRecipient(recipient);
            messageController.onRecipientChanged();
        }
    }

    @Override
    public void onModifyAvatar(Recipient recipient) {
        if (conversationState.recipient != null && recipient.equals(binding.getConversationState().recipient)) {
            // Avatar changes are ignored while the activity is finishing.
            if(getActivity()!=null&&getActivity().isFinishing())return;
            updateRecipient(recipient);
            messageController.onAvatarChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotosPanelCloseEvent(PhotosPanelCloseEvent event) {
        // The keyboard is hidden and the photos button cleared only when a panel is showing and
        // the keyboard state is 0. The photos panel is notified in every case.
        if (binding.inputContainer.isPanelShowing() && inputState.getKeyboardState() == 0) {
            messageController.hideKeyboard();
            binding.photosButton.setSelected(false);
        }
        if(photosPanel != null) photosPanel.onPanelClosed();
    }

    @Subscribe
    public void onPreviewAlbum(PreviewChatAlbumEvent event) {
        // The flag is set before the preview is launched.
        albumPreviewPending = true;
        callManager.previewAlbum(this, event.intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuicklySendSticker(EventMessage event) {
        // Only event code 1091 carries a sticker. Its data is cast to StickerRecord.
        if (event.getCode() != 1091) {
            return;
        }
        sendSticker((StickerRecord)event.getData());
    }
}
