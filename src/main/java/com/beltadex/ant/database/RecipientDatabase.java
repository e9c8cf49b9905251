package com.beltadex.ant.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.signalservice.internal.push.UserOnlineStatus;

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
    /** Whether the user is known to have an account (RegisteredState id). */
    private static final String REGISTERED = "registered";
    /** The user's profile key (Base64); null when not known. */
    private static final String PROFILE_KEY = "profile_key";
    /** The user's presence as last reported (UserOnlineStatus as JSON). */
    private static final String ONLINE_STATUS = "online_status";
    /** 1 while the user's friend request is new to the account (not seen yet). */
    private static final String NEW_FRIEND = "new_friend";

    /** The columns of version 5. */
    static final String[] ADD_PUSH_COLUMNS = {
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + REGISTERED + " INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PROFILE_KEY + " TEXT",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ONLINE_STATUS + " TEXT",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + NEW_FRIEND + " INTEGER NOT NULL DEFAULT 0"
    };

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
        values.put(MOBILE, mobile);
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

        public int getExpireMessages() {
            return expireMessages;
        }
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

    /** Whether a recipient's account is known to be in use. */
    public enum RegisteredState {
        UNKNOWN, REGISTERED, NOT_REGISTERED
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
    // ---- Friends: per-chat notifications, friend requests, remarks

    private static final String MESSAGE_RINGTONE     = "message_ringtone";
    private static final String MESSAGE_VIBRATE      = "message_vibrate";
    private static final String CALL_RINGTONE        = "call_ringtone";
    private static final String CALL_VIBRATE         = "call_vibrate";
    private static final String NOTIFICATION_CHANNEL = "notification_channel";
    private static final String MOBILE               = "mobile";
    private static final String STATUS_HIDDEN        = "status_hidden";

    /** The columns of version 3. */
    public static final String[] ADD_NOTIFICATION_COLUMNS = {
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MESSAGE_RINGTONE + " TEXT DEFAULT NULL",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MESSAGE_VIBRATE + " INTEGER DEFAULT NULL",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CALL_RINGTONE + " TEXT DEFAULT NULL",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CALL_VIBRATE + " INTEGER DEFAULT NULL",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + NOTIFICATION_CHANNEL + " TEXT DEFAULT NULL",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MOBILE + " TEXT DEFAULT NULL",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + STATUS_HIDDEN + " INTEGER NOT NULL DEFAULT 0"
    };

    /** A chat's own ringtones, vibration and notification channel (null where unset). */
    public static class NotificationSettings {
        public android.net.Uri          messageRingtone;
        public VibrateState messageVibrate;
        public android.net.Uri          callRingtone;
        public VibrateState callVibrate;
        public String       notificationChannel;
    }

    public NotificationSettings getNotificationSettings(Address address) {
        NotificationSettings settings = new NotificationSettings();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME,
                new String[] {MESSAGE_RINGTONE, MESSAGE_VIBRATE, CALL_RINGTONE, CALL_VIBRATE, NOTIFICATION_CHANNEL},
                ADDRESS + " = ?", new String[] {address.serialize()}, null, null, null)) {
            if (cursor.moveToFirst()) {
                settings.messageRingtone     = cursor.isNull(0) ? null : android.net.Uri.parse(cursor.getString(0));
                settings.messageVibrate      = cursor.isNull(1) ? null : VibrateState.fromId(cursor.getInt(1));
                settings.callRingtone        = cursor.isNull(2) ? null : android.net.Uri.parse(cursor.getString(2));
                settings.callVibrate         = cursor.isNull(3) ? null : VibrateState.fromId(cursor.getInt(3));
                settings.notificationChannel = cursor.getString(4);
            }
        }
        return settings;
    }

    /** The ringtone for the chat's messages; Uri.EMPTY turns it off. */
    public void setMessageRingtone(Recipient recipient, android.net.Uri ringtone) {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_RINGTONE, ringtone == null ? null : ringtone.toString());
        updateOrInsert(recipient.getAddress(), values);
        recipient.setMessageRingtone(ringtone);
    }

    public void setMessageVibrate(Recipient recipient, VibrateState vibrate) {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_VIBRATE, vibrate.getId());
        updateOrInsert(recipient.getAddress(), values);
        recipient.setMessageVibrate(vibrate);
    }

    /** The ringtone for the chat's calls; Uri.EMPTY turns it off. */
    public void setCallRingtone(Recipient recipient, android.net.Uri ringtone) {
        ContentValues values = new ContentValues();
        values.put(CALL_RINGTONE, ringtone == null ? null : ringtone.toString());
        updateOrInsert(recipient.getAddress(), values);
        recipient.setCallRingtone(ringtone);
    }

    public void setCallVibrate(Recipient recipient, VibrateState vibrate) {
        ContentValues values = new ContentValues();
        values.put(CALL_VIBRATE, vibrate.getId());
        updateOrInsert(recipient.getAddress(), values);
        recipient.setCallVibrate(vibrate);
    }

    /** The chat's own notification channel; null for the default one. */
    public void setNotificationChannel(Recipient recipient, String channel) {
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_CHANNEL, channel);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setNotificationChannel(channel);
    }

    /** Stores the remark the account gave the user, and shows it on the recipient at once. */
    public void setRemarks(Recipient recipient, String remarks) {
        ContentValues values = new ContentValues();
        values.put(REMARKS, remarks);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setRemarks(remarks);
    }

    /** The user's mobile number, or null. */
    public String getMobile(Address address) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {MOBILE},
                ADDRESS + " = ?", new String[] {address.serialize()}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Whether the user hides their online status from this account. */
    public boolean isStatusHidden(String number) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {STATUS_HIDDEN},
                ADDRESS + " = ? AND " + STATUS_HIDDEN + " = 1", new String[] {number}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** Whether the user asked to become a friend and waits for an answer. */
    public boolean isAddFriendRequest(Address address) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {FRIEND_REQUEST},
                ADDRESS + " = ? AND " + FRIEND_REQUEST + " = 1", new String[] {address.serialize()}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** The users whose friend requests wait for an answer, newest first. */
    public List<Recipient> getNewFriends() {
        List<Recipient> users = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ADDRESS},
                FRIEND_REQUEST + " = 1", null, null, null, NEW_FRIEND + " DESC, " + ID + " DESC")) {
            while (cursor.moveToNext()) {
                users.add(Recipient.from(ApplicationContext.getInstance(), Address.fromSerialized(cursor.getString(0)), false));
            }
        }
        return users;
    }

    /** Records the user's friend request as waiting for an answer. */
    public void addFriendRequest(Recipient recipient) {
        setAddFriendRequest(recipient, true);
    }

    /** Whether the user's friend request still waits for an answer. */
    public void setAddFriendRequest(Recipient recipient, boolean waiting) {
        ContentValues values = new ContentValues();
        values.put(FRIEND_REQUEST, waiting ? 1 : 0);
        updateOrInsert(recipient.getAddress(), values);
    }

    /** The message the user's friend request came with. */
    public void setVerifyMessage(Recipient recipient, String message) {
        ContentValues values = new ContentValues();
        values.put(FRIEND_REQUEST_MSG, message);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setFriendRequestMsg(message);
    }

    /** The friend state: 1 friend, 0 not (any more). */
    public void setFriend(Recipient recipient, int friend) {
        ContentValues values = new ContentValues();
        values.put(FRIEND, friend);
        updateOrInsert(recipient.getAddress(), values);
    }

    /** Stores the names group members go by, for those whose profile this account doesn't have. */
    public void saveGroupMembers(List<Recipient> recipients, List<org.whispersystems.signalservice.internal.push.GroupMember> members) {
        for (int i = 0; i < recipients.size() && i < members.size(); i++) {
            Recipient recipient = recipients.get(i);
            String name = members.get(i).getName();
            if (name != null && recipient.getProfileName() == null) {
                setProfileName(recipient, name);
            }
        }
    }


    // ---- What the server's pushes tell about a user

    public void setRegistered(Recipient recipient, RegisteredState state) {
        ContentValues values = new ContentValues();
        values.put(REGISTERED, state.ordinal());
        updateOrInsert(recipient.getAddress(), values);
    }

    /** The remark (the account's own name for the user). */
    public void setRemarkName(Recipient recipient, String remarkName) {
        ContentValues values = new ContentValues();
        values.put(REMARKS, remarkName);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setRemarks(remarkName);
    }

    /** How long (seconds) messages in the conversation last; 0: for good. */
    public void setExpireMessages(Recipient recipient, int expireMessages) {
        ContentValues values = new ContentValues();
        values.put(EXPIRE_MESSAGES, expireMessages);
        updateOrInsert(recipient.getAddress(), values);
        recipient.setExpireMessages(expireMessages);
    }

    /** 1 a friend, 0 not (any more), 2 a friend whose account was deleted. */
    public void setFriendStatus(Recipient recipient, int status) {
        ContentValues values = new ContentValues();
        values.put(FRIEND, status);
        if (status == 1) {
            values.put(FRIEND_REQUEST, 0);
        }
        updateOrInsert(recipient.getAddress(), values);
    }

    public void setProfileKey(Recipient recipient, byte[] profileKey) {
        ContentValues values = new ContentValues();
        values.put(PROFILE_KEY, profileKey == null ? null : android.util.Base64.encodeToString(profileKey, android.util.Base64.NO_WRAP));
        updateOrInsert(recipient.getAddress(), values);
    }

    /** Stores the user's presence as the server reported it. */
    public void saveOnlineStatus(Recipient recipient, UserOnlineStatus status) {
        ContentValues values = new ContentValues();
        values.put(ONLINE_STATUS, new com.google.gson.Gson().toJson(status));
        updateOrInsert(recipient.getAddress(), values);
        recipient.setOnlineStatus(status);
    }

    /** Stores the user's presence as this device saw it (a message from the user just came in). */
    public void setOnlineStatus(Recipient recipient, UserOnlineStatus status, boolean notify) {
        saveOnlineStatus(recipient, status);
    }

    /** The user's presence as last stored; null when none was. */
    public UserOnlineStatus getOnlineStatus(Address address) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ONLINE_STATUS},
                ADDRESS + " = ?", new String[] {address.serialize()}, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) return null;
            return new com.google.gson.Gson().fromJson(cursor.getString(0), UserOnlineStatus.class);
        }
    }

    /** Marks the user's friend request as new (the new-friend list shows it first). */
    public void markNewFriend(Recipient recipient) {
        ContentValues values = new ContentValues();
        values.put(NEW_FRIEND, 1);
        values.put(FRIEND_REQUEST, 1);
        updateOrInsert(recipient.getAddress(), values);
    }

    private int getInt(Address address, String column) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {column},
                ADDRESS + " = ?", new String[] {address.serialize()}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Whether the user's profile (name, avatar) is shared with the recipient; kept per recipient. */
    public void setProfileSharing(Recipient recipient, boolean enabled) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(com.beltadex.ant.ApplicationContext.getInstance()).edit()
                .putBoolean("pref_profile_sharing_" + recipient.getAddress().serialize(), enabled).apply();
    }
}
