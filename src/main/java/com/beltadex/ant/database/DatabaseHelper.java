package com.beltadex.ant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.common.core.database.GroupDatabase;
import app.main.core.database.GroupMemberDatabase;

/**
 * The app's SQLite database file and its tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ant.db";
    private static final int DATABASE_VERSION = 5;

    /** Every table, so that resetDatabase can empty them all. */
    static final String[] TABLES = {
            GroupDatabase.TABLE_NAME, ThreadDatabase.TABLE_NAME,
            ReadMentionDatabase.TABLE_NAME, DeleteCacheMessageDatabase.TABLE_NAME,
            IdentityDatabase.TABLE_NAME, RecipientDatabase.TABLE_NAME,
            MessagingDatabase.TABLE_NAME, AttachmentDatabase.TABLE_NAME, GroupMemberDatabase.TABLE_NAME,
            OnlineStatusDatabase.TABLE_NAME, PushDatabase.TABLE_NAME, ShortcutStatusDatabase.TABLE_NAME,
            CustomStatusDatabase.TABLE_NAME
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
        createMessageTables(db);
        addNotificationColumns(db);
        db.execSQL(OnlineStatusDatabase.CREATE_TABLE);
        addPushTables(db);
    }

    /** The tables of version 2: messages, their attachments, group members (and the wider thread table). */
    private static void createMessageTables(SQLiteDatabase db) {
        db.execSQL(MessagingDatabase.CREATE_TABLE);
        for (String index : MessagingDatabase.CREATE_INDEXES) {
            db.execSQL(index);
        }
        db.execSQL(AttachmentDatabase.CREATE_TABLE);
        db.execSQL(GroupMemberDatabase.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Version 1 kept only unread counts per thread, with no messages behind them.
            db.execSQL("DROP TABLE IF EXISTS " + ThreadDatabase.TABLE_NAME);
            db.execSQL(ThreadDatabase.CREATE_TABLE);
            for (String alter : GroupDatabase.ADD_TITLE_AND_ROLES) {
                db.execSQL(alter);
            }
            createMessageTables(db);
        }
        if (oldVersion < 3) {
            addNotificationColumns(db);
        }
        if (oldVersion < 4) {
            for (String alter : GroupDatabase.ADD_SETTINGS) {
                db.execSQL(alter);
            }
            db.execSQL(OnlineStatusDatabase.CREATE_TABLE);
        }
        if (oldVersion < 5) {
            addPushTables(db);
        }
    }

    /** The columns of version 3: per-chat ringtones, vibration and channel, mobile, hidden status; a group's type. */
    private static void addNotificationColumns(SQLiteDatabase db) {
        for (String alter : RecipientDatabase.ADD_NOTIFICATION_COLUMNS) {
            db.execSQL(alter);
        }
        db.execSQL(GroupDatabase.ADD_TYPE);
    }

    /** Version 5: what the server's pushes tell about a user, the envelopes waiting to be decrypted, the shortcut statuses. */
    private static void addPushTables(SQLiteDatabase db) {
        for (String alter : RecipientDatabase.ADD_PUSH_COLUMNS) {
            db.execSQL(alter);
        }
        db.execSQL(PushDatabase.CREATE_TABLE);
        db.execSQL(ShortcutStatusDatabase.CREATE_TABLE);
    }
}
