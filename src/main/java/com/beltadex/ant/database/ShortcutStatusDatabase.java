/*
 * Stores a list of custom statuses as JSON text, one row per status, in a single table. deleteAll
 * empties the table, and insertAll adds the given list in one transaction, so calling deleteAll
 * and then insertAll replaces the stored list.
 */
package com.beltadex.ant.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import org.whispersystems.signalservice.internal.push.CustomStatus;

import java.util.List;

/**
 * The account's shortcut statuses (the custom statuses it keeps to pick from), as the server last
 * listed them.
 */
public class ShortcutStatusDatabase {

    public static final String TABLE_NAME = "shortcut_status";
    private static final String ID = "_id";
    private static final String BODY = "body";

    /**
     * AUTOINCREMENT ids grow with each insert, so ordering by _id returns the statuses in the
     * order insertAll stored them.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + BODY + " TEXT NOT NULL)";

    private final SQLiteOpenHelper databaseHelper;
    private final Gson gson = new Gson();

    public ShortcutStatusDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public void deleteAll() {
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    /** Stores the statuses in their order. */
    public void insertAll(List<CustomStatus> statuses) {
        // A null list writes nothing, and an empty list commits an empty transaction.
        if (statuses == null) return;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (CustomStatus status : statuses) {
                ContentValues values = new ContentValues();
                values.put(BODY, gson.toJson(status));
                db.insert(TABLE_NAME, null, values);
            }
            // Without this mark, endTransaction rolls back every insert; if toJson throws on the
            // third status, none of the statuses are kept.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
