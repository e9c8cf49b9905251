/*
 * Keeps one row per stored job in a single table. store inserts the serialized text and returns
 * the row id, which the caller keeps for the job. remove deletes a row by that id. getAll reads
 * every row back in ascending id order, which is the order the rows were inserted.
 */
package com.app.core.jobmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The persistent jobs of one job manager, in a database named after it, until they finish.
 */
class JobStorage extends SQLiteOpenHelper {

    private static final int    DATABASE_VERSION = 1;
    private static final String TABLE_NAME       = "queue";
    private static final String ID               = "_id";
    private static final String ITEM             = "item";

    JobStorage(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite doesn't reuse the id of a deleted row, so an id that a job
        // still holds never points at a later job's row.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                   + ITEM + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a serialized job and returns its row id. */
    long store(String item) {
        ContentValues values = new ContentValues();
        values.put(ITEM, item);
        // insertOrThrow throws an SQLException, a RuntimeException, instead of returning -1, so a
        // caller never receives -1 as an id.
        return getWritableDatabase().insertOrThrow(TABLE_NAME, null, values);
    }

    void remove(long id) {
        // Deleting an id that has no row leaves the table unchanged.
        getWritableDatabase().delete(TABLE_NAME, ID + " = ?", new String[] {String.valueOf(id)});
    }

    /** Every stored job, row id → serialized job, oldest first. */
    Map<Long, String> getAll() {
        Map<Long, String> items = new LinkedHashMap<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[] {ID, ITEM},
                                                         null, null, null, null, ID + " ASC")) {
            while (cursor.moveToNext()) {
                // Column 0 is ID and column 1 is ITEM, in the order of the projection above.
                items.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return items;
    }
}
