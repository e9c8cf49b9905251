package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.ContactorCardItemView;

/**
 * A contact card: the shared contact's name and avatar.
 */
public class ContactorCardMessageViewHolder extends BaseConversationViewHolder {

    public ContactorCardMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new ContactorCardItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        ((ContactorCardItemView) bubbleView).setName(messageRecord.getBody());
    }
}
