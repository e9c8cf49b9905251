package com.beltadex.ant.ui.chat.conversation_items.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.DensityUtil2;

/**
 * The quoted message shown at the top of a reply bubble: the quoted author's name over the first
 * line of the quoted text, with a bar on the leading side.
 */
public class ConversationQuoteView extends LinearLayout {

    private final TextView authorView;
    private final TextView bodyView;
    private boolean outgoing;

    public ConversationQuoteView(Context context) {
        this(context, null);
    }

    public ConversationQuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = DensityUtil2.dp2px(6);
        setPadding(padding, padding / 2, padding, padding / 2);
        authorView = new TextView(context);
        authorView.setTypeface(Typeface.DEFAULT_BOLD);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        authorView.setSingleLine(true);
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        bodyView = new TextView(context);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
        addView(authorView);
        addView(bodyView);
        setVisibility(GONE);
        applyColors();
    }

    public void setIsOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
        applyColors();
    }

    private void applyColors() {
        setBackgroundColor(outgoing ? 0x1A000000 : 0x0F000000);
        authorView.setTextColor(0xFF2D8CF0);
        bodyView.setTextColor(Color.DKGRAY);
    }

    /**
     * @param self        the recipient the quote is shown to; when it wrote the quoted message,
     *                    the author line reads "You"
     * @param quoteAuthor the author of the quoted message
     */
    public void setQuote(Recipient self, Recipient quoteAuthor, String quoteText, SlideDeck quoteAttachments) {
        if (quoteAuthor == null) {
            authorView.setText("");
        } else if (self != null && self.equals(quoteAuthor)) {
            authorView.setText("You");
        } else {
            authorView.setText(quoteAuthor.getName());
        }
        if (!TextUtils.isEmpty(quoteText)) {
            bodyView.setText(quoteText);
        } else if (quoteAttachments != null) {
            bodyView.setText("Attachment");
        } else {
            bodyView.setText("");
        }
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
