package com.beltadex.ant.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import org.whispersystems.libsignal.IdentityKey;

/**
 * The identity key known for each address, with how far it is trusted. A row is named by its
 * address; saving again replaces it.
 */
public class IdentityDatabase {

    public static final String TABLE_NAME = "identities";
    private static final String ID = "_id";
    private static final String ADDRESS = "address";
    private static final String IDENTITY_KEY = "key";
    private static final String FIRST_USE = "first_use";
    private static final String TIMESTAMP = "timestamp";
    private static final String VERIFIED = "verified";
    private static final String NONBLOCKING_APPROVAL = "nonblocking_approval";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ADDRESS + " TEXT UNIQUE NOT NULL, "
            + IDENTITY_KEY + " TEXT NOT NULL, "
            + FIRST_USE + " INTEGER NOT NULL DEFAULT 0, "
            + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0, "
            + VERIFIED + " INTEGER NOT NULL DEFAULT 0, "
            + NONBLOCKING_APPROVAL + " INTEGER NOT NULL DEFAULT 0)";

    private final SQLiteOpenHelper databaseHelper;

    public IdentityDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /** Stores the address's identity key (Base64 of its serialized form), replacing any earlier one. */
    public void saveIdentity(Address address, IdentityKey identityKey, VerifiedStatus verifiedStatus,
                             boolean firstUse, long timestamp, boolean nonBlockingApproval) {
        ContentValues values = new ContentValues();
        values.put(ADDRESS, address.serialize());
        values.put(IDENTITY_KEY, Base64.encodeToString(identityKey.serialize(), Base64.NO_WRAP));
        values.put(FIRST_USE, firstUse ? 1 : 0);
        values.put(TIMESTAMP, timestamp);
        values.put(VERIFIED, verifiedStatus.state);
        values.put(NONBLOCKING_APPROVAL, nonBlockingApproval ? 1 : 0);
        databaseHelper.getWritableDatabase()
                .insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static class IdentityRecord {
    }

    /** How far an identity key is trusted; the number is what the verified column holds. */
    public enum VerifiedStatus {
        VERIFIED(1);

        private final int state;

        VerifiedStatus(int state) {
            this.state = state;
        }
    }
}
