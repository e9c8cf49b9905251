/*
 * Stores the user's saved custom statuses, one row per status id, with the whole status serialized
 * to JSON by Gson. insert replaces any row with the same id, update rewrites an existing row, and
 * delete removes one row by id.
 */
package com.beltadex.ant.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import org.whispersystems.signalservice.internal.push.CustomStatus;

/**
 * The quick custom statuses the user saved, one row each: the server's id and the status as JSON.
 */
public class CustomStatusDatabase {

    public static final String TABLE_NAME = "custom_status";
    private static final String STATUS_ID = "status_id";
    private static final String BODY = "body";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + STATUS_ID + " INTEGER PRIMARY KEY, "
            + BODY + " TEXT NOT NULL)";

    private final SQLiteOpenHelper databaseHelper;
    private final Gson gson = new Gson();

    public CustomStatusDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
        // The table is created here with IF NOT EXISTS rather than by the database helper, so
        // building this object is what makes sure the table exists.
        databaseHelper.getWritableDatabase().execSQL(CREATE_TABLE);
    }

    public void insertCustomStatus(CustomStatus status) {
        databaseHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values(status),
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Changes nothing when no row has the status's id.
     */
    public void updateCustomStatus(CustomStatus status) {
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values(status), STATUS_ID + " = ?",
                new String[] {String.valueOf(status.getShortcutStatusId())});
    }

    public void deleteCustomStatus(int statusId) {
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, STATUS_ID + " = ?", new String[] {String.valueOf(statusId)});
    }

    /**
     * The id is stored both in its own column and inside the JSON body.
     */
    private ContentValues values(CustomStatus status) {
        ContentValues values = new ContentValues();
        values.put(STATUS_ID, status.getShortcutStatusId());
        values.put(BODY, gson.toJson(status));
        return values;
    }
}
