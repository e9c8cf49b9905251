/*
 * Binds a sticker message by loading the record's sticker into the StickerItemView's image through
 * BaseBubbleView.loadSticker.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseBubbleView;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.StickerItemView;

/**
 * A sticker message: the sticker's image.
 */
public class StickerMessageViewHolder extends BaseConversationViewHolder {

    public StickerMessageViewHolder(Context context, boolean outgoing) {
        // The holder builds its own StickerItemView, so the cast on bubbleView below holds.
        super(context, outgoing, new StickerItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        // Records bound here must be MediaMmsMessageRecord; any other type makes this cast throw
        // ClassCastException.
        BaseBubbleView.loadSticker(context, ((StickerItemView) bubbleView).stickerImage,
                ((MediaMmsMessageRecord) messageRecord).getSticker());
    }
}
