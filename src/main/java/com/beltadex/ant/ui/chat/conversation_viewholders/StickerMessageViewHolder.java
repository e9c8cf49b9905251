package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.ui.chat.conversation_items.bubbles.StickerItemView;

/**
 * A sticker message.
 */
public class StickerMessageViewHolder extends BaseConversationViewHolder {

    public StickerMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new StickerItemView(context));
    }
}
