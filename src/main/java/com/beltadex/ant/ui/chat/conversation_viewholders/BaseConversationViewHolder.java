package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.beans.AtRange;
import com.beltadex.ant.beans.AtRecord;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.markdown.MarkdownParser;
import com.beltadex.ant.markdown.style.span.ListMarkSpan;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.BaseConversationItemLayout;
import com.beltadex.ant.ui.chat.conversation_items.IncomingMessageItemLayout;
import com.beltadex.ant.ui.chat.conversation_items.OutgoingMessageItemLayout;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseBubbleView;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationStateFooterView;
import com.beltadex.ant.util.DensityUtil2;

import org.whispersystems.signalservice.api.messages.SignalServiceMark;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ant.core.ui.chat.listener.BubbleClickListener;
import app.core.common.ui.conversation.listener.BubbleActionListener;
import app.shared.core.MessageView;
import app.shared.core.ui.chat.controllers.MediaListener;
import app.ui.chat.bubble.ChatBubbleView;

/**
 * One message row of a conversation: the row layout (incoming with the sender's avatar, or
 * outgoing with the send-state icon) holding one bubble. bind() fills in what every bubble shows
 * (time, delivery state, grouping, avatar) and then bindData() the bubble's own content. Touches
 * on the bubble and the row go to the conversation's MediaListener.
 */
public class BaseConversationViewHolder extends RecyclerView.ViewHolder implements BubbleClickListener, BubbleActionListener {

    public final Context context;
    public boolean outgoing;
    public boolean isOutgoingMsg;
    public final BaseConversationItemLayout itemLayout;
    public final BaseBubbleView bubbleView;

    public MessageRecord messageRecord;
    public Recipient recipient;
    public Slide slide;
    public boolean sameRecord;
    public boolean multiSelectMode;

    public MediaListener mediaListener;
    public MessageView.ViewEventListener eventListener;

    public BaseConversationViewHolder(Context context, boolean outgoing, BaseBubbleView bubbleView) {
        super(outgoing ? new OutgoingMessageItemLayout(context) : new IncomingMessageItemLayout(context));
        this.context = context;
        this.outgoing = outgoing;
        this.itemLayout = (BaseConversationItemLayout) itemView;
        this.bubbleView = bubbleView;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtil2.dp2px(10));
        background.setColor(outgoing ? 0xFFD7ECFF : 0xFFFFFFFF);
        bubbleView.setBackground(background);

        if (outgoing) {
            ((OutgoingMessageItemLayout) itemLayout).setBubbleV(bubbleView);
        } else {
            ((IncomingMessageItemLayout) itemLayout).setBubbleV(bubbleView);
        }
        bubbleView.setBubbleViewsClickListener(this);
        itemLayout.setBubbleLayoutClickListener(this);
    }

    public ChatBubbleView getBubbleView() {
        return bubbleView;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * @param isCorner the row starts a new run (the previous row is from someone else, in the
     *                 other direction, or an update), so it gets the gap and, in a group, the
     *                 sender's avatar
     */
    public void bind(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        this.messageRecord = messageRecord;
        this.recipient = recipient;
        this.isOutgoingMsg = messageRecord.isOutgoing();
        this.slide = messageRecord instanceof ContactShareRecord
                ? ((ContactShareRecord) messageRecord).getSlideDeck().getFirstSlide() : null;

        itemLayout.setDifferentFromBefore(isCorner);
        if (itemLayout instanceof IncomingMessageItemLayout) {
            IncomingMessageItemLayout incoming = (IncomingMessageItemLayout) itemLayout;
            boolean group = recipient != null && recipient.isGroupRecipient();
            incoming.setGroupMessage(group);
            if (group) {
                incoming.setAvatar(messageRecord.getIndividualRecipient());
                incoming.updateAvatarVisibility(isCorner, false);
            }
        } else {
            ((OutgoingMessageItemLayout) itemLayout).setMessageSendState(messageRecord.isFailed() ? 1 : 0);
        }

        bubbleView.setMessageDate(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(messageRecord.getTimestamp())));
        bubbleView.setDeliveryState(getDeliveryState(messageRecord));
        bindData(messageRecord, recipient, isCorner);
        bindQuote(messageRecord);
        itemLayout.requestLayout();
    }

    /**
     * Fills in the bubble's own content; each kind of row overrides it.
     */
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
    }

    /**
     * The footer state of a record: only outgoing messages show one.
     */
    public static int getDeliveryState(MessageRecord record) {
        if (!record.isOutgoing()) return ConversationStateFooterView.STATE_NONE;
        if (record.isFailed()) return ConversationStateFooterView.STATE_FAILED;
        if (record.isPending()) return ConversationStateFooterView.STATE_PENDING;
        if (record.isRemoteRead()) return ConversationStateFooterView.STATE_READ;
        if (record.isDelivered()) return ConversationStateFooterView.STATE_DELIVERED;
        return ConversationStateFooterView.STATE_SENT;
    }

    /**
     * The text a bubble shows for the record: its body styled by its marks (bold, italic,
     * headings, list items; a bullet item's "• " is drawn by its span), with web links made
     * clickable.
     */
    public CharSequence getContentText(Recipient recipient) {
        if (messageRecord == null || TextUtils.isEmpty(messageRecord.getDisplayBody())) return "";
        SpannableStringBuilder builder = new SpannableStringBuilder(messageRecord.getDisplayBody());
        if (!TextUtils.isEmpty(messageRecord.getMarksJson())) {
            List<SignalServiceMark> marks = new Gson().fromJson(messageRecord.getMarksJson(), new TypeToken<List<SignalServiceMark>>() {}.getType());
            MarkdownParser.parse(messageRecord.getBody(), marks, builder);
            formatBody(messageRecord, builder);
            for (ListMarkSpan span : builder.getSpans(0, builder.length(), ListMarkSpan.class)) {
                int start = builder.getSpanStart(span);
                if (!span.isOrdered() && builder.toString().startsWith(SignalServiceMark.UnorderedList, start)) {
                    builder.delete(start, start + SignalServiceMark.UnorderedList.length());
                }
            }
            return builder;
        }
        return formatBody(messageRecord, builder);
    }

    /**
     * Web addresses become links; a tap on one goes to the conversation (sticker, join and web
     * links open each their own way). Each @mention of a member the message names becomes a link
     * to that member.
     */
    public SpannableStringBuilder formatBody(MessageRecord messageRecord, SpannableStringBuilder builder) {
        Linkify.addLinks(builder, Linkify.WEB_URLS);
        for (URLSpan link : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(link);
            int end = builder.getSpanEnd(link);
            builder.removeSpan(link);
            builder.setSpan(new URLSpan(link.getURL()) {
                @Override
                public void onClick(View widget) {
                    if (mediaListener != null) mediaListener.onUrlClick(getURL(), messageRecord);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (messageRecord.isAtMessage()) {
            for (AtRange range : new Gson().fromJson(messageRecord.getAtJson(), AtRecord.class).getAtRanges()) {
                if (range.getAtUnit().getType() != AtRecord.AtUnit.Type.ONE || range.to > builder.length()) continue;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mediaListener != null) mediaListener.onMentionClick(range.getAtUnit().getUserId());
                    }
                }, range.from, range.to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Mention and style marks are laid into the text by the markdown parser already; nothing is
     * added here.
     */
    public SpannableStringBuilder applyMarks(Recipient recipient, SpannableStringBuilder builder, ArrayList<SignalServiceMark> marks) {
        return builder;
    }

    public void setMultiSelectMode(boolean multiSelectMode, boolean animated) {
        this.multiSelectMode = multiSelectMode;
        itemLayout.setBubbleOpen(multiSelectMode, animated);
    }

    /** Marks the row as the message the conversation jumped to; immediate skips the fade. */
    public void setHighlighted(boolean highlighted, boolean animated) {
        bubbleView.setHighlighted(highlighted, !animated);
    }

    /** Moves the row in by the given number of dp (0 puts it back). */
    public void setIndent(int indentDp) {
        itemView.setTranslationX(DensityUtil2.dp2px(indentDp));
    }

    public void clearContent() {
    }

    public void refreshView() {
    }

    public void refreshViews() {
    }

    public void onPause() {
    }

    public void onDetach() {
    }

    public void onRecycle() {
        clearContent();
    }

    /** A tap on the bubble's content; opens what the row shows, see onClick. */
    public void onClick() {
    }

    @Override
    public void onContentClick() {
        if (multiSelectMode) {
            onBubbleClick(0, 0);
            return;
        }
        onClick();
    }

    @Override
    public void onBubbleDoubleClick(int x, int y) {
        if (mediaListener != null && messageRecord != null) mediaListener.onItemTap(messageRecord);
    }

    @Override
    public void onBubbleLongClick(int x, int y) {
        if (mediaListener != null && messageRecord != null) mediaListener.onItemLongClick(messageRecord, this, x, y);
    }

    @Override
    public void onForwardClick() {
    }

    @Override
    public void onCustomStatusClick() {
    }

    @Override
    public void onCustomStatusLongClick() {
    }

    @Override
    public void onQuoteClick() {
        if (mediaListener != null && messageRecord instanceof ContactShareRecord) {
            mediaListener.onQuoteClick((ContactShareRecord) messageRecord);
        }
    }

    @Override
    public void onMediaClicked() {
        onContentClick();
    }

    @Override
    public void onMapClick() {
        onContentClick();
    }

    /**
     * A tap on the row while it can be selected: in selection mode it selects or unselects the
     * message, otherwise it opens the action menu at the touch.
     */
    @Override
    public void onBubbleClick(int x, int y) {
        if (multiSelectMode && eventListener != null && messageRecord != null) {
            eventListener.onItemClicked(messageRecord);
            return;
        }
        if (mediaListener != null && messageRecord != null) mediaListener.onItemClick(messageRecord, this, x, y);
    }

    /** The row was swiped to reply. */
    @Override
    public void onReply() {
        if (mediaListener != null && messageRecord != null) mediaListener.onItemTap(messageRecord);
    }

    @Override
    public void onAvatarClick() {
        if (mediaListener != null && messageRecord != null) mediaListener.onRecipientClick(messageRecord.getIndividualRecipient());
    }

    @Override
    public void onAvatarLongClick() {
        if (mediaListener != null && messageRecord != null) mediaListener.onRecipientSelect(messageRecord.getIndividualRecipient());
    }

    @Override
    public void onSendStatusClick() {
        if (mediaListener != null && messageRecord != null) mediaListener.onMenuRequested(messageRecord, this);
    }

    /** A reply shows the message it quotes (its author and text) above its content. */
    private void bindQuote(MessageRecord record) {
        lib.im.app.mms.QuoteModel quote = record instanceof com.beltadex.ant.database.model.MediaMmsMessageRecord
                ? ((com.beltadex.ant.database.model.MediaMmsMessageRecord) record).getQuote() : null;
        if (quote != null) {
            Recipient self = Recipient.from(context, com.beltadex.ant.database.Address.fromSerialized(
                    com.beltadex.ant.util.PreferenceUtil.getLocalNumber(context)), false);
            bubbleView.setQuote(self, Recipient.from(context, quote.getAuthor(), false), quote.getText(), new com.beltadex.ant.mms.SlideDeck());
        } else if (bubbleView.quoteView != null) {
            bubbleView.setQuote(null, null, null, null);
        }
    }
}
