package com.beltadex.ant.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.ant.recipients.Recipient;

/**
 * What the app knows about each recipient (a user or a group), one row per address.
 */
public class RecipientDatabase {

    public static final String TABLE_NAME = "recipient";
    private static final String ID = "_id";
    private static final String ADDRESS = "recipient_ids";
    private static final String PROFILE_NAME = "signal_profile_name";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ADDRESS + " TEXT UNIQUE NOT NULL, "
            + PROFILE_NAME + " TEXT)";

    private final SQLiteOpenHelper databaseHelper;

    public RecipientDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /** Stores the name the recipient gave its profile, and shows it on the recipient at once. */
    public void setProfileName(Recipient recipient, String profileName) {
        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, profileName);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setProfileName(profileName);
    }

    private void updateOrInsert(Address address, ContentValues values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int updated = db.update(TABLE_NAME, values, ADDRESS + " = ?", new String[] {address.serialize()});
            if (updated < 1) {
                values.put(ADDRESS, address.serialize());
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static class VibrateState {
    }
}
