/*
 * Queues read mentions as JSON rows keyed by timestamp. The getAll method parses every row with
 * Gson in id order, and delete drops every row with a given timestamp.
 */
package com.beltadex.ant.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import org.whispersystems.signalservice.internal.push.ReadMetion;

import java.util.ArrayList;

/**
 * Read @mentions waiting to be reported to the server. A row holds the mention as JSON and is
 * named by the mentioning message's timestamp.
 */
public class ReadMentionDatabase {

    public static final String TABLE_NAME = "read_mention";
    private static final String ID = "_id";
    private static final String TIMESTAMP = "timestamp";
    private static final String BODY = "body";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TIMESTAMP + " INTEGER NOT NULL, "
            + BODY + " TEXT NOT NULL)";

    private final SQLiteOpenHelper databaseHelper;
    private final Gson gson = new Gson();

    public ReadMentionDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /** Every queued mention, oldest first. */
    public ArrayList<ReadMetion> getAll() {
        ArrayList<ReadMetion> mentions = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase()
                .query(TABLE_NAME, new String[] {BODY}, null, null, null, null, ID)) {
            while (cursor.moveToNext()) {
                mentions.add(gson.fromJson(cursor.getString(0), ReadMetion.class));
            }
        }
        return mentions;
    }

    /**
     * Every row with this timestamp is removed, so duplicate entries for one message go together.
     */
    public void delete(long timestamp) {
        databaseHelper.getWritableDatabase()
                .delete(TABLE_NAME, TIMESTAMP + " = ?", new String[] {String.valueOf(timestamp)});
    }
}
