/*
 * Builds each database object once over a single DatabaseHelper and its SQLite file, and hands the
 * objects out through static getters that take any Context. The first getter call creates the
 * factory with the application context. Most objects are made in the constructor, while the custom
 * status, push and shortcut status databases are made on first request. The media and online
 * status databases and the contact name resolver are built anew on each call. resetDatabase
 * empties every table that DatabaseHelper lists, in one transaction, and then clears the recipient
 * cache.
 */
package com.beltadex.ant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.beltadex.ant.recipients.Recipient;

import app.common.core.database.GroupDatabase;
import app.core.lib.storage.AttachmentManager;
import app.database.ContactNameResolver;
import app.main.core.database.GroupMemberDatabase;
import core.shared.app.database.MmsDatabase;
import lib.im.app.database.CallRecordDao;

/**
 * Hands out the app's databases, all over one SQLite file opened once per process.
 */
public class DatabaseFactory {

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static DatabaseFactory instance;

    private final DatabaseHelper databaseHelper;
    private final GroupDatabase groupDatabase;
    private final ThreadDatabase threadDatabase;
    private final ReadMentionDatabase readMentionDatabase;
    private final DeleteCacheMessageDatabase deleteCacheMessageDatabase;
    private final IdentityDatabase identityDatabase;
    private final RecipientDatabase recipientDatabase;
    private final CallRecordDao smsDatabase;
    private final MmsDatabase mmsDatabase;
    private final MmsSmsDatabase mmsSmsDatabase;
    private final AttachmentDatabase attachmentDatabase;
    private final GroupMemberDatabase groupMemberDatabase;

    /**
     * Synchronized so that threads racing on the first call still share one factory. The
     * application context is kept rather than the caller's, so an activity passed in is not held
     * by the factory.
     */
    private static synchronized DatabaseFactory getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseFactory(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Every database here shares the one helper, so they all read and write the same SQLite file.
     */
    private DatabaseFactory(Context context) {
        this.databaseHelper = new DatabaseHelper(context);
        this.groupDatabase = new GroupDatabase(databaseHelper);
        this.threadDatabase = new ThreadDatabase(context, databaseHelper);
        this.readMentionDatabase = new ReadMentionDatabase(databaseHelper);
        this.deleteCacheMessageDatabase = new DeleteCacheMessageDatabase(databaseHelper);
        this.identityDatabase = new IdentityDatabase(databaseHelper);
        this.recipientDatabase = new RecipientDatabase(databaseHelper);
        this.smsDatabase = new CallRecordDao(context, databaseHelper);
        this.mmsDatabase = new MmsDatabase(context, databaseHelper);
        this.mmsSmsDatabase = new MmsSmsDatabase(context, databaseHelper);
        this.attachmentDatabase = new AttachmentDatabase(context, databaseHelper);
        this.groupMemberDatabase = new GroupMemberDatabase(databaseHelper);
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

    /** The text messages (and call records) of the message table. */
    public static SmsDatabase getSmsDatabase(Context context) {
        // Returns the same instance that getCallRecordDao returns.
        return getInstance(context).smsDatabase;
    }

    /** The same text-message table, for reading and removing call records. */
    public static CallRecordDao getCallRecordDao(Context context) {
        return getInstance(context).smsDatabase;
    }

    public static MmsDatabase getMmsDatabase(Context context) {
        return getInstance(context).mmsDatabase;
    }

    /** Text and media messages together, in conversation order. */
    public static MmsSmsDatabase getMmsSmsDatabase(Context context) {
        return getInstance(context).mmsSmsDatabase;
    }

    public static AttachmentDatabase getAttachmentDatabase(Context context) {
        return getInstance(context).attachmentDatabase;
    }

    /**
     * Builds a new resolver on every call from the application context.
     */
    public static ContactNameResolver getContactNameResolver(Context context) {
        return new ContactNameResolver(context.getApplicationContext());
    }

    public static GroupMemberDatabase getGroupMemberDatabase(Context context) {
        return getInstance(context).groupMemberDatabase;
    }

    /** Deletes every row of every table, as when a previous account's data is cleared. */
    public static void resetDatabase(Context context) {
        getCustomStatusDatabase(context); // its table is made on first use
        SQLiteDatabase db = getInstance(context).databaseHelper.getWritableDatabase();
        // All deletes share one transaction. If any delete throws, endTransaction runs without the
        // success mark and every table keeps its rows.
        db.beginTransaction();
        try {
            for (String table : DatabaseHelper.TABLES) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only when every delete succeeded; a failing delete throws past this line.
        Recipient.clearCache();
    }

    /**
     * Builds a new MediaDatabase on every call over the shared helper.
     */
    public static MediaDatabase getMediaDatabase(Context context) {
        return new MediaDatabase(context.getApplicationContext(), getInstance(context).databaseHelper);
    }

    /** The messages (chat items) of every kind. */
    public static MmsSmsDatabase getChatItemDatabase(Context context) {
        // Returns the same object as getMmsSmsDatabase.
        return getMmsSmsDatabase(context);
    }

    /** The attachment table, as the screens that change attachments see it. */
    public static AttachmentManager getAttachmentManager(Context context) {
        // Returns the attachment database itself, seen through its AttachmentManager interface.
        return getAttachmentDatabase(context);
    }

    private CustomStatusDatabase customStatusDatabase;

    /**
     * Created on first request under the class lock. Its constructor runs CREATE TABLE IF NOT
     * EXISTS, which is why resetDatabase calls this before emptying the tables.
     */
    public static synchronized CustomStatusDatabase getCustomStatusDatabase(Context context) {
        DatabaseFactory factory = getInstance(context);
        if (factory.customStatusDatabase == null) {
            factory.customStatusDatabase = new CustomStatusDatabase(factory.databaseHelper);
        }
        return factory.customStatusDatabase;
    }

    /**
     * Builds a new object on every call, unlike the cached databases.
     */
    public static OnlineStatusDatabase getOnlineStatusDatabase(Context context) {
        return new OnlineStatusDatabase(getInstance(context).databaseHelper);
    }

    // ---- Envelopes waiting to be decrypted, shortcut states

    private PushDatabase pushDatabase;
    private ShortcutStatusDatabase shortcutStatusDatabase;

    /** The envelopes taken from the server and not yet decrypted. */
    public static synchronized PushDatabase getPushDatabase(Context context) {
        DatabaseFactory factory = getInstance(context);
        if (factory.pushDatabase == null) factory.pushDatabase = new PushDatabase(factory.databaseHelper);
        return factory.pushDatabase;
    }

    public static synchronized ShortcutStatusDatabase getShortcutStatusDatabase(Context context) {
        DatabaseFactory factory = getInstance(context);
        if (factory.shortcutStatusDatabase == null) factory.shortcutStatusDatabase = new ShortcutStatusDatabase(factory.databaseHelper);
        return factory.shortcutStatusDatabase;
    }
}
