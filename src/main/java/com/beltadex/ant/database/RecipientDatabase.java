package com.beltadex.ant.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app knows about each recipient (a user or a group), one row per address.
 */
public class RecipientDatabase {

    public static final String TABLE_NAME = "recipient";
    private static final String ID = "_id";
    private static final String ADDRESS = "recipient_ids";
    private static final String PROFILE_NAME = "signal_profile_name";
    private static final String REMARKS = "remarks";
    private static final String USER_NAME = "user_name";
    private static final String PROFILE_AVATAR = "signal_profile_avatar";
    private static final String BKG_COLOR = "bkg_color";
    private static final String MUTE_UNTIL = "mute_until";
    private static final String MUTE_STATE = "mute_state";
    private static final String BLOCKED = "blocked";
    private static final String EXPIRE_MESSAGES = "expire_messages";
    private static final String READ_AND_BURN = "read_and_burn";
    private static final String FORBID_ADD_FRIEND = "forbid_add_friend";
    /** 1 for a friend of the account; 2 once the friend removed the account one way. */
    private static final String FRIEND = "friend";
    /** 1 while a friend request from the user waits. */
    private static final String FRIEND_REQUEST = "friend_request";
    private static final String FRIEND_REQUEST_MSG = "friend_request_msg";
    /** 1 once something was forwarded (shared) to the recipient. */
    private static final String SHARED = "shared";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ADDRESS + " TEXT UNIQUE NOT NULL, "
            + PROFILE_NAME + " TEXT, "
            + REMARKS + " TEXT, "
            + USER_NAME + " TEXT, "
            + PROFILE_AVATAR + " TEXT, "
            + BKG_COLOR + " TEXT, "
            + MUTE_UNTIL + " INTEGER NOT NULL DEFAULT 0, "
            + MUTE_STATE + " INTEGER NOT NULL DEFAULT 0, "
            + BLOCKED + " INTEGER NOT NULL DEFAULT 0, "
            + EXPIRE_MESSAGES + " INTEGER NOT NULL DEFAULT 0, "
            + READ_AND_BURN + " INTEGER NOT NULL DEFAULT 0, "
            + FORBID_ADD_FRIEND + " INTEGER NOT NULL DEFAULT 0, "
            + FRIEND + " INTEGER NOT NULL DEFAULT 0, "
            + FRIEND_REQUEST + " INTEGER NOT NULL DEFAULT 0, "
            + FRIEND_REQUEST_MSG + " TEXT, "
            + SHARED + " INTEGER NOT NULL DEFAULT 0)";

    private final SQLiteOpenHelper databaseHelper;

    public RecipientDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /** What is stored for the address; null when nothing is. */
    public RecipientSettings getRecipientSettings(Address address) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, ADDRESS + " = ?",
                new String[] {address.serialize()}, null, null, null)) {
            if (!cursor.moveToFirst()) return null;
            RecipientSettings settings = new RecipientSettings();
            settings.profileName      = cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_NAME));
            settings.remarks          = cursor.getString(cursor.getColumnIndexOrThrow(REMARKS));
            settings.userName         = cursor.getString(cursor.getColumnIndexOrThrow(USER_NAME));
            settings.profileAvatar    = cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_AVATAR));
            settings.bkgColor         = cursor.getString(cursor.getColumnIndexOrThrow(BKG_COLOR));
            settings.muteUntil        = cursor.getLong(cursor.getColumnIndexOrThrow(MUTE_UNTIL));
            settings.muteState        = cursor.getInt(cursor.getColumnIndexOrThrow(MUTE_STATE));
            settings.blocked          = cursor.getInt(cursor.getColumnIndexOrThrow(BLOCKED)) == 1;
            settings.expireMessages   = cursor.getInt(cursor.getColumnIndexOrThrow(EXPIRE_MESSAGES));
            settings.forbidAddFriend  = cursor.getInt(cursor.getColumnIndexOrThrow(FORBID_ADD_FRIEND)) == 1;
            settings.friendRequestMsg = cursor.getString(cursor.getColumnIndexOrThrow(FRIEND_REQUEST_MSG));
            return settings;
        }
    }

    /** Stores the name the recipient gave its profile, and shows it on the recipient at once. */
    public void setProfileName(Recipient recipient, String profileName) {
        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, profileName);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setProfileName(profileName);
    }

    /** Stores the id of the recipient's profile avatar on the server (null: none). */
    public void setProfileAvatar(Recipient recipient, String avatar) {
        ContentValues values = new ContentValues();
        values.put(PROFILE_AVATAR, avatar);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setProfileAvatar(avatar);
    }

    /**
     * Stores a friend's profile as the friend list gives it (profile key, name, avatar id, friend
     * state, user name, remark, mobile, auto-reply, placeholder colour, ringtones and vibration).
     * The ringtone and vibration settings are the defaults the caller passes and are not kept.
     */
    public void setFriendProfile(Recipient recipient, byte[] profileKey, String name, String avatar, int friend,
                                 String userName, String remarks, String mobile, String messageReply, String bkgColor,
                                 String messageRingtone, VibrateState messageVibrate,
                                 String callRingtone, VibrateState callVibrate)
    {
        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, name);
        values.put(PROFILE_AVATAR, avatar);
        values.put(FRIEND, friend);
        values.put(USER_NAME, userName);
        values.put(REMARKS, remarks);
        values.put(BKG_COLOR, bkgColor);
        if (friend == 1) {
            values.put(FRIEND_REQUEST, 0);
        }
        updateOrInsert(recipient.getAddress(), values);
        recipient.setProfileName(name);
        recipient.setUserName(userName);
        recipient.setRemarks(remarks);
        recipient.setBkgColor(bkgColor);
        if (avatar == null ? recipient.getProfileAvatar() != null : !avatar.equals(recipient.getProfileAvatar())) {
            recipient.setProfileAvatar(avatar);
        }
    }

    /** Whether the user with this number is on the account's friend list. */
    public boolean isFriend(String number) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {FRIEND},
                ADDRESS + " = ? AND " + FRIEND + " = 1", new String[] {number}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** Stores whether the account blocked the recipient, and shows it on the recipient at once. */
    public void setBlocked(Recipient recipient, boolean blocked) {
        ContentValues values = new ContentValues();
        values.put(BLOCKED, blocked ? 1 : 0);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setBlocked(blocked);
    }

    /** The account's friends. */
    public List<Recipient> getFriends() {
        List<Recipient> friends = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ADDRESS},
                FRIEND + " = 1", null, null, null, ID + " ASC")) {
            while (cursor.moveToNext()) {
                friends.add(Recipient.from(ApplicationContext.getInstance(), Address.fromSerialized(cursor.getString(0)), false));
            }
        }
        return friends;
    }

    /** Records that the user asked to become a friend. */
    public void setFriendRequest(Recipient recipient) {
        ContentValues values = new ContentValues();
        values.put(FRIEND_REQUEST, 1);
        updateOrInsert(recipient.getAddress(), values);
    }

    /** Mutes the conversation until muteUntil (ms; -1 for good, 0 to unmute), with its do-not-disturb state (1 on). */
    public void setMute(Recipient recipient, long muteUntil, long state) {
        ContentValues values = new ContentValues();
        values.put(MUTE_UNTIL, muteUntil);
        values.put(MUTE_STATE, state);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setMuted(muteUntil, (int) state);
    }

    /** Whether messages in the conversation are deleted once read (1) or not (0). */
    public void setReadAndBurn(Recipient recipient, int readAndBurn) {
        ContentValues values = new ContentValues();
        values.put(READ_AND_BURN, readAndBurn);
        updateOrInsert(recipient.getAddress(), values);
    }

    /** Records that something was forwarded to the recipient. */
    public void setShared(Recipient recipient, boolean shared) {
        ContentValues values = new ContentValues();
        values.put(SHARED, shared ? 1 : 0);
        updateOrInsert(recipient.getAddress(), values);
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

    /** Whether this account blocked the user with this number. */
    public boolean isBlocked(String number) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {BLOCKED},
                ADDRESS + " = ? AND " + BLOCKED + " = 1", new String[] {number}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** Whether the user removed this account from their friends while this side still lists them (friend state 2). */
    public boolean isOneWayDeleted(String number) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {FRIEND},
                ADDRESS + " = ? AND " + FRIEND + " = 2", new String[] {number}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** A recipient's stored details as Recipient reads them. */
    public static class RecipientSettings {
        public String  profileName;
        public String  remarks;
        public String  userName;
        public String  profileAvatar;
        public String  bkgColor;
        public long    muteUntil;
        public int     muteState;
        public boolean blocked;
        public int     expireMessages;
        public boolean forbidAddFriend;
        public String  friendRequestMsg;
    }

    /** Whether the phone vibrates for a recipient's messages or calls. */
    public enum VibrateState {
        DEFAULT(0), ENABLED(1), DISABLED(2);

        private final int id;

        VibrateState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static VibrateState fromId(int id) {
            return values()[id];
        }
    }

    /** Stores a user's profile as a list from the server gives it (name, avatar id, remark). */
    public void updateProfile(Recipient recipient, byte[] profileKey, String name, String avatar, String remarks) {
        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, name);
        values.put(PROFILE_AVATAR, avatar);
        values.put(REMARKS, remarks);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setProfileName(name);
        recipient.setRemarks(remarks);
        if (avatar == null ? recipient.getProfileAvatar() != null : !avatar.equals(recipient.getProfileAvatar())) {
            recipient.setProfileAvatar(avatar);
        }
    }
}
