package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.ImageVideoItemView;

/**
 * A single picture: its caption, with the transfer state shown on the bubble.
 */
public class ImageVideoMessageViewHolder extends BaseTransmissionViewHolder {

    public ImageVideoMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new ImageVideoItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        ((ImageVideoItemView) bubbleView).setContentText(getContentText(recipient));
    }
}
