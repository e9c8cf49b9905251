/*
 * Keeps server envelopes in the push table and reads them back by row id. The insert method copies
 * each envelope field into its own column and returns the new row id. The get method rebuilds an
 * envelope from that row, and delete removes the row. The caller holds the id between these calls,
 * so the envelope outlives any later step that fails.
 */
package com.beltadex.ant.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;

/**
 * Envelopes taken from the server and not yet decrypted: each is kept here first, so that one
 * whose decryption fails is still stored.
 */
public class PushDatabase {

    public static final String TABLE_NAME = "push";
    private static final String ID = "_id";
    private static final String TYPE = "type";
    private static final String SOURCE = "source";
    private static final String DEVICE_ID = "device_id";
    private static final String TIMESTAMP = "timestamp";
    private static final String SERVER_TIMESTAMP = "server_timestamp";
    private static final String UUID = "uuid";
    private static final String CONV_ID = "conv_id";
    private static final String CONTENT = "content";

    /**
     * Because of AUTOINCREMENT, SQLite never reuses the id of a deleted row, so a stale id held by
     * a caller cannot point at a newer envelope.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TYPE + " INTEGER, "
            + SOURCE + " TEXT, "
            + DEVICE_ID + " TEXT, "
            + TIMESTAMP + " INTEGER, "
            + SERVER_TIMESTAMP + " INTEGER, "
            + UUID + " TEXT, "
            + CONV_ID + " TEXT, "
            + CONTENT + " TEXT)";

    private final SQLiteOpenHelper databaseHelper;

    public PushDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /** Keeps the envelope; returns its id here. */
    public long insert(SignalServiceEnvelope envelope) {
        ContentValues values = new ContentValues();
        values.put(TYPE, envelope.getType());
        values.put(SOURCE, envelope.getSource());
        // The source device is stored as text (for example 2 becomes "2") to fit the TEXT column,
        // and get reads it back with getString.
        values.put(DEVICE_ID, String.valueOf(envelope.getSourceDevice()));
        values.put(TIMESTAMP, envelope.getTimestamp());
        values.put(SERVER_TIMESTAMP, envelope.getMsgTime());
        values.put(UUID, envelope.getMsgUUID());
        values.put(CONV_ID, envelope.getConvId());
        // The legacy message bytes are kept as a UTF-8 string because CONTENT is a TEXT column. A
        // null message leaves the column null.
        values.put(CONTENT, envelope.getLegacyMessage() == null ? null : new String(envelope.getLegacyMessage(),
                java.nio.charset.StandardCharsets.UTF_8));
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be written.
        return databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /** The envelope kept under the id; null when there is none. */
    public SignalServiceEnvelope get(long id) {
        // A null projection selects every column. Each column is then found by name, and
        // getColumnIndexOrThrow throws if a name is missing from the table.
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, ID + " = ?",
                new String[] {String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) return null;
            // The arguments must follow the constructor's parameter order: type, source, device
            // id, timestamp, server timestamp, uuid, conversation id, content.
            return new SignalServiceEnvelope(
                    cursor.getInt(cursor.getColumnIndexOrThrow(TYPE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(SOURCE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_ID)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(SERVER_TIMESTAMP)),
                    cursor.getString(cursor.getColumnIndexOrThrow(UUID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(CONV_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(CONTENT)));
        }
    }

    public void delete(long id) {
        // Deleting an id that has no row removes nothing and raises no error.
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, ID + " = ?", new String[] {String.valueOf(id)});
    }
}
