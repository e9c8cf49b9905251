/*
 * Binds a contact-card message to a ContactorCardItemView and sends taps to the media listener's
 * contact page. The card's name comes from the first shared contact's display name when the record
 * carries one, else from the message body.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.ContactorCardItemView;

import java.util.Collections;
import java.util.List;

/**
 * A contact card: the shared contact's name and avatar; a tap opens the contact's page.
 */
public class ContactorCardMessageViewHolder extends BaseConversationViewHolder {

    public ContactorCardMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new ContactorCardItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        ((ContactorCardItemView) bubbleView).setName(messageRecord.getBody());
        // Records other than MediaMmsMessageRecord give an empty list, so the body set above stays
        // as the name.
        List<Contact> cards = messageRecord instanceof MediaMmsMessageRecord
                ? ((MediaMmsMessageRecord) messageRecord).getSharedContacts() : Collections.emptyList();
        // Only the first shared contact is shown; a contact without a name object also leaves the
        // body in place.
        if (!cards.isEmpty() && cards.get(0).getName() != null) {
            ((ContactorCardItemView) bubbleView).setName(cards.get(0).getName().getDisplayName());
        }
    }

    /** A tap on the card opens the shared contact's page. */
    @Override
    public void onClick() {
        // Needs a listener and at least one shared contact, else the tap does nothing.
        if (mediaListener != null && messageRecord instanceof MediaMmsMessageRecord
                && !((MediaMmsMessageRecord) messageRecord).getSharedContacts().isEmpty()) {
            mediaListener.onContactClick((MediaMmsMessageRecord) messageRecord);
        }
    }
}
