package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.DocumentItemView;

/**
 * A document: its caption, with the transfer state shown on the bubble.
 */
public class DocumentMessageViewHolder extends BaseTransmissionViewHolder {

    public DocumentMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new DocumentItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        ((DocumentItemView) bubbleView).setContentText(getContentText(recipient));
    }
}
