package com.beltadex.ant.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Whose online status this account may see: a user may hide it from everyone, or show it only to
 * some. A user with no row here shows it.
 */
public class OnlineStatusDatabase {

    public static final String TABLE_NAME = "online_status";
    private static final String ADDRESS = "address";
    /** 1: the user hides its online status. */
    private static final String HIDDEN = "hidden";
    /** 0: the user does not show its online status to this account. */
    private static final String VISIBLE = "visible";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ADDRESS + " TEXT UNIQUE, " + HIDDEN + " INTEGER DEFAULT 0, " + VISIBLE + " INTEGER DEFAULT 1)";

    private final SQLiteOpenHelper databaseHelper;

    public OnlineStatusDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public boolean isHidden(String address) {
        return read(address, HIDDEN, 0) == 1;
    }

    public boolean isVisible(String address) {
        return read(address, VISIBLE, 1) == 1;
    }

    private int read(String address, String column, int absent) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {column},
                ADDRESS + " = ?", new String[] {address}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : absent;
        }
    }
}
