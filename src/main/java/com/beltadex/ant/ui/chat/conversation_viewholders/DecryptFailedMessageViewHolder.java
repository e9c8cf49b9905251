package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.DecryptFailedItemView;

/**
 * A message that could not be decrypted: the notice, and whether it is still waiting to be sent again.
 */
public class DecryptFailedMessageViewHolder extends BaseConversationViewHolder {

    public DecryptFailedMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new DecryptFailedItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        ((DecryptFailedItemView) bubbleView).setText(getContentText(recipient));
        ((DecryptFailedItemView) bubbleView).setFailedState(messageRecord.isDecryptFailedExpired());
    }
}
