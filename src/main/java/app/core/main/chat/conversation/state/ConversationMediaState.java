package app.core.main.chat.conversation.state;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.beltadex.ant.recipients.Recipient;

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
}
