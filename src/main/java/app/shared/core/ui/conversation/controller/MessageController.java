/*
 * Drives the conversation screen's views from the fragment's conversationState: the title and
 * subtitle, the message list's setup and reload, the send button, the keyboard and panels, and
 * whether the composer is replying or editing. Every view is reached through binding(), which
 * prefers a binding handed to bind and falls back to the fragment's own, and each view method
 * returns quietly while neither exists. Reply and edit exclude each other: startReply clears
 * editingRecord, startEdit clears replyRecord, and both copy the choice into conversationState's
 * replying and editing flags. refresh joins the two sides by dropping the quote and the pending
 * reply once replyText has been cleared, then redrawing the title and reloading the list.
 */
package app.shared.core.ui.conversation.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.ConversationFragment;

import app.shared.core.ui.chat.controllers.UiController;

/**
 * The conversation screen's view side: the title (name, subtitle, typing), the message list's
 * loading state, the keyboard and panels, and the reply or edit the composer is working on.
 */
public class MessageController implements UiController {

    /**
     * The owner whose conversationState supplies the recipient, threadId, typing text, quote and
     * reply fields; bindFragment swaps it.
     */
    private ConversationFragment fragment;
    /**
     * Set only through bind; while it is null, binding() uses fragment.binding instead.
     */
    private ConversationViewBinding binding;

    private boolean loading;
    private boolean selecting;
    private boolean active;
    private int pendingCount;
    private int reservedHeight;
    private int editorOffset = -1;
    /**
     * Long.MIN_VALUE means no thread has been bound yet, so the first bindList with an existing
     * adapter always reloads; after that it holds the threadId the list last showed.
     */
    private long boundThreadId = Long.MIN_VALUE;
    /**
     * At most one of editingRecord and replyRecord is non-null, because startReply and startEdit
     * each clear the other.
     */
    private MessageRecord editingRecord;
    private MessageRecord replyRecord;

    public MessageController(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * When the new fragment has no binding yet, the binding stored earlier stays in use.
     */
    public void bindFragment(ConversationFragment fragment) {
        this.fragment = fragment;
        if (fragment.binding != null) bind(fragment.binding);
    }

    public void bind(ConversationViewBinding binding) {
        this.binding = binding;
    }

    private ConversationViewBinding binding() {
        return binding != null ? binding : fragment.binding;
    }

    /**
     * Sets the list up for the fragment's thread (the list reads thread and recipient from it);
     * a list already showing that thread is left as it is, one showing another thread is reloaded.
     */
    public void bindList() {
        ConversationViewBinding b = binding();
        // The list reads its recipient from the fragment, so nothing is set up until the recipient
        // has loaded.
        if (b == null || fragment.conversationState.recipient == null) return;
        b.messageList.setOwner(fragment);
        b.messageList.setUiController(this);
        // The first call creates the adapter; after that, a change of thread triggers a reload
        // instead. Example: with 42 bound and the fragment now on 57, the list reloads and 57 is
        // stored.
        if (b.messageList.getAdapter() == null) {
            b.messageList.setupAdapter(-1);
        } else if (boundThreadId != fragment.conversationState.threadId) {
            b.messageList.reloadConversation();
        }
        // Stored on both paths, so a later call for the same thread only sets the owner and
        // controller again.
        boundThreadId = fragment.conversationState.threadId;
    }

    public void refresh() {
        // replyRecord is still set but replyText is gone, which the send does, so the reply has
        // been delivered.
        if (replyRecord != null && fragment.conversationState.replyText == null) {
            // The reply was sent (its send consumed the reply text): the next message quotes nothing.
            fragment.conversationState.quote.set(null);
            clearPending();
        }
        updateSubtitle();
        refreshMessages();
    }

    public void refreshMessages() {
        ConversationViewBinding b = binding();
        // Does nothing before bindList has created the adapter.
        if (b != null && b.messageList.getAdapter() != null) b.messageList.reloadConversation();
    }

    /** The recipient's name as title; the typing text, or nothing, as subtitle. */
    public void updateSubtitle() {
        ConversationViewBinding b = binding();
        Recipient recipient = fragment.conversationState.recipient;
        if (b == null || recipient == null) return;
        b.titleBinding.titleText.setText(recipient.toShortString());
        String typing = fragment.conversationState.typingText.get();
        // A null typing text is written as an empty string; both null and empty hide the subtitle,
        // so the title stands alone.
        b.titleBinding.subtitleText.setText(typing == null ? "" : typing);
        b.titleBinding.subtitleText.setVisibility(TextUtils.isEmpty(typing) ? View.GONE : View.VISIBLE);
    }

    public void updateTypingView() {
        updateSubtitle();
    }

    public void showOnlineStatus() {
        updateSubtitle();
    }

    public void refreshOnlineStatus() {
        updateSubtitle();
    }

    public void onRecipientLoaded() {
        updateSubtitle();
    }

    public void onRecipientChanged() {
        updateSubtitle();
    }

    public void onAvatarChanged() {
        ConversationViewBinding b = binding();
        Recipient recipient = fragment.conversationState.recipient;
        if (b != null && recipient != null) b.titleBinding.avatar.invalidate();
    }

    public void onConversationShown() {
        // Marks the screen active and redraws the title in one step.
        active = true;
        updateSubtitle();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void showLoading() {
        setLoading(true);
    }

    public void hideLoading() {
        setLoading(false);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    /** Send button: sending shows while the composer holds something, else the voice button. */
    public void updateSendButton(boolean composerActive) {
        ConversationViewBinding b = binding();
        // 1 shows the send action and 2 the voice action.
        if (b != null) b.sender.setSendState(composerActive ? 1 : 2);
    }

    public void hideKeyboard() {
        ConversationViewBinding b = binding();
        if (b == null) return;
        // The keyboard is hidden through the editor's window token, whichever view in that window
        // has focus.
        View focus = b.editorView.getEditText();
        InputMethodManager imm = (InputMethodManager) focus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    @Override
    public void hidePanels() {
        // The keyboard is hidden before the binding check, so it goes even when the sticker and
        // panel views cannot be reached.
        hideKeyboard();
        ConversationViewBinding b = binding();
        if (b == null) return;
        b.stickerPacks.setVisibility(View.GONE);
        b.inputLayout.hidePanel();
        b.stickerButton.setSelected(false);
    }

    @Override
    public void setPendingCount(int count) {
        pendingCount = count;
        ConversationViewBinding b = binding();
        if (b == null) return;
        b.counterText.setText(String.valueOf(count));
        // Zero or a negative count hides the counter; for example, 3 shows the text "3".
        b.counterText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAudioOutput(boolean fromMenu, boolean speaker) {
        Context context = fragment.getContext();
        // A detached fragment has no context, so nothing changes.
        if (context == null) return;
        android.media.AudioManager audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) audioManager.setSpeakerphoneOn(speaker);
    }

    @Override
    public void updateSelectionCounts(int selectionCount, int mediaCount, int imageCount) {
        // The counter is told whether anything is selected, plus the count; for example, 0 gives
        // false and 0.
        fragment.updateSelectionCounter(selectionCount > 0, selectionCount);
    }

    @Override
    public void setScrollToLatestVisible(boolean visible) {
        ConversationViewBinding b = binding();
        if (b != null) b.scrollButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Puts the message back in the queue through the list's resend. */
    public void resend(MessageRecord message, boolean scroll) {
        ConversationViewBinding b = binding();
        if (b == null) return;
        b.messageList.resendMessage(message);
        // Scrolls only after the resend has been handed to the list.
        if (scroll) b.messageList.scrollToLatest();
    }

    public void bindMessage(MessageRecord messageRecord, boolean showKeyboard) {
        startReply(messageRecord, showKeyboard);
    }

    /** The composer replies to the message. */
    public void startReply(MessageRecord messageRecord, boolean showKeyboard) {
        replyRecord = messageRecord;
        editingRecord = null;
        fragment.conversationState.replying.set(messageRecord != null);
        if (messageRecord != null) {
            // The next message quotes it (its time, author and text); the send consumes the reply text.
            com.beltadex.ant.mms.SlideDeck slides = messageRecord instanceof com.beltadex.ant.database.model.ContactShareRecord
                    ? ((com.beltadex.ant.database.model.ContactShareRecord) messageRecord).getSlideDeck() : new com.beltadex.ant.mms.SlideDeck();
            fragment.conversationState.quote.set(new com.beltadex.ant.beans.ConversationQuote(messageRecord.getTimestamp(),
                    messageRecord.getBody(), false, slides, messageRecord.getIndividualRecipient(), 1));
            // refresh watches this field: once the send clears it, the quote and the pending reply
            // are dropped.
            fragment.conversationState.replyText = messageRecord.getBody();
            fragment.conversationState.replyTarget = messageRecord.getIndividualRecipient().getAddress().serialize();
        }
        // Runs for a null message too, so passing null leaves the composer neither replying nor
        // editing.
        fragment.conversationState.editing.set(false);
        if (showKeyboard) showKeyboard();
    }

    /** The composer edits the message: its body goes into the editor. */
    public void startEdit(MessageRecord messageRecord, boolean showKeyboard) {
        editingRecord = messageRecord;
        replyRecord = null;
        fragment.conversationState.editing.set(messageRecord != null);
        fragment.conversationState.replying.set(false);
        ConversationViewBinding b = binding();
        if (b != null && messageRecord != null) {
            b.editorView.getEditText().setText(messageRecord.getBody());
            // Puts the cursor after the last character of the loaded body.
            b.editorView.getEditText().setSelection(b.editorView.getEditText().length());
        }
        if (showKeyboard) showKeyboard();
    }

    public void cancelEdit() {
        // The editor is emptied only when an edit was active, so a draft typed outside edit mode
        // is kept.
        if (editingRecord != null) {
            ConversationViewBinding b = binding();
            if (b != null) b.editorView.getEditText().setText("");
        }
        editingRecord = null;
        fragment.conversationState.editing.set(false);
    }

    public void clearPending() {
        // Clears only the modes; the quote, replyText and the editor's text stay as they are.
        replyRecord = null;
        editingRecord = null;
        fragment.conversationState.replying.set(false);
        fragment.conversationState.editing.set(false);
    }

    public void reset() {
        // The active flag and reservedHeight are left unchanged.
        clearPending();
        selecting = false;
        loading = false;
        pendingCount = 0;
    }

    public void onMediaLoaded(boolean result, java.util.List<gallery.entity.MediaEntity> media) {
        // Loading ends whatever the result and media.
        setLoading(false);
    }

    private void showKeyboard() {
        ConversationViewBinding b = binding();
        if (b != null) b.inputLayout.showKeyboard(b.editorView.getEditText());
    }

    /** Height kept free under the message area for the composer (the at-list is capped by it). */
    public int getReservedHeight() {
        // Zero until updatePopupHeight has run.
        return reservedHeight;
    }

    public void updatePopupHeight() {
        ConversationViewBinding b = binding();
        // Reads the root layout's height at the moment of the call, so it is stale after a later
        // resize until the method is called again.
        if (b != null) reservedHeight = b.rootLayout.getHeight();
    }

    public void setEditorOffset(int offset) {
        editorOffset = offset;
    }

    /** Closes the panel under the composer. */
    public void collapsePanel() {
        ConversationViewBinding b = binding();
        // Unlike hidePanels, this leaves the keyboard, the sticker packs and the sticker button as
        // they are.
        if (b != null) b.inputLayout.hidePanel();
    }
}
