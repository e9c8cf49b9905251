/*
 * Binds a text message: after the base binding, the recipient-dependent content text is set on the
 * holder's own TextItemView.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.TextItemView;

/**
 * A text message: the body, with its links, in a text bubble.
 */
public class TextMessageViewHolder extends BaseConversationViewHolder {

    public TextMessageViewHolder(Context context, boolean outgoing) {
        // Each holder creates its own TextItemView, which is why bindData can cast bubbleView to
        // it.
        super(context, outgoing, new TextItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        ((TextItemView) bubbleView).setText(getContentText(recipient));
    }
}
