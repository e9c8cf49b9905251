package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.ui.chat.conversation_items.bubbles.MapItemView;

/**
 * A shared location.
 */
public class MapMessageViewHolder extends BaseTransmissionViewHolder {

    public MapMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new MapItemView(context));
    }
}
