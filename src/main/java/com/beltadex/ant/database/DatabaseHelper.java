package com.beltadex.ant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.common.core.database.GroupDatabase;

/**
 * The app's SQLite database file and its tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ant.db";
    private static final int DATABASE_VERSION = 1;

    /** Every table, so that resetDatabase can empty them all. */
    static final String[] TABLES = {
            GroupDatabase.TABLE_NAME, ThreadDatabase.TABLE_NAME,
            ReadMentionDatabase.TABLE_NAME, DeleteCacheMessageDatabase.TABLE_NAME,
            IdentityDatabase.TABLE_NAME, RecipientDatabase.TABLE_NAME
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(GroupDatabase.CREATE_TABLE);
        db.execSQL(ThreadDatabase.CREATE_TABLE);
        db.execSQL(ReadMentionDatabase.CREATE_TABLE);
        db.execSQL(DeleteCacheMessageDatabase.CREATE_TABLE);
        db.execSQL(IdentityDatabase.CREATE_TABLE);
        db.execSQL(RecipientDatabase.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
