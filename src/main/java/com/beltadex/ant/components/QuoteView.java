package com.beltadex.ant.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationQuoteView;
import com.beltadex.ant.util.DensityUtil2;

import java.util.List;

import app.shared.core.image.RequestManager;

/**
 * The quoted message at the top of a reply in a conversation item, with rounded top corners
 * chosen by where the quote sits in the bubble.
 */
public class QuoteView extends FrameLayout {

    /** Quote kinds: a text quote, or a quote of a message that is not on this device. */
    public static final int QUOTE_TYPE_TEXT       = 0;
    public static final int QUOTE_TYPE_ATTACHMENT = 1;
    public static final int QUOTE_TYPE_MISSING    = 4;

    private final ConversationQuoteView content;
    private final GradientDrawable background = new GradientDrawable();
    private int quoteType = QUOTE_TYPE_TEXT;

    public QuoteView(Context context) {
        this(context, null);
    }

    public QuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new ConversationQuoteView(context);
        addView(content);
        background.setColor(0x14000000);
        setBackground(background);
        setVisibility(GONE);
    }

    public void setQuote(RequestManager requestManager, long id, Recipient author, Recipient conversationRecipient,
                         String body, boolean missing, List<Attachment> attachments) {
        if (missing) {
            quoteType = QUOTE_TYPE_MISSING;
        } else if (attachments != null && !attachments.isEmpty()) {
            quoteType = QUOTE_TYPE_ATTACHMENT;
        } else {
            quoteType = QUOTE_TYPE_TEXT;
        }
        content.setQuote(null, author, missing ? "Original message not found" : body, null);
        content.setVisibility(VISIBLE);
    }

    public int getQuoteType() {
        return quoteType;
    }

    /** Rounds the top-left and top-right corners, as the bubble around the quote does. */
    public void setCorners(boolean topLeft, boolean topRight) {
        float radius = DensityUtil2.dp2px(10);
        background.setCornerRadii(new float[]{
                topLeft ? radius : 0, topLeft ? radius : 0, topRight ? radius : 0, topRight ? radius : 0, 0, 0, 0, 0});
    }

    public void dismiss() {
        content.dismiss();
        setVisibility(GONE);
    }
}
