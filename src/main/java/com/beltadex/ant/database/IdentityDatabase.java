/*
 * Stores one identity key per address as Base64 text of the key's serialized bytes, along with its
 * verified state, first-use flag, timestamp and non-blocking approval flag. saveIdentity replaces
 * any row for the address, setVerified changes the state only while the stored key still matches,
 * and getIdentity turns a row back into an IdentityRecord. getIdentities does the same for each
 * recipient in a list. Writes that change a row post an UpdateEvent on the default EventBus.
 */
package com.beltadex.ant.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.beltadex.ant.recipients.Recipient;

import org.greenrobot.eventbus.EventBus;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.util.guava.Optional;

import java.util.ArrayList;
import java.util.List;

import ant.app.core.database.identity.IdentityRecordList;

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

    /**
     * The UNIQUE address column is what makes saveIdentity replace: a second row for the same
     * address conflicts, and the old row is dropped.
     */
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
        // The event is posted on every save, even when the same key is saved again.
        EventBus.getDefault().post(new UpdateEvent());
    }

    /** Sets how far the address's identity key is trusted, while that key is still the one stored. */
    public void setVerified(Address address, IdentityKey identityKey, VerifiedStatus verifiedStatus) {
        ContentValues values = new ContentValues();
        values.put(VERIFIED, verifiedStatus.state);
        // Matching on the key as well as the address means that if the key was replaced since the
        // caller read it, no row matches, nothing changes and no event is posted.
        int updated = databaseHelper.getWritableDatabase().update(TABLE_NAME, values, ADDRESS + " = ? AND " + IDENTITY_KEY + " = ?",
                new String[] {address.serialize(), Base64.encodeToString(identityKey.serialize(), Base64.NO_WRAP)});
        if (updated > 0) {
            EventBus.getDefault().post(new UpdateEvent());
        }
    }

    /** The identity key stored for the address, if any. */
    public Optional<IdentityRecord> getIdentity(Address address) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, ADDRESS + " = ?",
                new String[] {address.serialize()}, null, null, null)) {
            if (cursor.moveToFirst()) {
                // The column holds the NO_WRAP Base64 text written by saveIdentity, and the key is
                // parsed from offset 0 of the decoded bytes.
                byte[] key = Base64.decode(cursor.getString(cursor.getColumnIndexOrThrow(IDENTITY_KEY)), Base64.NO_WRAP);
                return Optional.of(new IdentityRecord(address, new IdentityKey(key, 0),
                        VerifiedStatus.forState(cursor.getInt(cursor.getColumnIndexOrThrow(VERIFIED))),
                        cursor.getInt(cursor.getColumnIndexOrThrow(FIRST_USE)) == 1,
                        cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(NONBLOCKING_APPROVAL)) == 1));
            }
        } catch (InvalidKeyException e) {
            // Stored keys were written by IdentityKey.serialize, so a key that fails to parse is
            // treated as an impossible state rather than a checked error.
            throw new AssertionError(e);
        }
        // Reached when no row has the address.
        return Optional.absent();
    }

    /** The stored identity keys of the recipients (those that have one). */
    public IdentityRecordList getIdentities(List<Recipient> recipients) {
        // Runs one query per recipient. Recipients with no stored key are left out, and the rest
        // keep the input order.
        List<IdentityRecord> records = new ArrayList<>();
        for (Recipient recipient : recipients) {
            Optional<IdentityRecord> record = getIdentity(recipient.getAddress());
            if (record.isPresent()) {
                records.add(record.get());
            }
        }
        return new IdentityRecordList(records);
    }

    /** An identity key and how far it is trusted. */
    public static class IdentityRecord {

        private final Address address;
        private final IdentityKey identityKey;
        private final VerifiedStatus verifiedStatus;
        private final boolean firstUse;
        private final long timestamp;
        private final boolean nonblockingApproval;

        public IdentityRecord(Address address, IdentityKey identityKey, VerifiedStatus verifiedStatus,
                              boolean firstUse, long timestamp, boolean nonblockingApproval) {
            this.address = address;
            this.identityKey = identityKey;
            this.verifiedStatus = verifiedStatus;
            this.firstUse = firstUse;
            this.timestamp = timestamp;
            this.nonblockingApproval = nonblockingApproval;
        }

        public Address getAddress() {
            return address;
        }

        public IdentityKey getIdentityKey() {
            return identityKey;
        }

        public VerifiedStatus getVerifiedStatus() {
            return verifiedStatus;
        }
    }

    /** Posted when a stored identity key changes. */
    public static class UpdateEvent {
    }

    /** How far an identity key is trusted; the number is what the verified column holds. */
    public enum VerifiedStatus {
        /**
         * These numbers are what the verified column stores, so changing them would misread
         * existing rows.
         */
        DEFAULT(0), VERIFIED(1), UNVERIFIED(2);

        private final int state;

        VerifiedStatus(int state) {
            this.state = state;
        }

        /**
         * Maps a stored number back to its status, and a number with no match gives DEFAULT.
         * Example: 1 gives VERIFIED, while 5 gives DEFAULT.
         */
        public static VerifiedStatus forState(int state) {
            for (VerifiedStatus status : values()) {
                if (status.state == state) return status;
            }
            return DEFAULT;
        }
    }
}
