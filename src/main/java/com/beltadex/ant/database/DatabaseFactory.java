package com.beltadex.ant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.common.core.database.GroupDatabase;

/**
 * Hands out the app's databases, all over one SQLite file opened once per process.
 */
public class DatabaseFactory {

    private static DatabaseFactory instance;

    private final DatabaseHelper databaseHelper;
    private final GroupDatabase groupDatabase;
    private final ThreadDatabase threadDatabase;
    private final ReadMentionDatabase readMentionDatabase;
    private final DeleteCacheMessageDatabase deleteCacheMessageDatabase;
    private final IdentityDatabase identityDatabase;
    private final RecipientDatabase recipientDatabase;

    private static synchronized DatabaseFactory getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseFactory(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseFactory(Context context) {
        this.databaseHelper = new DatabaseHelper(context);
        this.groupDatabase = new GroupDatabase(databaseHelper);
        this.threadDatabase = new ThreadDatabase(databaseHelper);
        this.readMentionDatabase = new ReadMentionDatabase(databaseHelper);
        this.deleteCacheMessageDatabase = new DeleteCacheMessageDatabase(databaseHelper);
        this.identityDatabase = new IdentityDatabase(databaseHelper);
        this.recipientDatabase = new RecipientDatabase(databaseHelper);
    }

    public static GroupDatabase getGroupDatabase(Context context) {
        return getInstance(context).groupDatabase;
    }

    public static ThreadDatabase getThreadDatabase(Context context) {
        return getInstance(context).threadDatabase;
    }

    public static ReadMentionDatabase getReadMentionDatabase(Context context) {
        return getInstance(context).readMentionDatabase;
    }

    public static DeleteCacheMessageDatabase getDeleteCacheMessageDatabase(Context context) {
        return getInstance(context).deleteCacheMessageDatabase;
    }

    public static IdentityDatabase getIdentityDatabase(Context context) {
        return getInstance(context).identityDatabase;
    }

    public static RecipientDatabase getRecipientDatabase(Context context) {
        return getInstance(context).recipientDatabase;
    }

    /** Deletes every row of every table, as when a previous account's data is cleared. */
    public static void resetDatabase(Context context) {
        SQLiteDatabase db = getInstance(context).databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : DatabaseHelper.TABLES) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
