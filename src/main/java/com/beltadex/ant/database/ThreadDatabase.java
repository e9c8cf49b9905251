package com.beltadex.ant.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Conversations (threads), each with the number of its unread messages.
 */
public class ThreadDatabase {

    public static final String TABLE_NAME = "thread";
    private static final String ID = "_id";
    private static final String RECIPIENT_IDS = "recipient_ids";
    private static final String UNREAD_COUNT = "unread_count";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RECIPIENT_IDS + " TEXT, "
            + UNREAD_COUNT + " INTEGER NOT NULL DEFAULT 0)";

    private final SQLiteOpenHelper databaseHelper;

    public ThreadDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /** Unread messages over all conversations (the launcher badge). */
    public int getUnreadCount() {
        try (Cursor cursor = databaseHelper.getReadableDatabase()
                .rawQuery("SELECT COALESCE(SUM(" + UNREAD_COUNT + "), 0) FROM " + TABLE_NAME, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Each conversation's recipients → its unread messages. */
    public Map<String, Integer> getUnreadCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase()
                .query(TABLE_NAME, new String[] {RECIPIENT_IDS, UNREAD_COUNT}, null, null, null, null, ID + " ASC")) {
            while (cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getInt(1));
            }
        }
        return counts;
    }
}
