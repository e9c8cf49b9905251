package app.core.main.chat.conversation.state;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.beltadex.ant.recipients.Recipient;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.concurrent.SettableFuture;
import com.beltadex.ant.view.chat.state.ChatStateManager;

import app.shared.core.database.EditNotifier;
import app.shared.core.ui.conversation.quote.QuoteViewData;

/**
 * The state of the open conversation screen: whom it is with, the thread, what the compose bar
 * holds (quote, pending content, markdown toggles, reply, typing line) and the panels that are
 * open. The observable fields drive the screen's bindings.
 */
public class ConversationMediaState {

    public Recipient recipient;
    public long threadId = -1L;
    public int distributionType;
    public boolean isGroup;
    public boolean secure;
    public boolean secureEnabled;
    public boolean pushEnabled;

    /** What opened the screen: 2 = shared text to send (shareText). */
    public int actionType;
    public String shareText;
    public boolean isForwarding;

    public String parentId;
    public String replyTarget;
    public String replyText;
    public String markdownData;
    public String markIndex;
    public boolean pendingThreadSave;

    public final ObservableField<QuoteViewData<?>> quote = new ObservableField<>();
    public final ObservableField<QuoteViewData<?>> pendingContent = new ObservableField<>();
    public final ObservableField<String> typingText = new ObservableField<>();
    public final ObservableInt unreadCount = new ObservableInt();
    public final ObservableInt dialogMode = new ObservableInt();

    public final ObservableBoolean markdownEnabled = new ObservableBoolean();
    public final ObservableBoolean bold = new ObservableBoolean();
    public final ObservableBoolean boldState = new ObservableBoolean();
    public final ObservableBoolean italic = new ObservableBoolean();
    public final ObservableBoolean heading = new ObservableBoolean();
    public final ObservableBoolean bulletList = new ObservableBoolean();
    public final ObservableBoolean numberList = new ObservableBoolean();
    public final ObservableBoolean blockFormatActive = new ObservableBoolean();
    public final ObservableBoolean toolListVisible = new ObservableBoolean();

    public final ObservableBoolean replying = new ObservableBoolean();
    public final ObservableBoolean editing = new ObservableBoolean();
    public final ObservableBoolean sendPending = new ObservableBoolean();
    public final ObservableBoolean busy = new ObservableBoolean();
    public final ObservableBoolean awaitingResult = new ObservableBoolean();
    public final ObservableBoolean reloginRequired = new ObservableBoolean();
    public final ObservableBoolean selectionActive = new ObservableBoolean();
    public final ObservableBoolean recordingVoice = new ObservableBoolean();
    public final ObservableBoolean listenModeEnabled = new ObservableBoolean();
    public final ObservableBoolean typingVisible = new ObservableBoolean();
    public final ObservableBoolean emojiVisible = new ObservableBoolean();
    public final ObservableBoolean stickerState = new ObservableBoolean();
    public final ObservableBoolean albumPreview = new ObservableBoolean();
    public final ObservableBoolean linkPreview = new ObservableBoolean();

    /** The unread count as shown ("999+" over 999, empty at 0). */
    public final ObservableField<String> unreadText = new ObservableField<>();
    public final ObservableBoolean typingFlag = new ObservableBoolean();
    public final ObservableBoolean unorderedListEnabled = new ObservableBoolean();
    public final ObservableBoolean orderedListEnabled = new ObservableBoolean();
    /** The quote kept with a draft (type 1 = reply). */
    public final ObservableField<QuoteViewData<?>> quoteRef = new ObservableField<>();
    public boolean typingActive;
    public boolean isNewThread;
    public boolean secret;
    public int threadType;
    public String forwardMsg;
    /** Told when an edit of a message went through. */
    public EditNotifier.Listener editListener;
    private ConversationViewBinding binding;

    /** Whether the recipient of the screen is known. */
    public boolean hasRecipientData() {
        return recipient != null;
    }

    /** Whether something other than text waits to be sent (a quote or pending content). */
    public boolean hasContent() {
        return quote.get() != null || pendingContent.get() != null;
    }

    public boolean hasPendingContent() {
        return pendingContent.get() != null;
    }

    /** Drops what the compose bar held besides its text. */
    public void clearDraft() {
        quote.set(null);
        pendingContent.set(null);
        replyTarget = null;
        replyText = null;
        markdownData = null;
        markIndex = null;
        replying.set(false);
        editing.set(false);
    }

    /** Back to a screen that shows no conversation. */
    public void reset() {
        recipient = null;
        threadId = -1L;
        distributionType = 0;
        isGroup = false;
        secure = false;
        secureEnabled = false;
        pushEnabled = false;
        actionType = 0;
        shareText = null;
        isForwarding = false;
        parentId = null;
        pendingThreadSave = false;
        secret = false;
        isNewThread = false;
        threadType = 0;
        forwardMsg = null;
        typingActive = false;
        typingFlag.set(false);
        unorderedListEnabled.set(false);
        orderedListEnabled.set(false);
        quoteRef.set(null);
        unreadText.set(null);
        clearDraft();
        typingText.set(null);
        unreadCount.set(0);
        dialogMode.set(0);
        for (ObservableBoolean flag : new ObservableBoolean[]{markdownEnabled, bold, boldState, italic, heading,
                bulletList, numberList, blockFormatActive, toolListVisible, sendPending, busy, awaitingResult,
                reloginRequired, selectionActive, recordingVoice, listenModeEnabled, typingVisible, emojiVisible,
                stickerState, albumPreview, linkPreview}) {
            flag.set(false);
        }
    }

    /** A conversation kept secret (no mentions, no drafts shown in the list). */
    public boolean isSecret() {
        return secret;
    }

    /**
     * Takes the conversation from the arguments: the recipient ("address", an Address or its
     * serialized form), "thread_id" (looked up when absent) and "distribution_type".
     */
    public void initialize(ConversationViewBinding binding, Bundle arguments, ConversationFragment fragment) {
        this.binding = binding;
        if (arguments == null) return;
        Context context = binding != null ? binding.getRoot().getContext() : ApplicationContext.getInstance();
        Object value = arguments.get("address");
        Address address = value instanceof Address ? (Address) value
                : value != null ? Address.fromSerialized(String.valueOf(value)) : null;
        if (address != null) {
            recipient = com.beltadex.ant.recipients.Recipient.from(context, address, false);
            isGroup = recipient.isGroupRecipient();
        }
        threadId = arguments.getLong("thread_id", -1L);
        if (threadId == -1L && recipient != null) {
            threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);
        }
        isNewThread = threadId == -1L || DatabaseFactory.getMmsSmsDatabase(context).getConversationCount(threadId) == 0;
        distributionType = arguments.getInt("distribution_type", 0);
        actionType = arguments.getInt("action_type", 0);
        shareText = arguments.getString("share_text");
        Object forwarded = arguments.get("forword_uri");
        forwardMsg = forwarded == null ? null : String.valueOf(forwarded);
        isForwarding = !TextUtils.isEmpty(forwardMsg);
        // Messages forwarded from the share screen: sent once the conversation is open.
        com.beltadex.ant.contactshare.ContactShareUtils share =
                com.beltadex.ant.contactshare.ContactShareUtils.getByHandlerCode(arguments.getInt("_handler_code", -1));
        if (share != null) quote.set(share);
        pushEnabled = true;
    }

    public void bind(ConversationViewBinding binding) {
        this.binding = binding;
        binding.setRecord(this);
    }

    /** Shows the recipient in the title. */
    public void bindRecipient(ConversationViewBinding binding) {
        this.binding = binding;
        if (recipient != null) binding.titleBinding.titleText.setText(recipient.toShortString());
    }

    /** Applies the state to the views of the binding. */
    public void applyTo(ConversationViewBinding binding) {
        bind(binding);
        bindRecipient(binding);
    }

    /** Reads the per-thread state again (the draft flags come from the stored draft). */
    public void loadState() {
        Context context = binding != null ? binding.getRoot().getContext() : ApplicationContext.getInstance();
        markdownEnabled.set(com.beltadex.ant.util.PreferenceUtil.isMarkdownEnabled(context));
    }

    /** The thread has a saved draft. */
    public boolean hasDraft() {
        Context context = binding != null ? binding.getRoot().getContext() : ApplicationContext.getInstance();
        return ChatStateManager.getInstance().getDraft(context, threadId) != null;
    }

    /**
     * Puts the thread's saved draft into the editor, or empties the editor when the thread has
     * none (the one conversation screen is reused, and closing it keeps the editor's text); the
     * result tells whether the conversation may start (always true once the draft, if any, is in
     * place).
     */
    public ListenableFuture<Boolean> loadDraft(ConversationViewBinding binding, Bundle arguments) {
        this.binding = binding;
        SettableFuture<Boolean> future = new SettableFuture<>();
        ChatStateManager.Draft draft = ChatStateManager.getInstance().getDraft(binding.getRoot().getContext(), threadId);
        if (draft != null && !TextUtils.isEmpty(draft.text)) {
            binding.editorView.getEditText().setText(draft.text);
            binding.editorView.getEditText().setSelection(binding.editorView.getEditText().length());
        } else {
            binding.editorView.getEditText().setText("");
        }
        future.set(true);
        return future;
    }
}
