/*
 * Binds an audio row: it hands an audio bubble to the base holder, then, after the base binding,
 * sets that bubble's caption to the record's formatted body text.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.AudioItemView;

/**
 * An audio file: its caption, with the transfer state shown on the bubble.
 */
public class AudioMessageViewHolder extends BaseTransmissionViewHolder {

    public AudioMessageViewHolder(Context context, boolean outgoing) {
        // The AudioItemView becomes bubbleView, which bindData casts back to set its text;
        // outgoing picks which row layout holds it.
        super(context, outgoing, new AudioItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        ((AudioItemView) bubbleView).setContentText(getContentText(recipient));
    }
}
