package com.beltadex.ant.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.gson.Gson;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.AtRange;
import com.beltadex.ant.beans.AtRecord;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.chat.at.ui.AtRecyclerView;
import com.beltadex.ant.components.ComposeText;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.events.RefreshCustomStatusEvent;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.mms.TempAttachmentManager;
import com.beltadex.ant.mms.TempAttachmentManager.MediaType;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientFormattingException;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.ui.BaseFragment;
import com.beltadex.ant.ui.error.SafetyNumberChangeDialog;
import com.beltadex.ant.util.event.EventBusUtils;
import app.shared.core.database.DraftHelper;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import skin.SkinManager;
import lib.im.app.logging.Log;
import com.beltadex.ant.markdown.MarkdownParser;
import app.shared.core.markdown.style.span.HeadingSpan;
import app.shared.core.markdown.style.span.OrderedListSpan;
import app.shared.core.markdown.style.span.UnorderedListSpan;
import lib.im.app.sms.OutgoingMessage;
import app.shared.core.sms.SecureOutgoingMessage;
import app.shared.core.ui.conversation.controller.CallManager;
import app.shared.core.ui.conversation.controller.MessageController;
import app.shared.core.ui.conversation.panel.bottom.BottomPanel;
import app.shared.core.ui.conversation.presenter.ConversationPresenter;
import com.beltadex.ant.view.chat.state.ChatStateManager;
import ant.app.core.ui.chat.state.ConversationState;
import app.shared.core.ui.keyboard.listener.KeyboardToggleListener;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.concurrent.SettableFuture;
import com.beltadex.ant.util.rx.ResultObserver;

import gallery.entity.MediaEntity;

import io.reactivex.BackpressureStrategy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.signalservice.api.messages.SignalServiceMark;
import org.whispersystems.signalservice.api.messages.SignalServiceMark.Type;
import org.whispersystems.signalservice.internal.push.GroupMember;
import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;

public class ConversationFragment extends BaseFragment
        implements RecipientModifiedListener, ui.theme.skin.core.widget.ThemeAware, SafetyNumberChangeDialog.Callback {
    public static final String TAG = ConversationFragment.class.getSimpleName();
    public long lastClickTime;
    public static Handler mainHandler = new Handler();
    public boolean isTyping;
    public boolean destroyed;
    public boolean isSecureText;
    public boolean isFollow;
    public ConversationViewBinding binding;
    public ConversationState conversationState = new ConversationState();
    public CallManager callManager = new CallManager();
    public MessageController messageController = new MessageController(this);
    public KeyboardToggleListener keyboardListener = this::onInputToggle;
    public HashSet<io.reactivex.disposables.Disposable> disposables = new HashSet<>();
    public List<MediaEntity> selectedMedias;
    public Future pendingFuture;
    public ConversationPresenter presenter;

    public enum SendStatus {
        // 默认状态
        DEFAULT,
        // 送消息
        SEND_MESSAGE,
        // 相册媒体
        SEND_GALLERY_MEDIAS,
        // 贴纸
        SEND_STICKER,
        // 名片分享
        SEND_SHARE,
        // 通讯录
        SEND_CONTACTOR,
        // 音频
        SEND_AUDIO,
        SEND_FAILED,
        SEND_MULTI_FAILED,
    }

    /**
     * Records which send is waiting, as used by sendSticker together with pendingSticker.
     */
    public SendStatus sendStatus = SendStatus.DEFAULT;
    public StickerRecord pendingSticker;
    public BottomPanel bottomPanel;
    public SkinManager atHandler = new SkinManager(Collections.emptyList());
    public boolean conversationLoaded = false;
    public Runnable pendingAction = null;
    public TempAttachmentManager attachmentManager;

    /**
     * A sticker is sent right away only if the mention handler reports nothing unconfirmed or
     * changed. Otherwise it is parked in pendingSticker with status SEND_STICKER and handed to the
     * status dispatcher.
     */
    public final void sendSticker(StickerRecord sticker) {
        if (!atHandler.isUnconfirmed(true) && !atHandler.isChanged(true)) {
            emptyHook();
            try {
                Recipient recipient = conversationState.recipient;

                // A missing recipient is thrown and caught below, so the send just stops after
                // printing the stack trace.
                if (recipient == null) {
                    throw new RecipientFormattingException("Badly formatted");
                }

                // When the call manager intercepts the send, nothing is sent.
                if (callManager.interceptSend(binding.getRoot().getContext(), recipient, keyboardListener)) {
                    return;
                }

                // The expiry is stored in seconds and converted to milliseconds, so 30 becomes
                // 30000.
                long expiresIn = recipient.getExpireMessages() * 1000L;
                // A thread id of -1 means no thread exists yet, so this send starts one.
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
        // Calls within 5000 ms of the last accepted call are ignored. elapsedRealtime is not
        // affected by wall-clock changes. The timestamp is updated only on an accepted call, so
        // repeated taps do not extend the window.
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
        // The secure message is used unless SMS is forced. The subscription id only reaches the
        // non-secure message.
        if(conversationState.secure && !forceSms){
            LogUtil.info(TAG,"sendTextMessage 1");
            message = new SecureOutgoingMessage(conversationState.recipient, messageBody, expiresIn, 4);
        } else {
            LogUtil.info(TAG,"sendTextMessage 2");
            message = new OutgoingMessage(conversationState.recipient, messageBody, expiresIn,
                subscriptionId, 4);
        }

        // Markdown data is used by one message only. It is cleared after copying so the next
        // message does not inherit it.
        if(!TextUtils.isEmpty(conversationState.markdownData)){
            // 如果是markdown的文本，就需要将markdown转化成的普通text以及 markIndex 保存到数据库用来渲染
            // 保存markdown数据
            message.setMarkdownData(conversationState.markdownData);
            message.setMarkIndex(conversationState.markIndex);
            // 恢复正常状态
            conversationState.markIndex = null;
            conversationState.markdownData = null;
        }

        // Marks JSON is stored only for a non-empty list. The original and display bodies are set
        // whenever markdown is enabled.
        if(PreferenceUtil.isMarkdownEnabled(getContext())){
            //往数据库中保存markdown
            if(signalServiceMarks!=null && signalServiceMarks.size()>0){
                Gson gson = new Gson();
                String signalServiceMarksStrings = gson.toJson(signalServiceMarks);
                message.setMarksJson(signalServiceMarksStrings);
            }
            message.setOriginalBody(messageBody);
            message.setDisplayBody(messageBody);
        }
        // The editor is cleared before the send pipeline starts. Nothing in this method puts the
        // text back.
        binding.editorView.getEditText().setText("");

        io.reactivex.Flowable.<Long>create(emitter -> {
            sendToContext(initiating, context, message, emitter);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Long>() {
                    // Receives the stored message id once the message has been handed over for
                    // sending.
                    @Override
                    public void onNext(Long id) {
                        ConversationFragment.this.onMessageSent(id);
                        ConversationFragment.isSendable(ConversationFragment.this);
                    }
                });
    }

    public final AtRecyclerView getAtRecyclerView() {
        // The stub is inflated only on the first call. Later calls return the already inflated
        // root.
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
            sendMessages = ChatStateManager.getInstance().filterWithMentions(binding.editorView.getEditText().getTextTrimmed(),attachmentManager.hasAttachment(),binding.editorView.getEditText().getAtMentionData());
        } else {
            sendMessages = ChatStateManager.getInstance().filter(binding.editorView.getEditText().getTextTrimmed(),attachmentManager.hasAttachment());
        }

        // A null result means the content was rejected. A toast is shown and nothing is sent.
        if(sendMessages == null){
            ToastUtil.show(getActivity(), getString(R.string.contains_inappropriate_content));
            return;
        }
        // Each filtered piece goes out as a separate message, and all of them share the same marks
        // list.
        for (String sendMsg : sendMessages){
            sendTextMessage(sendMsg, forceSms, expiresIn, subscriptionId, initiating,signalServiceMarks);
        }

    }
    public long getThreadId() {
        // Returns -10 when there is no state, which differs from -1, the value sendSticker treats
        // as a new thread.
        return conversationState != null ? conversationState.threadId : -10L;
    }

    @SuppressLint("StaticFieldLeak")
    public void sendUpdateTypeMessage2(final UpdateTypeMessage updateTypeMessage) {
        new AsyncTask<Void, Void, Integer>() {
            public String title = "";

            @Override
            public Integer doInBackground(Void... unused) {
                try {
                    getAccountManager(ConversationFragment.this).sendUpdateTypeMessage(updateTypeMessage);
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
                // Any failure yields null instead of rethrowing, so onPostExecute still runs.
                try {
                    return getAccountManager(ConversationFragment.this).getGroupMember(getConversationState(ConversationFragment.this).recipient.getAddress().serialize());
                } catch (Exception exception) {
                    Log.warn(getDraftKey(), "Error during account registration", exception);
                }
                return null;
            }

            @Override
            public void onPostExecute(@Nullable List<GroupMember> groupMembers) {

                // Each member's status is stored under their number, and members without one have
                // it cleared.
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
                // The refresh event is posted even when fetching failed, so listeners refresh
                // either way.
                EventBusUtils.post(new RefreshCustomStatusEvent(404));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public ActivityLifecycleHelper chatInputPresenter;

    public void setConversationListener(ActivityLifecycleHelper listener) {
        chatInputPresenter = listener;
    }

    /**
     * Builds the markdown marks for the message from the editor's spans. It rewrites the editor
     * text in place: it strips zero-width placeholders and inserts list prefixes. The offsets it
     * returns therefore refer to the rewritten text, not the text as typed.
     */
    public final List<SignalServiceMark> buildSignalServiceMarks() {
        ComposeText composeEditText = binding.editorView.getEditText();
        // In list mode a trailing zero-width space is replaced by two of them, so the text grows
        // by one character. This applies only when the trimmed text is longer than one character.
        if (binding.editorView.getEditText().getTextTrimmed().length() > 1 && binding.editorView.getEditText().getTextTrimmed().charAt(binding.editorView.getEditText().getTextTrimmed().length() - 1) == '\u200b' && this.conversationState.unorderedListEnabled.get()) {
            this.binding.editorView.getEditText().getText().replace(this.binding.editorView.getEditText().getTextTrimmed().length() - 1, this.binding.editorView.getEditText().getTextTrimmed().length(), "\u200b\u200b");

        }
        if (binding.editorView.getEditText().getTextTrimmed().length() > 1 && binding.editorView.getEditText().getTextTrimmed().charAt(binding.editorView.getEditText().getTextTrimmed().length() - 1) == '\u200b' && this.conversationState.orderedListEnabled.get()) {
            this.binding.editorView.getEditText().getText().replace(this.binding.editorView.getEditText().getTextTrimmed().length() - 1, this.binding.editorView.getEditText().getTextTrimmed().length(), "\u200b\u200b");
        }
        // A text that is only one zero-width space becomes "-" in unordered mode, so the body is a
        // visible character rather than an invisible one.
        if (binding.editorView.getEditText().getTextTrimmed().length() == 1 && binding.editorView.getEditText().getTextTrimmed().startsWith("\u200b") && this.conversationState.unorderedListEnabled.get()) {
            this.binding.editorView.getEditText().getText().replace(0, 1, "-");
        }
        if (binding.editorView.getEditText().getTextTrimmed().length() == 1 && binding.editorView.getEditText().getTextTrimmed().startsWith("\u200b") && this.conversationState.orderedListEnabled.get()) {
            this.binding.editorView.getEditText().getText().replace(0, 1, "\u200b\u200b");
        }
        //解析markdown
        List<SignalServiceMark> signalServiceMarks = new ArrayList<>();
        // Marks are parsed only for trimmed text longer than one character and with no attachment.
        // Otherwise the list stays empty and mergeMarks receives an empty list.
        if (composeEditText.getTextTrimmed().length() > 1) {

            if (!attachmentManager.hasAttachment()) {
                Editable editable = composeEditText.getText();
                // At most one character is removed at each end, and the order matters. "\n x"
                // loses both leading characters, but " \nx" loses only the space. Likewise "x \n"
                // loses only the newline and keeps "x ".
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

                // Each list span's leading zero-width placeholder is deleted. The span start is
                // read again for every span because each delete shifts later offsets.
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


                // This first pass only renumbers ordered items. Ordered spans are removed here and
                // re-created below with sequential numbers. Unordered offsets subtract the prefix
                // length because the prefix is inserted later.
                LeadingMarginSpan[] leadingMarginSpans = (LeadingMarginSpan[]) binding.editorView.getEditText().getText().getSpans(0, binding.editorView.getEditText().length(), LeadingMarginSpan.class);
                ArrayList<SignalServiceMark> signalServiceMarks1 = new ArrayList();

                for (LeadingMarginSpan leadingMarginSpan : leadingMarginSpans) {
                    if (leadingMarginSpan instanceof UnorderedListSpan) {
                        SignalServiceMark signalServiceMark = new SignalServiceMark(SignalServiceMark.Type.UnorderedList, editable.getSpanStart(leadingMarginSpan) - SignalServiceMark.UnorderedList.length(), editable.getSpanEnd(leadingMarginSpan) - (editable.getSpanStart(leadingMarginSpan) - SignalServiceMark.UnorderedList.length()));
                        signalServiceMarks1.add(signalServiceMark);
                    } else if (leadingMarginSpan instanceof OrderedListSpan) {
                        OrderedListSpan orderedListSpan = (OrderedListSpan) leadingMarginSpan;
                        SignalServiceMark signalServiceMark = new SignalServiceMark(SignalServiceMark.Type.OrderedList, editable.getSpanStart(leadingMarginSpan), (editable.getSpanEnd(leadingMarginSpan) - editable.getSpanStart(leadingMarginSpan)), orderedListSpan.getNumber(), orderedListSpan.getHeading() == 1);
                        signalServiceMarks1.add(signalServiceMark);
                        editable.removeSpan(leadingMarginSpan);

                    }
                }
                // Sorts by offset in ascending order. The comparator never returns 0, so two marks
                // at the same offset have no fixed order.
                Collections.sort(signalServiceMarks1, new Comparator<SignalServiceMark>() {
                    @Override
                    public int compare(SignalServiceMark o1, SignalServiceMark o2) {
                        return o1.getOffset() > o2.getOffset() ? 1 : -1;
                    }
                });
                // Numbering restarts at 1 after any unordered item. For example, ordered, ordered,
                // unordered, ordered are numbered 1, 2, 1.
                int j = 1;
                for (SignalServiceMark signalServiceMark2 : signalServiceMarks1) {
                    if (signalServiceMark2.getType() == Type.UnorderedList) {
                        j = 1;
                    }
                    if (signalServiceMark2.getType() == Type.OrderedList) {
                        editable.setSpan(new OrderedListSpan(signalServiceMark2.isH1() ? 1 : 0, j), signalServiceMark2.getOffset(), signalServiceMark2.getLength() + signalServiceMark2.getOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        System.out.println("OrderedList signalServiceMark:" + signalServiceMark2.toString() + "j:" + j);
                        j++;
                    }
                }
                // The list marker is written into the text itself so the plain body shows it. The
                // startsWith check stops a second insert when the prefix is already there.
                for (UnorderedListSpan unorderedListSpan : editable.getSpans(0, composeEditText.getText().length(), UnorderedListSpan.class)) {
                    if (!editable.toString().substring(editable.getSpanStart(unorderedListSpan)).startsWith(SignalServiceMark.UnorderedList)) {
                        editable.insert(editable.getSpanStart(unorderedListSpan), SignalServiceMark.UnorderedList);
                    }
                }
                for (OrderedListSpan orderedListSpan : editable.getSpans(0, composeEditText.getText().length(), OrderedListSpan.class)) {
                    // For number 3 the inserted prefix is "3. ". The span start moves right by the
                    // prefix length, which the offsets below subtract again.
                    if (!editable.toString().substring(editable.getSpanStart(orderedListSpan)).startsWith(orderedListSpan.getNumber() + ". ")) {
                        editable.insert(editable.getSpanStart(orderedListSpan), orderedListSpan.getNumber() + ". ");
                    }
                }


                for (HeadingSpan heading : editable.getSpans(0, composeEditText.getText().length(), HeadingSpan.class)) {

                    if (editable.toString().charAt(editable.getSpanStart(heading)) == '\u200b') {
                        editable.delete(editable.getSpanStart(heading), editable.getSpanStart(heading) + 1);

                    }
                }
                // Heading marks are added only if an equal mark is not already in the list.
                for (HeadingSpan heading : editable.getSpans(0, composeEditText.getText().length(), HeadingSpan.class)) {
                    SignalServiceMark signalServiceMark = new SignalServiceMark(Type.Heading, editable.getSpanStart(heading), editable.getSpanEnd(heading) - editable.getSpanStart(heading));
                    if (!signalServiceMarks.contains(signalServiceMark)) {
                        signalServiceMarks.add(signalServiceMark);
                    }
                }
                for (UnorderedListSpan unorderedListSpan : editable.getSpans(0, composeEditText.getText().length(), UnorderedListSpan.class)) {
                    // The length includes the prefix. An item whose span plus prefix is 3
                    // characters and starts with a zero-width space counts as empty and gets no
                    // mark.
                    int length = editable.getSpanEnd(unorderedListSpan) - (editable.getSpanStart(unorderedListSpan) - SignalServiceMark.UnorderedList.length());
                    char startChar = editable.toString().charAt(editable.getSpanStart(unorderedListSpan));
                    if (!(length == 3 && startChar == '\u200b')) {
                        // A heading inside a list item gets the same range as the item, prefix
                        // included.
                        SignalServiceMark signalServiceMark = new SignalServiceMark(Type.UnorderedList, editable.getSpanStart(unorderedListSpan) - SignalServiceMark.UnorderedList.length(), editable.getSpanEnd(unorderedListSpan) - (editable.getSpanStart(unorderedListSpan) - SignalServiceMark.UnorderedList.length()));
                        signalServiceMarks.add(signalServiceMark);
                        if (unorderedListSpan.getHeading() == 1) {
                            SignalServiceMark signalServiceMarkU = new SignalServiceMark(Type.Heading, editable.getSpanStart(unorderedListSpan) - SignalServiceMark.UnorderedList.length(), editable.getSpanEnd(unorderedListSpan) - (editable.getSpanStart(unorderedListSpan) - SignalServiceMark.UnorderedList.length()));
                            if (!signalServiceMarks.contains(signalServiceMarkU)) {
                                signalServiceMarks.add(signalServiceMarkU);
                            }
                        }
                    }

                }
                for (OrderedListSpan orderedListSpan : editable.getSpans(0, binding.editorView.getEditText().getText().length(), OrderedListSpan.class)) {
                    // The offset steps back over "N. ". A span starting at 10 with number 12 has
                    // prefix "12. " (4 characters), so its offset is 6. Length 4 with a zero-width
                    // start is the empty-item case for one-digit numbers.
                    int length = editable.getSpanEnd(orderedListSpan) - (editable.getSpanStart(orderedListSpan) - (orderedListSpan.getNumber() + ". ").length());
                    char startChar = editable.toString().charAt(editable.getSpanStart(orderedListSpan));
                    if (!(length == 4 && startChar == '\u200b')) {
                        SignalServiceMark signalServiceMark = new SignalServiceMark(Type.OrderedList, editable.getSpanStart(orderedListSpan) - (orderedListSpan.getNumber() + ". ").length(), editable.getSpanEnd(orderedListSpan) - (editable.getSpanStart(orderedListSpan) - (orderedListSpan.getNumber() + ". ").length()), orderedListSpan.getNumber());
                        signalServiceMarks.add(signalServiceMark);
                        if (orderedListSpan.getHeading() == 1) {
                            SignalServiceMark signalServiceMarkU = new SignalServiceMark(Type.Heading, editable.getSpanStart(orderedListSpan) - (orderedListSpan.getNumber() + ". ").length(), editable.getSpanEnd(orderedListSpan) - (editable.getSpanStart(orderedListSpan) - (orderedListSpan.getNumber() + ". ").length()), orderedListSpan.getNumber());
                            if (!signalServiceMarks.contains(signalServiceMarkU)) {
                                signalServiceMarks.add(signalServiceMarkU);
                            }

                        }
                    }

                }

                // Only styles exactly equal to BOLD or ITALIC produce a mark. Any other style
                // value adds nothing.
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
                // At marks are added only when markdown is enabled. The length is to minus from,
                // so a range of 5 to 9 gives length 4.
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


        // All collected marks are merged once here. The result is returned even when it is empty.
        List<SignalServiceMark> signalServiceMark2s = MarkdownParser.mergeMarks(signalServiceMarks);
        System.out.println("serviceMarks:" + signalServiceMark2s);


        return signalServiceMark2s;
    }

    /**
     * Width and height of 0 are passed through to the attachment manager as they are.
     */
    public ListenableFuture<Boolean> prepareAttachment(@NonNull final Uri inputUri, @NonNull final MediaType mediaType) {
        return prepareAttachmentWithSize(inputUri, mediaType, 0, 0);
    }


    public ConversationState getConversationInfo() {
        return conversationState;
    }

    public final ListenableFuture<Boolean> prepareAttachmentWithSize(final Uri inputUri, final @NonNull MediaType mediaType, final int width, final int height) {
        // A null uri completes at once with FALSE.
        if (inputUri == null) {
            return new SettableFuture<>(Boolean.FALSE);
        }
        // In a secure conversation a vCard is sent as a contact card directly. FALSE is returned
        // because nothing was attached.
        if (MediaType.VCARD.equals(mediaType) && conversationState.secure) {
            callManager.sendContactCard(this, inputUri);
            return new SettableFuture<>(Boolean.FALSE);
        }
        // Returns an already completed TRUE future. Nothing here waits for the media.
        attachmentManager.setMedia(inputUri, mediaType, width, height);

        return new SettableFuture<>(Boolean.TRUE);
    }

    /**
     * 将消息恢复到输入框
     */
    public void restoreDraft(MessageRecord messageRecord) {
        // The draft is deleted before the message is bound and the panel is closed by the back
        // press. The text is restored last.
        DraftHelper.delete(this.conversationState.threadId, messageRecord.getId());
        this.messageController.bindMessage(messageRecord, true);
        handleBackPress();
        // Mention ranges are read only from MMS records that have a mention, via their stored
        // at-JSON.
        if (messageRecord.isMms() && messageRecord.hasMention()) {
            String json = ((ContactShareRecord) messageRecord).getAtJson();
            Gson gson = new Gson();
            AtRecord atRecord = gson.fromJson(json, AtRecord.class);
            binding.editorView.getEditText().setAtRangeData(atRecord.getAtRanges());
        }
        // 如果是markdown的文本，应该将markdown的信息转化成Spannable
        if (PreferenceUtil.isMarkdownEnabled(getContext()) && !TextUtils.isEmpty(messageRecord.getMarks())) {
            try {
                MarkdownParser.applyMarks(binding.editorView.getEditText(),messageRecord.getBody(),messageRecord.getMarks());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            binding.editorView.getEditText().setText(messageRecord.getBody());
        }
        // Moves the cursor to the end of the trimmed text.
        binding.editorView.getEditText().setSelection(binding.editorView.getEditText().getTextTrimmed().length());
    }

}
