package com.beltadex.ant.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import org.whispersystems.signalservice.internal.push.ResponseDelCacheMsg;

import java.util.ArrayList;

/**
 * Delivered messages the server still has to drop from this device's queue. A row holds the
 * entry as JSON (with the server's last status) and is named by the message's timestamp.
 */
public class DeleteCacheMessageDatabase {

    public static final String TABLE_NAME = "delete_cache_message";
    private static final String ID = "_id";
    private static final String TIMESTAMP = "timestamp";
    private static final String BODY = "body";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TIMESTAMP + " INTEGER NOT NULL, "
            + BODY + " TEXT NOT NULL)";

    private final SQLiteOpenHelper databaseHelper;
    private final Gson gson = new Gson();

    public DeleteCacheMessageDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /** Every queued entry, oldest first. */
    public ArrayList<ResponseDelCacheMsg.DeleteMessages> getAll() {
        ArrayList<ResponseDelCacheMsg.DeleteMessages> messages = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase()
                .query(TABLE_NAME, new String[] {BODY}, null, null, null, null, ID)) {
            while (cursor.moveToNext()) {
                messages.add(gson.fromJson(cursor.getString(0), ResponseDelCacheMsg.DeleteMessages.class));
            }
        }
        return messages;
    }

    public void delete(long timestamp) {
        databaseHelper.getWritableDatabase()
                .delete(TABLE_NAME, TIMESTAMP + " = ?", new String[] {String.valueOf(timestamp)});
    }

    /** Writes the server's answer for an entry back over the queued one; it stays queued. */
    public void update(ResponseDelCacheMsg.DeleteMessages message) {
        ContentValues values = new ContentValues();
        values.put(BODY, gson.toJson(message));
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, TIMESTAMP + " = ?",
                new String[] {String.valueOf(message.getTimestamp())});
    }

    /** Queues the acknowledgement of a message this device stored, for the next sync to send. */
    public void insert(ResponseDelCacheMsg.DeleteMessages message) {
        ContentValues values = new ContentValues();
        values.put(TIMESTAMP, message.getTimestamp());
        values.put(BODY, gson.toJson(message));
        databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }
}
