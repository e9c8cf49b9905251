package com.beltadex.ant.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.events.HandleConversationTouchEvent;
import com.beltadex.ant.events.TypingStateEvent;
import com.beltadex.ant.mms.TempAttachmentManager;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.search.SearchChatHistoryActivity;
import com.beltadex.ant.sticker.bean.StickerBean;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.error.SafetyNumberChangeDialog;
import com.beltadex.ant.ui.friends.SelectSingleFriendActivity;
import com.beltadex.ant.ui.view.ChatSender;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import ui.kit.base.res.layout.InflaterProvider;
import ui.theme.skin.core.widget.ThemeAware;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import shared.ant.app.data.at.AtHandler;
import com.beltadex.ant.push.AccountManagerFactory;
import app.shared.core.sticker.StickerSelectedListener;
import app.shared.core.ui.conversation.panel.bottom.BottomPanel;
import app.core.main.chat.conversation.state.ConversationMediaState;
import app.shared.core.ui.conversation.input.GalleryPanel;
import app.shared.core.ui.conversation.input.InputState;
import app.shared.core.ui.conversation.input.AttachmentMenu;
import app.shared.core.ui.conversation.input.PanelItem;
import app.shared.core.ui.conversation.input.StickerDataSource;
import app.shared.core.ui.conversation.controller.CallManager;
import app.shared.core.ui.conversation.controller.DraftState;
import app.shared.core.ui.conversation.controller.ConversationMonitor;
import app.core.main.chat.options.model.ChatOptionsModel;
import shared.ant.app.ui.chat.options.KeyboardListener;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import shared.ant.app.ui.media.MediaSelection;
import app.shared.core.ui.group.GroupManager;
import app.shared.core.util.KeyboardHelper;
import com.beltadex.ant.log.LogUtil;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;
import app.shared.core.editor.rich.tool.ToolItem;
import app.shared.core.thread.main.MainThreadExecutor;
import com.beltadex.ant.util.AppLog;

import gallery.entity.MediaEntity;

import picker.MediaSizeFilter;
import picker.config.MediaPickerBuilder;
import picker.ui.task.MediaLoadTask;
import picker.task.preview.MediaPreviewTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;

/**
 * Conversation screen. setupViews connects the binding to the conversation state, the controllers,
 * the input panels and all click, style and recording listeners.
 */
public class ConversationFragment extends BaseFragment implements RecipientModifiedListener, ThemeAware, SafetyNumberChangeDialog.Listener {

    public static final String TAG = ConversationFragment.class.getSimpleName();

    public ConversationViewBinding binding;
    public BottomPanel bottomPanel;

    public GalleryPanel attachments;
    public InputState inputState;
    public StickerDataSource dataSource;

    public InflaterProvider helper;

    public SignalServiceAccountManager accountManager;
    public TempAttachmentManager attachmentManager;

    public CallManager callManager = new CallManager();
    public ConversationMediaState conversationState = new ConversationMediaState();
    public DraftState draftState = new DraftState();
    public ConversationMonitor messageController = new ConversationMonitor(this);
    public ChatOptionsModel chatEventListener;
    /**
     * This forwards the keyboard open flag to onInputToggle.
     */
    public KeyboardListener keyboardListener = open -> onInputToggle(open);
    public HashSet<io.reactivex.disposables.Disposable> disposables = new HashSet<>();
    /**
     * new Handler() binds to the looper of the thread that loads this class, and the handler is
     * shared by all instances.
     */
    public static Handler mainHandler = new Handler();

    public int firstVisiblePosition;
    public int lastVisiblePosition;
    public Future loadFuture;

    public boolean conversationInitializing;
    public boolean isAtBottom;
    public boolean isPaused;
    public static boolean audioSendPending = false;
    public boolean isClosing;
    public boolean albumPreviewPending;
    public boolean isTyping;
    public boolean destroyed;
    public boolean boldPending;
    public MediaSelection mediaSelection = new MediaSelection();

    public SendStatus sendStatus = SendStatus.DEFAULT;
    public AtHandler atHandler = new AtHandler(Collections.emptyList());

    public enum SendStatus {
        DEFAULT,//默认状态
        SEND_MESSAGE,//发送文本内容
        SEND_GALLERY_MEDIAS,
        SEND_STICKER,//发送表情
        SEND_SHARE,
        SEND_CONTACTOR,//发送名片信息
        SEND_AUDIO,//发送语音
        SEND_FAILED,//发送失败
        SEND_MULTI_FAILED//批量发送失败
    }

    public KeyboardHelper keyboardHelper;

    public boolean isMultiSend = false;
    public boolean conversationLoaded = false;
    /**
     * TreeMap keeps typing states ordered by key.
     */
    public Map<String,TypingStateEvent> typingStates = new TreeMap<>();

    public Runnable sendRunnable = null;

    public Runnable onPauseTask;

    public long lastClickTime;
    public Runnable hideRunnable;

    public StickerRecord pendingSticker;

    public Runnable pendingAction;

    public BroadcastReceiver broadcastReceiver;

    /**
     * binding and helper must be set before this runs, since both are dereferenced without checks.
     * accountManager is built from the binding root's context.
     */
    public final void setupViews() {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // The state is set on the binding before messageController binds to it.
        binding.setConversationState(conversationState);
        messageController.bind(binding);

        accountManager = AccountManagerFactory.create(binding.getRoot().getContext());

        binding.conversationView.setOwner(this);
        binding.conversationView.setPagesController(callManager);
        binding.conversationView.setUiController(messageController);

        bottomPanel = new BottomPanel();

        binding.header.headerIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click, so no normal click follows it.
                SearchChatHistoryActivity.start(getContext(), conversationState.threadId, conversationState.recipient.getAddress().serialize());
                return true;
            }
        });

        // These listeners copy the editor's tool state back into the checkboxes, so the checkboxes
        // follow the editor even when a tool changes without a checkbox tap.
        binding.inputEditor.getToolBold().setOnStyleStateListener(new ToolItem.StyleStateListener() {
            @Override
            public void onStyleStateChanged(boolean isActive) {
                binding.boldCheckBox.setChecked(isActive);
            }
        });
        binding.inputEditor.getToolItalic().setOnStyleStateListener(new ToolItem.StyleStateListener() {
            @Override
            public void onStyleStateChanged(boolean isActive) {
                binding.italicCheckBox.setChecked(isActive);
            }
        });
        binding.inputEditor.getToolH1().setOnStyleStateListener(new ToolItem.StyleStateListener() {
            @Override
            public void onStyleStateChanged(boolean isActive) {
                binding.headingCheckBox.setChecked(isActive);
            }
        });
        // Besides mirroring into conversationState, an active heading list also ticks the heading
        // checkbox; these listeners never untick it.
        binding.inputEditor.getToolListNumber().setOnStyleStateListener(new ToolItem.StyleStateListener() {
            @Override
            public void onStyleStateChanged(boolean isActive) {
                conversationState.numberList.set(isActive);
                if(binding.inputEditor.getToolListNumber().isActive()&&binding.inputEditor.getToolListNumber().isHeading()){
                    binding.headingCheckBox.setChecked(true);
                }
            }
        });
        binding.inputEditor.getToolListBullet().setOnStyleStateListener(new ToolItem.StyleStateListener() {
            @Override
            public void onStyleStateChanged(boolean isActive) {
                conversationState.bulletList.set(isActive);
                if(binding.inputEditor.getToolListBullet().isActive()&&binding.inputEditor.getToolListBullet().isHeading()){
                    binding.headingCheckBox.setChecked(true);
                }
            }
        });

        chatEventListener = new ChatOptionsModel() {

            // This starts at 0, so the first click is only debounced if less than a second has
            // passed since boot.
            private long lastUserInfoClick = 0L;

            @Override
            public void onAlbumClick(View view) {
                // The result of interceptAction is not used here, unlike in the record handlers.
                callManager.interceptAction(view.getContext(), conversationState.recipient,
                        ConversationFragment.getKeyboardListener(ConversationFragment.this));
            }

            @Override
            public void onCameraClick(View view) {
                callManager.closePopup();
                callManager.openCamera(ConversationFragment.this, conversationState.recipient,conversationState.threadId,conversationState.distributionType);
            }

            @Override
            public void onLocationClick(View view) {
                callManager.showLocationPicker(binding.header, this);
            }

            @Override
            public void onUserInfoClick(View view) {
                LogUtil.debug(TAG,"onUserInfoClick1");
                // Clicks within 1000 ms of the last accepted one are dropped. The timestamp is
                // only set after the busy check passes, so a click dropped while busy does not
                // extend the window.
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
                binding.conversationView.scrollToBottom();
            }

            @Override
            public void onAtClick(View view) {
                EventBusUtils.post(new EventMessage(1032));
            }

            // The heading flag of an active list is never changed in place. The tool is toggled
            // off, the flag flipped, and the tool toggled back on, so the list is reapplied with
            // the new value. With no list active, the tap goes to H1.
            @Override
            public void onListToggle(View view) {
                if(binding.inputEditor.getToolListBullet().isActive()){
                    if(binding.inputEditor.getToolListBullet().isHeading()){
                        binding.inputEditor.getToolListBullet().toggle();
                        binding.inputEditor.getToolListBullet().setHeading(false);
                        binding.inputEditor.getToolListBullet().toggle();
                    }else {
                        binding.inputEditor.getToolListBullet().toggle();
                        binding.inputEditor.getToolListBullet().setHeading(true);
                        binding.inputEditor.getToolListBullet().toggle();
                    }
                }else if(binding.inputEditor.getToolListNumber().isActive()){
                    if(binding.inputEditor.getToolListNumber().isHeading()){
                        binding.inputEditor.getToolListNumber().toggle();
                        binding.inputEditor.getToolListNumber().setHeading(false);
                        binding.inputEditor.getToolListNumber().toggle();
                    }else {
                        binding.inputEditor.getToolListNumber().toggle();
                        binding.inputEditor.getToolListNumber().setHeading(true);
                        binding.inputEditor.getToolListNumber().toggle();
                    }
                }else {
                    binding.inputEditor.getToolH1().toggle();
                    // heading always ends up equal to the checkbox state.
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
                // Cancel and content taps do nothing while there is no pending content.
                if(conversationState.pendingContent.get()!=null){
                    conversationState.pendingContent.get().onClickCancel();
                }
            }

            // Tapping while the panel is already showing in state 1 closes it. Any other case
            // opens the panel, records state 1 and leaves only the sticker button selected.
            @Override
            public void onStickerButtonClick(View view) {
                ApplicationContext.getInstance().setDebugMode(false);
                if (binding.keyboardLayout.isPanelShowing()
                        && ConversationFragment.getSendingController(ConversationFragment.this).getState() == 1) {
                    messageController.hidePanels();
                    binding.stickerButton.setSelected(false);
                } else {
                    binding.keyboardLayout.showPanel(binding.inputEditor.getEditText(), binding.panelContainer);
                    ConversationFragment.getSendingController(ConversationFragment.this).setState(1);
                    binding.stickerButton.setSelected(true);
                    binding.moreButton.setSelected(false);
                    binding.galleryButton.setSelected(false);
                }
            }

            // Audio is paused before the check, even when interceptAction then blocks recording.
            // Recording starts only when interceptAction returns false; 1 here and 0 in
            // onVoiceRecordStart tell the two modes apart.
            @Override
            public void onCameraRecordStart(View view) {
                callManager.pauseAudio();
                if (!callManager.interceptAction(view.getContext(), conversationState.recipient,
                        ConversationFragment.getKeyboardListener(ConversationFragment.this))) {
                    callManager.startRecording(ConversationFragment.this, conversationState.recipient, 1);
                }
            }

            @Override
            public void onShootClick(View view) {
                // Panels are hidden first and the address page opened 50 ms later rather than in
                // the same call.
                messageController.hidePanels();
                RandomStringUtil.postDelayed(() -> openAddressAction(), 50L);
            }

            @Override
            public void onStopRecord(View view) {
                LogUtil.info("onStopRecord","onStopRecord");
                openMenu();
            }

            // When checked, this turns the bullet list on while keeping only one list type active
            // and carrying any heading into the list. When unchecked, a heading bullet list hands
            // its heading back to H1 instead of dropping it.
            @Override
            public void onBulletListChanged(View view) {
                if (((CheckBox) (view)).isChecked()) {
                    conversationState.bulletList.set(true);
                    boolean isBold = false, isItalic = false;
                    // bold/italic spans that cover the cursor
                    final Editable text = binding.inputEditor.getEditText().getText();
                    final StyleSpan[] spans = text.getSpans(0, binding.inputEditor.getEditText().getSelectionStart(), StyleSpan.class);
                    if(spans!=null&&spans.length>0){
                        for(StyleSpan span:spans){
                            // A span counts when start <= cursor <= end, with both ends inclusive:
                            // for a bold span over 2..4, a cursor at 4 still counts as bold, but a
                            // cursor at 5 does not.
                            if(text.getSpanEnd(span)>=binding.inputEditor.getEditText().getSelectionStart()&&binding.inputEditor.getEditText().getSelectionStart()>=text.getSpanStart(span)){
                                // Styles are compared with ==, so a BOLD_ITALIC span sets neither
                                // flag.
                                if(span.getStyle()== Typeface.BOLD){
                                    isBold = true;
                                }else if(span.getStyle()==Typeface.ITALIC){
                                    isItalic = true;
                                }
                            }
                        }
                    }
                    // A bold or italic flag left on with no matching span at the cursor is cleared
                    // and its tool toggled, so the new list does not start out styled.
                    if ((! isBold&&conversationState.bold.get())){
                        conversationState.bold.set(false);
                        binding.inputEditor.getToolBold().toggle();
                    }
                    if(!isItalic && conversationState.italic.get()){
                        conversationState.italic.set(false);
                        binding.inputEditor.getToolItalic().toggle();
                    }
                    // Only one list type is kept active: an active number list is switched off
                    // before the bullet list is applied.
                    if (conversationState.numberList.get()) {
                        binding.inputEditor.getToolListNumber().toggle();
                        conversationState.numberList.set(false);
                    }
                    // The heading moves into the list. H1 is toggled off, and the bullet tool is
                    // toggled with heading set, so conversationState.heading stays true. This
                    // branch also runs when the number list tool still reports heading after being
                    // switched off above.
                    if (binding.inputEditor.getToolH1().isActive()||binding.inputEditor.getToolListNumber().isHeading()){
                        binding.inputEditor.getToolH1().toggle();
                        binding.inputEditor.getToolListBullet().setHeading(true);
                        binding.inputEditor.getToolListBullet().toggle();
                        conversationState.heading.set(true);
                    }else {
                        binding.inputEditor.getToolListBullet().setHeading(false);
                        binding.inputEditor.getToolListBullet().toggle();
                    }
                }else {
                    conversationState.bulletList.set(false);
                    // A heading bullet list is removed and H1 toggled back on, so turning the list
                    // off keeps the heading.
                    if (binding.inputEditor.getToolListBullet().isHeading()) {
                        binding.inputEditor.getToolListBullet().toggle();
                        binding.inputEditor.getToolH1().toggle();
                        conversationState.heading.set(true);
                    }else {
                        binding.inputEditor.getToolListBullet().toggle();
                    }
                }
            }

            @Override
            public void onSearchClick(View view) {
                SearchChatHistoryActivity.start(view.getContext(), conversationState.threadId, conversationState.recipient.getAddress().serialize());
            }

            @Override
            public void onGalleryDialogClick(View view) {
                callManager.showGalleryDialog(binding.getRoot().getContext(), conversationState.recipient, result -> {
                    onSyncResult(result);
                });
            }

            // The progress dialog is dismissed on both outcomes; the state is applied to the
            // binding only on success.
            private void onSyncResult(boolean result) {
                if (result) {
                    conversationState.applyTo(binding);
                } else {
                    ToastUtil.show(getContext(), 2131822906);
                }
                ProgressDialogUtil.dismiss();
            }

            @Override
            public void onContactShareClick(View view) {
                callManager.shareContact(binding.header, ConversationFragment.getMessageAdapter(ConversationFragment.this));
            }

            @Override
            public void onItalicClick(View view) {
                // The tool is toggled first, then italic is set to the checkbox state.
                binding.inputEditor.getToolItalic().toggle();
                if (((CheckBox) (view)).isChecked()) {
                    conversationState.italic.set(true);
                } else {
                    conversationState.italic.set(false);
                }
            }

            @Override
            public void onQuickReplyClick(View view) {
                EventBusUtils.post(Integer.valueOf(3));
            }


            @Override
            public void onAttachmentPickerClick(View view) {
                binding.conversationView.openAttachmentPicker();
            }

            // This follows the same rules as onBulletListChanged, with the number and bullet lists
            // swapped.
            @Override
            public void onNumberListChanged(View view) {
                if (((CheckBox) (view)).isChecked()) {
                    conversationState.numberList.set(true);
                    boolean isBold = false, isItalic = false;
                    // bold/italic spans that cover the cursor
                    final Editable text = binding.inputEditor.getEditText().getText();
                    final StyleSpan[] spans = text.getSpans(0, binding.inputEditor.getEditText().getSelectionStart(), StyleSpan.class);
                    if(spans!=null&&spans.length>0){
                        for(StyleSpan span:spans){
                            if(text.getSpanEnd(span)>=binding.inputEditor.getEditText().getSelectionStart()&&binding.inputEditor.getEditText().getSelectionStart()>=text.getSpanStart(span)){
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
                        binding.inputEditor.getToolBold().toggle();
                    }
                    if(!isItalic && conversationState.italic.get()){
                        conversationState.italic.set(false);
                        binding.inputEditor.getToolItalic().toggle();
                    }
                    if (conversationState.bulletList.get()) {
                        binding.inputEditor.getToolListBullet().toggle();
                        conversationState.bulletList.set(false);
                    }
                    if (binding.inputEditor.getToolH1().isActive()||binding.inputEditor.getToolListBullet().isHeading()){
                        binding.inputEditor.getToolH1().toggle();
                        binding.inputEditor.getToolListNumber().setHeading(true);
                        binding.inputEditor.getToolListNumber().toggle();
                        conversationState.heading.set(true);
                    }else {
                        binding.inputEditor.getToolListNumber().setHeading(false);
                        binding.inputEditor.getToolListNumber().toggle();
                    }
                }else {
                    conversationState.numberList.set(false);
                    if (binding.inputEditor.getToolListNumber().isHeading()) {
                        binding.inputEditor.getToolListNumber().toggle();
                        binding.inputEditor.getToolH1().toggle();
                        conversationState.heading.set(true);
                    }else {
                        binding.inputEditor.getToolListNumber().toggle();
                    }
                }
            }

            @Override
            public void onDelayedSend(View view) {
                // The popup is closed and panels hidden before contact detail opens, 50 ms later.
                callManager.closePopup();
                messageController.hidePanels();
                RandomStringUtil.postDelayed(() -> openContactDetail(), 50L);
            }

            // This is the same toggle as the sticker button but with state 0; hiding deselects
            // only the gallery button.
            @Override
            public void onGifButtonClick(View view) {
                if (binding.keyboardLayout.isPanelShowing()
                        && ConversationFragment.getSendingController(ConversationFragment.this).getState() == 0) {
                    messageController.hidePanels();
                    binding.galleryButton.setSelected(false);
                    ApplicationContext.getInstance().setDebugMode(false);
                } else {
                    binding.keyboardLayout.showPanel(binding.inputEditor.getEditText(), binding.panelContainer);
                    ConversationFragment.getSendingController(ConversationFragment.this).setState(0);
                    binding.stickerButton.setSelected(false);
                    binding.moreButton.setSelected(false);
                    binding.galleryButton.setSelected(true);
                }
            }

            // This is the same toggle with state 2, which selects moreButton.
            @Override
            public void onEmojiButtonClick(View view) {
                ApplicationContext.getInstance().setDebugMode(false);
                if (binding.keyboardLayout.isPanelShowing()
                        && ConversationFragment.getSendingController(ConversationFragment.this).getState() == 2) {
                    messageController.hidePanels();
                    binding.moreButton.setSelected(false);
                } else {
                    binding.keyboardLayout.showPanel(binding.inputEditor.getEditText(), binding.panelContainer);
                    ConversationFragment.getSendingController(ConversationFragment.this).setState(2);
                    binding.stickerButton.setSelected(false);
                    binding.moreButton.setSelected(true);
                    binding.galleryButton.setSelected(false);
                }

            }

            @Override
            public void onContactClick(View view) {
                EventBusUtils.post(Integer.valueOf(5));
            }

            @Override
            public void onFileClick(View view) {
                ApplicationContext.getInstance().setDebugMode(false);
                // While GroupManager reports an update, picking a file is refused with a toast and
                // the panels stay open.
                if(GroupManager.getInstance().isUpdating()){
                    ToastUtil.show(getContext(), 2131823159);
                    return;
                }
                messageController.hidePanels();
                ConversationFragment.getAttachmentManager(ConversationFragment.this).pickFile(getActivity(), 7);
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
                // A release while busy is ignored.
                if (!conversationState.busy.get()) {
                    ConversationFragment.this.canStartRecording();
                }
            }

            @Override
            public void onCancelRecord(View view) {
                AppLog.debug("##", "---onCancelRecord---");
                finishConversation();
            }

            @Override
            public void onVoiceRecordStart(View view) {
                callManager.pauseAudio();
                if (!callManager.interceptAction(view.getContext(), conversationState.recipient,
                        ConversationFragment.getKeyboardListener(ConversationFragment.this))) {
                    callManager.startRecording(ConversationFragment.this, conversationState.recipient, 0);
                }
            }

            @Override
            public void onBoldClick(View view) {
                // The tool is toggled first, then bold is set to the checkbox state.
                binding.inputEditor.getToolBold().toggle();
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

        binding.setChatEventListener(chatEventListener);

        attachmentManager = new TempAttachmentManager(getActivity(),finish -> postSendFinished(finish));

        draftState.init(getActivity(), binding, new DraftState.Listener() {
            @Override
            public void onRecordFinished(Uri audioUri, Long audioFileSizeInBytes, long audioDuration, List<Integer> frequencyList) {
                sendAudioMessage(audioUri,audioFileSizeInBytes,audioDuration,frequencyList);
            }

            // audioSendPending is static, so it is shared by every instance. It is true from
            // onStart until onStop.
            @Override
            public void onStart() {
                audioSendPending = true;
                binding.inputEditor.enterRecordingState(false,true);
            }

            @Override
            public void onHoldRecording() {
                System.out.println("onHoldRecording");
                AppLog.error("testchatsend", "onHoldRecording");
                messageController.hidePanels();
                EventBusUtils.post(new HandleConversationTouchEvent(1,
                        ConversationFragment.getMediaSelection(ConversationFragment.this)));
            }

            @Override
            public boolean canRecord() {
                // Recording is allowed exactly when interceptAction does not take over.
                return ! callManager.interceptAction(binding.getRoot().getContext(), conversationState.recipient,
                        ConversationFragment.getKeyboardListener(ConversationFragment.this));
            }

            @Override
            public void onStop() {
                // onStop undoes onStart and posts touch event 2; onHoldRecording posts event 1.
                audioSendPending = false;
                binding.inputEditor.exitRecordingState();
                EventBusUtils.post(new HandleConversationTouchEvent(2,
                        ConversationFragment.getMediaSelection(ConversationFragment.this)));
            }
        });


        binding.chatSender.setOperationListener(new ChatSender.OperationListener() {
            @Override
            public boolean shouldDispatchTouch(final MotionEvent event) {
                // Touch handling on the sender is delegated to the input controller, which decides
                // whether the touch is dispatched.
                return ConversationFragment.getInputController(ConversationFragment.this).handleTouch(event);
            }

            @Override
            public void onSenderReleased() {
                ConversationFragment.getInputController(ConversationFragment.this).release();
            }

            // With empty trimmed text, nothing is sent; the button state is only refreshed when
            // the fragment is neither send-ready nor sendable. With text, sending starts only when
            // not already send-ready, so a second tap while ready does nothing.
            @Override
            public void onSendClick() {
                AppLog.error("testchatsend", "send->" + binding.inputEditor.getEditText().getTextTrimmed());
                if (binding.inputEditor.getEditText().getTextTrimmed().isEmpty()) {
                    if (!ConversationFragment.isSendReady(ConversationFragment.this)
                            && !ConversationFragment.isSendable(ConversationFragment.this)) {
                        updateSendButtonState();
                    }
                } else {
                    if (!ConversationFragment.isSendReady(ConversationFragment.this)) {
                        // The pending flag is set before the refresh and finish calls that follow
                        // it.
                        ConversationFragment.setPendingSend(ConversationFragment.this, true);
                        ConversationFragment.refreshConversation(ConversationFragment.this);
                        ConversationFragment.finishSending(ConversationFragment.this);
                    }
                }

            }

            @Override
            public boolean onTouchEvent(final MotionEvent event) {

                return ConversationFragment.getInputController(ConversationFragment.this).onTouchEvent(event);
            }
        });

        SparseArray<PanelItem> panels = new SparseArray<>();

        // Panel keys are 0 for gallery, 1 for stickers and 2 for the attachment menu; attachments
        // and dataSource are assigned inside these put calls.
        panels.put(0, attachments = new GalleryPanel(binding.getRoot().getContext(), helper.getInflater()) {

            @Override
            public void onMediaSelected(boolean multiChoice, int selected, List<MediaEntity> mediaEntities) {
                // Keyboard state changes are ignored while the task runs and re-enabled in
                // onDismiss. onDismiss must keep calling this, or the layout stops reacting to the
                // keyboard.
                binding.keyboardLayout.setIgnoreKeyboardStateChange(true);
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
                        ConversationFragment.getConversationMonitor(ConversationFragment.this).hideLoading();
                        messageController.hidePanels();
                        complete();
                    }


                    private void confirmMediaDefault() {
                        ConversationFragment.getConversationMonitor(ConversationFragment.this).hideLoading();
                        messageController.hidePanels();
                        complete();
                    }

                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                        binding.keyboardLayout.setIgnoreKeyboardStateChange(false);
                    }

                    @Override
                    public void onPrepare() {
                        ConversationFragment.getConversationMonitor(ConversationFragment.this).showLoading();
                    }

                    @Override
                    public void onResult(boolean result, List<MediaEntity> media) {
                        super.onResult(result, media);
                        // The monitor is null-checked here, unlike in onPrepare and the confirm
                        // callbacks.
                        if(ConversationFragment.getConversationMonitor(ConversationFragment.this)!=null){
                            ConversationFragment.getConversationMonitor(ConversationFragment.this).onMediaLoaded(result,media);
                        }
                    }

                    // The send path depends on isChatNotifyEnabled. Both confirm callbacks hide
                    // the loading view and the panels before complete(); both skip callbacks only
                    // cancel the task, leaving the loading view to the task itself.
                    @Override
                    public void onSend(List<MediaEntity> list) {
                        if(ApplicationContext.getInstance().isChatNotifyEnabled()){
                            ConversationFragment.sendMediaList(ConversationFragment.this, list, () -> confirmMediaAllowed(), () -> skipMedia());
                        }else {
                            ConversationFragment.sendGalleryMedia(ConversationFragment.this, list,
                                    () -> confirmMediaDefault(),
                                    () -> skipMediaDefault());
                        }

                    }
                }.setSelectedCount(selected).setMultiChoice(multiChoice).setConfig(new MediaPickerBuilder.MediaPickerBuilderImpl()
                        .setSizeFilter(new MediaSizeFilter<Long>() {
                            @Override
                            public boolean accept(Long value) {
                                // Only values strictly above 524288000 (500 × 1024 × 1024) are
                                // accepted; a value equal to it is not. A null Long would throw on
                                // unboxing.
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
                binding.keyboardLayout.setIgnoreKeyboardStateChange(true);
                new MediaPreviewTask(getContext()) {

                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                        binding.keyboardLayout.setIgnoreKeyboardStateChange(false);
                    }

                    @Override
                    public void onSend(List<MediaEntity> mediaEntities) {
                        if(ApplicationContext.getInstance().isChatNotifyEnabled()){
                            ConversationFragment.sendMediaList(ConversationFragment.this, mediaEntities, () -> confirmPreviewAllowed(), () -> skipPreviewAllowed());
                        }else {
                             ConversationFragment.sendGalleryMedia(ConversationFragment.this, mediaEntities,
                                    () -> confirmPreviewDefault(),
                                    () -> skipPreviewDefault());
                        }

                    }

                    @Override
                    public void onPrepare() {
                        ConversationFragment.getConversationMonitor(ConversationFragment.this).showLoading();
                    }

                    private void skipPreviewAllowed() {
                        cancel();
                    }

                    private void confirmPreviewAllowed() {
                        ConversationFragment.getConversationMonitor(ConversationFragment.this).hideLoading();
                        messageController.hidePanels();
                        complete();
                    }


                    private void confirmPreviewDefault() {
                        ConversationFragment.getConversationMonitor(ConversationFragment.this).hideLoading();
                        messageController.hidePanels();
                        complete();
                    }

                    private void skipPreviewDefault() {
                        cancel();
                    }
                }.start(mediaEntities);
            }

            // A positive count switches the sender to mode 2 and shows the counter. At zero, mode
            // 1 is restored only when the composer is inactive, the trimmed text is empty and
            // there is no draft; the counter is hidden in every case.
            @Override
            public void onSelectionChanged(int selectionCount) {
                if (selectionCount > 0) {
                    binding.chatSender.switchSenderMode(2);
                    binding.selectionCounter.update(true, selectionCount);
                } else {
                   if(!isMessageComposerActive()&&TextUtils.isEmpty(binding.inputEditor.getEditText().getTextTrimmed())){
                       if(!conversationState.hasDraft()){
                           binding.chatSender.switchSenderMode(1);
                       }
                   }
                    binding.selectionCounter.update(false,0);
                }
            }
        });

        panels.put(1, dataSource = new StickerDataSource(binding.getRoot().getContext(), new StickerSelectedListener() {
                    @Override
                    public void onStickerSelected(StickerBean sticker) {
                        ConversationFragment.sendSticker(ConversationFragment.this, new StickerRecord(sticker));
                    }

                    @Override
                    public void onStickerBack() {
                        binding.stickerPreview.hide();
                    }

                    // Italic is switched off around the insert so the emoji is not italic. It is
                    // switched back on only if it was on before.
                    @Override
                    public void onEmojiSelected(String emoji) {
                        final boolean active = conversationState.italic.get();
                        if (active) {
                            conversationState.italic.set(false);
                            binding.inputEditor.getToolItalic().toggle();
                        }
                        binding.inputEditor.getEditText().insertText(emoji);
                        binding.chatSender.switchSenderMode(2);
                        System.out.println("send----添加表情----");
                        if (active) {
                            conversationState.italic.set(true);
                            binding.inputEditor.getToolItalic().toggle();
                        }
                        // Each emoji cancels the previous pending runnable, so the sender stays
                        // disabled until 100 ms after the last emoji. Taps at 0, 60 and 120 ms
                        // re-enable it at 220 ms.
                        if (ConversationFragment.getPendingAction(ConversationFragment.this) != null) {
                            MainThreadExecutor.cancel(ConversationFragment.getPendingAction(ConversationFragment.this));
                        }
                        binding.chatSender.setEnabled(false);
                        MainThreadExecutor.postDelayed(ConversationFragment.setPendingAction(ConversationFragment.this, new Runnable() {
                            @Override
                            public void run() {
                                binding.chatSender.switchSenderMode(2);
                                binding.chatSender.setEnabled(true);
                            }
                        }), 100L);
                    }

                    @Override
                    public void onKeyEvent(KeyEvent keyEvent) {
                        binding.inputEditor.getEditText().dispatchKeyEvent(keyEvent);
                    }

                    @Override
                    public void onStickerPreview(StickerBean stickerBean) {
                        binding.stickerPreview.show();
                        binding.stickerPreview.setSticker(stickerBean);
                    }
                },
                helper.getInflater()));

        AttachmentMenu menu = new AttachmentMenu(binding.getRoot().getContext(), helper.getInflater());
        menu.getItemClicks().subscribe(new ResultObserver<Integer>() {

            @Override
            public void onNext(Integer integer) {
                // Attachments are reset before every menu choice, including choices the switch
                // does not handle.
                ConversationFragment.resetAttachments(ConversationFragment.this);
                switch (integer) {
                    case 0:
                        TempAttachmentManager.openGalleryPicker(getActivity(), 9);
                        // The overlay is made visible only for the gallery choice.
                        binding.galleryOverlay.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        TempAttachmentManager.openFilePicker(getActivity(), 2);
                        break;
                    case 2:
                        TempAttachmentManager.openFriendPicker(ConversationFragment.this, new SelectSingleFriendActivity.SelectionCallback() {

                            @Override
                            public boolean onFriendsPicked(Activity activity, List<Recipient> recipients) {
                                // An empty pick is refused with false. Only the first recipient is
                                // used, and any others are ignored.
                                if (recipients.isEmpty()) return false;
                                final Recipient recipient = recipients.get(0);
                                String name = recipient.getName();
                                ConfirmDialog dialog = new ConfirmDialog(activity, String.format(getString(2131823027), name),
                                        getString(2131821872), getString(2131821430));
                                dialog.init();
                                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The picker activity is finished before the contact is
                                        // built. The result is a single Contact whose only phone
                                        // is the serialized address, of type CUSTOM with an empty
                                        // label, named by the profile name.
                                        activity.finish();
                                        List<Contact> contacts = new ArrayList<>();
                                        List<Contact.Phone> phones = new ArrayList<>();
                                        phones.add(new Contact.Phone(recipient.getAddress().serialize(), Contact.Phone.Type.CUSTOM, ""));
                                        contacts.add(new Contact(
                                                new Contact.Name(recipient.getProfileName(), null, null, null, null, null),
                                                null, phones, null, null, null));
                                        // While a mention or tag is pending, the contact is stored
                                        // with status SEND_CONTACTOR and the input refreshed
                                        // instead of being shown at once.
                                        if (atHandler.hasPendingMention(true) || atHandler.hasPendingTag(true)) {
                                            ConversationFragment.setSendStatus(ConversationFragment.this, SendStatus.SEND_CONTACTOR);
                                            ConversationFragment.setMentionedContacts(ConversationFragment.this, contacts);
                                            ConversationFragment.refreshInput(ConversationFragment.this);
                                        } else {
                                            ConversationFragment.refreshConversation(ConversationFragment.this);
                                            ConversationFragment.showMentionedContacts(ConversationFragment.this, contacts);
                                        }

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                dialog.show();
                                // true is returned once the dialog is shown; nothing is sent until
                                // onConfirm, and cancelling does nothing.
                                return true;
                            }
                        });
                        break;

                }
            }
        });

        panels.put(2, menu);

        binding.inputEditor.setKeyboardWatchLayout(binding.keyboardLayout);
        // InputState is built only after all three panels are in the array it receives.
        inputState = new InputState(binding.panelContainer, panels);


        binding.keyboardLayout.getViewTreeObserver().
                addOnGlobalLayoutListener(new ConversationLayoutListener(this));
        binding.stickerPackView.setPackOperationListener(() -> fetchOwnerPacks());
    }


}
