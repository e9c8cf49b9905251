package lib.im.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.SmsDatabase;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

import app.main.core.database.MessageTypes;
import app.modules.core.database.model.ConversationRecord;

/**
 * The text-message table seen as the call log: call records are text rows with a call type.
 */
public class CallRecordDao extends SmsDatabase {

    /** The event code the call log reloads on: call records were written or removed. */
    public static final int CALL_RECORDS_CHANGED = 1060;

    public CallRecordDao(Context context, SQLiteOpenHelper databaseHelper) {
        super(context, databaseHelper);
    }

    /** Every call record, the latest first; read its rows with {@link #readerFor(Cursor)}. */
    public Cursor getCallRecordCursor() {
        return query("(" + TYPE + " & " + MessageTypes.BASE_TYPE_MASK + ") IN (" + MessageTypes.INCOMING_CALL_TYPE + ", "
                        + MessageTypes.OUTGOING_CALL_TYPE + ", " + MessageTypes.MISSED_CALL_TYPE + ")", null,
                DATE_RECEIVED + " DESC, " + ID + " DESC", null);
    }

    /**
     * Writes a call with the peer into their conversation (type: INCOMING_, OUTGOING_ or
     * MISSED_CALL_TYPE, with VIDEO_CALL_BIT for a video call; callId: the call's uuid); the call
     * log hears of it and reloads.
     */
    public long insertCall(Recipient peer, long type, String callId) {
        long threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(peer);
        long now = System.currentTimeMillis();
        long id = insert(newRow(threadId, peer.getAddress().serialize(), type, null, now, now, callId, 0, false));
        EventBusUtils.post(new EventMessage(CALL_RECORDS_CHANGED));
        return id;
    }

    /** The thread's text messages sent after the timestamp, oldest first. */
    public List<ConversationRecord> getRecordsAfter(long threadId, long timestamp) {
        List<ConversationRecord> records = new ArrayList<>();
        for (MessageRecord record : getRecords(THREAD_ID + " = ? AND " + DATE_SENT + " > ?",
                new String[] {String.valueOf(threadId), String.valueOf(timestamp)}, DATE_SENT + " ASC")) {
            records.add((ConversationRecord) record);
        }
        return records;
    }

    /** Removes the message; when it was a call record, the call log hears of it and reloads. */
    @Override
    public boolean delete(long messageId) {
        MessageRecord record = getRecord(messageId);
        boolean threadGone = super.delete(messageId);
        if (record != null && record.isCallLog()) {
            EventBusUtils.post(new EventMessage(CALL_RECORDS_CHANGED));
        }
        return threadGone;
    }

    public void deleteRecords(List<Long> ids) {
        for (long id : ids) {
            delete(id);
        }
    }
}
