/*
 * Binds a voice message's RecordWaveItemView; on bind only its text is set, from getContentText,
 * while the transfer-state icons come from BaseTransmissionViewHolder.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.RecordWaveItemView;
import com.beltadex.ant.ui.chat.view_controller.ConversationAdapter;

/**
 * A voice message drawn as a waveform: its text (the transcription when there is one).
 */
public class RecordWaveMessageViewHolder extends BaseTransmissionViewHolder {

    public RecordWaveMessageViewHolder(Context context, boolean outgoing, ConversationAdapter adapter) {
        super(context, outgoing, new RecordWaveItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        // The base binding runs first, and the text is then set over it.
        super.bindData(messageRecord, recipient, isCorner);
        ((RecordWaveItemView) bubbleView).setText(getContentText(recipient));
    }
}
