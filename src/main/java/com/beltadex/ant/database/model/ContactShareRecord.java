package com.beltadex.ant.database.model;

import android.database.Cursor;

import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;

/**
 * A media message as the message table gives it back: its slides, and the contact cards it may
 * share.
 */
public class ContactShareRecord extends MediaMmsMessageRecord {

    public ContactShareRecord(Cursor cursor, Recipient recipient, Recipient individualRecipient,
                              SlideDeck slideDeck, String sharedContacts) {
        super(cursor, recipient, individualRecipient, slideDeck, sharedContacts);
    }
}
