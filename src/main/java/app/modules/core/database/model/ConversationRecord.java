package app.modules.core.database.model;

import android.database.Cursor;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;

/**
 * A row of the text-message table (a text message or a call record) read back as a record.
 */
public abstract class ConversationRecord extends MessageRecord {

    protected ConversationRecord(Cursor cursor, Recipient recipient, Recipient individualRecipient) {
        super(cursor, recipient, individualRecipient);
    }
}
