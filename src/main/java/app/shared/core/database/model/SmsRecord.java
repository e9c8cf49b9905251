package app.shared.core.database.model;

import android.database.Cursor;

import com.beltadex.ant.recipients.Recipient;

import app.modules.core.database.model.ConversationRecord;

/**
 * A text message or call record (no attachments) as the message table gives it back.
 */
public class SmsRecord extends ConversationRecord {

    public SmsRecord(Cursor cursor, Recipient recipient, Recipient individualRecipient) {
        super(cursor, recipient, individualRecipient);
    }
}
