package app.common.core.database;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.libsignal.util.guava.Optional;

import java.util.ArrayList;
import java.util.List;


/**
 * The groups this account belongs to: a group's id and its members.
 */
public class GroupDatabase {

    public static final String TABLE_NAME = "groups";
    private static final String ID = "_id";
    private static final String GROUP_ID = "group_id";
    /** Member numbers, comma-separated. */
    private static final String MEMBERS = "members";
    private static final String TITLE = "title";
    /** The number of the group's owner. */
    private static final String OWNER = "owner";
    /** The numbers of the group's managers, comma-separated. */
    private static final String MANAGERS = "managers";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + GROUP_ID + " TEXT UNIQUE, "
            + TITLE + " TEXT, "
            + OWNER + " TEXT, "
            + MANAGERS + " TEXT, "
            + MEMBERS + " TEXT, "
            + "banned INTEGER DEFAULT 0, "
            + "can_add_friend INTEGER DEFAULT 1, "
            + "privacy_mode INTEGER DEFAULT 0)";

    /** Adds the group name and roles to a groups table of database version 1. */
    public static final String[] ADD_TITLE_AND_ROLES = {
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TITLE + " TEXT",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + OWNER + " TEXT",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MANAGERS + " TEXT"};

    private final SQLiteOpenHelper databaseHelper;

    public GroupDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /** Deletes groups that have no id or no members. */
    public void deleteInvalidGroups() {
        databaseHelper.getWritableDatabase().delete(TABLE_NAME,
                GROUP_ID + " IS NULL OR " + GROUP_ID + " = '' OR "
                        + MEMBERS + " IS NULL OR " + MEMBERS + " = ''", null);
    }

    /** The group's members (without this account unless includeSelf); empty for a group not stored. */
    public List<Recipient> getGroupMembers(String groupId, boolean includeSelf) {
        Context         context = ApplicationContext.getInstance();
        String          self    = PreferenceUtil.getLocalNumber(context);
        List<Recipient> members = new ArrayList<>();
        String          prefix  = "__textsecure_group__!";
        String          bare    = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {MEMBERS},
                GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare}, null, null, null)) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                for (String member : cursor.getString(0).split(",")) {
                    String number = member.trim();
                    if (number.isEmpty() || (!includeSelf && number.equals(self))) continue;
                    members.add(Recipient.from(context, Address.fromSerialized(number), false));
                }
            }
        }
        return members;
    }

    /** The group (named by its id, with or without the group prefix), if this account has it. */
    public Optional<app.main.core.database.model.GroupRecord> getGroup(String groupId) {
        String prefix = "__textsecure_group__!";
        String bare = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {GROUP_ID, TITLE, MEMBERS, OWNER, MANAGERS, BANNED, CAN_ADD_FRIEND},
                GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return Optional.absent();
            }
            List<String> members = new ArrayList<>();
            if (cursor.getString(2) != null) {
                for (String member : cursor.getString(2).split(",")) {
                    if (!member.trim().isEmpty()) members.add(member.trim());
                }
            }
            List<String> managers = new ArrayList<>();
            if (cursor.getString(4) != null) {
                for (String manager : cursor.getString(4).split(",")) {
                    if (!manager.trim().isEmpty()) managers.add(manager.trim());
                }
            }
            return Optional.of(new app.main.core.database.model.GroupRecord(cursor.getString(0), cursor.getString(1), members,
                    cursor.getString(3), managers, cursor.getInt(5), cursor.getInt(6)));
        }
    }

    /** Whether the number owns the group (named by its id, with or without the group prefix). */
    public boolean isGroupOwner(String groupId, String number) {
        String[] roles = getRoles(groupId);
        return roles != null && number.equals(roles[0]);
    }

    /** Whether the number runs the group: its owner or one of its managers. */
    public boolean isGroupAdmin(String groupId, String number) {
        String[] roles = getRoles(groupId);
        if (roles == null) return false;
        if (number.equals(roles[0])) return true;
        if (roles[1] != null) {
            for (String manager : roles[1].split(",")) {
                if (manager.trim().equals(number)) return true;
            }
        }
        return false;
    }

    /** The owner and the managers (comma-separated) of the group; null for a group not stored. */
    private String[] getRoles(String groupId) {
        String prefix = "__textsecure_group__!";
        String bare = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {OWNER, MANAGERS},
                GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare}, null, null, null)) {
            return cursor.moveToFirst() ? new String[] {cursor.getString(0), cursor.getString(1)} : null;
        }
    }

    /** Drops the groups that are not valid any more and redraws the conversations of the others. */
    public void refreshGroups() {
        deleteInvalidGroups();
        Context context = ApplicationContext.getInstance();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {GROUP_ID},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String groupId = cursor.getString(0);
                String prefix = "__textsecure_group__!";
                DatabaseFactory.getThreadDatabase(context).refreshGroup(groupId.startsWith(prefix) ? groupId : prefix + groupId);
            }
        }
    }

    /** Whether the number is a member of the group (named by its id, with or without the group prefix). */
    public boolean isMember(String groupId, String number) {
        String prefix = "__textsecure_group__!";
        String bare = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {MEMBERS},
                GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) == null) continue;
                for (String member : cursor.getString(0).split(",")) {
                    if (member.trim().equals(number)) return true;
                }
            }
        }
        return false;
    }

    /** Whether the group mutes all members but its owner and managers (1) or not (0). */
    private static final String BANNED = "banned";
    /** Whether members may add each other as friends from the group (1) or not (0). */
    private static final String CAN_ADD_FRIEND = "can_add_friend";
    /** 0 public (up to 100 members), 1 private (up to 500). */
    private static final String PRIVACY_MODE = "privacy_mode";

    /** Adds the group settings to a groups table of database version 3. */
    public static final String[] ADD_SETTINGS = {
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + BANNED + " INTEGER DEFAULT 0",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CAN_ADD_FRIEND + " INTEGER DEFAULT 1",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PRIVACY_MODE + " INTEGER DEFAULT 0"};

    /** Stores the group (its bare id) as the server describes it, in place of what was stored. */
    public void create(String groupId, String title, String owner, List<String> managers, List<String> members,
                       boolean banned, boolean canAddFriend, int privacyMode) {
        String prefix = "__textsecure_group__!";
        String bare = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(GROUP_ID, bare);
        values.put(TITLE, title);
        values.put(OWNER, owner);
        values.put(MANAGERS, android.text.TextUtils.join(",", managers));
        values.put(MEMBERS, android.text.TextUtils.join(",", members));
        values.put(BANNED, banned ? 1 : 0);
        values.put(CAN_ADD_FRIEND, canAddFriend ? 1 : 0);
        values.put(PRIVACY_MODE, privacyMode);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME, GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare});
        db.insert(TABLE_NAME, null, values);
    }

    /** Drops the group (either form of its id), as when this account left it or it was dissolved. */
    public void removeGroup(String groupId) {
        String prefix = "__textsecure_group__!";
        String bare = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare});
    }

    public void updateGroupName(String groupId, String title) {
        update(groupId, TITLE, title);
        updateRecipientName(groupId, title);
    }

    /** The group's recipient goes by the group's name, so the screens that show the recipient show the new one. */
    private void updateRecipientName(String groupId, String title) {
        DatabaseFactory.getRecipientDatabase(ApplicationContext.getInstance()).setProfileName(groupRecipient(groupId), title);
    }

    /** The group's recipient: its id with the group prefix. */
    private static Recipient groupRecipient(String groupId) {
        return Recipient.from(ApplicationContext.getInstance(),
                Address.fromSerialized(groupId.startsWith("__textsecure_group__!") ? groupId : "__textsecure_group__!" + groupId), false);
    }

    /** 1: all members but the owner and managers are muted; 0: not. */
    public void setBanned(String groupId, int banned) {
        update(groupId, BANNED, String.valueOf(banned));
    }

    /** 1: members may add each other as friends; 0: not. */
    public void setCanAddFriend(String groupId, int canAddFriend) {
        update(groupId, CAN_ADD_FRIEND, String.valueOf(canAddFriend));
    }

    /** The group's managers (without its owner). */
    public void setManagers(String groupId, List<String> managers) {
        update(groupId, MANAGERS, android.text.TextUtils.join(",", managers));
    }

    /** Removes the member from the group (and from its managers). */
    public void removeGroupMember(String groupId, Address member) {
        String number = member.serialize();
        Optional<app.main.core.database.model.GroupRecord> group = getGroup(groupId);
        if (!group.isPresent()) return;
        List<String> members = new ArrayList<>(group.get().getMembers());
        List<String> managers = new ArrayList<>(group.get().getManagers());
        members.remove(number);
        managers.remove(number);
        update(groupId, MEMBERS, android.text.TextUtils.join(",", members));
        setManagers(groupId, managers);
    }

    private void update(String groupId, String column, String value) {
        String prefix = "__textsecure_group__!";
        String bare = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(column, value);
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare});
    }

    /** Every group this account belongs to, by name. */
    public List<app.main.core.database.model.GroupRecord> getGroups() {
        List<app.main.core.database.model.GroupRecord> groups = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {GROUP_ID},
                null, null, null, null, TITLE)) {
            while (cursor.moveToNext()) {
                Optional<app.main.core.database.model.GroupRecord> group = getGroup(cursor.getString(0));
                if (group.isPresent()) groups.add(group.get());
            }
        }
        return groups;
    }

    /**
     * The group's members as recipients, each marked with its role there (owner, manager) and its
     * nickname there; asynchronous as for Recipient.from.
     */
    public List<Recipient> getGroupMembers(String groupId, boolean includeSelf, boolean asynchronous) {
        Context context = ApplicationContext.getInstance();
        Optional<app.main.core.database.model.GroupRecord> group = getGroup(groupId);
        List<Recipient> members = new ArrayList<>();
        if (!group.isPresent()) return members;
        String self = PreferenceUtil.getLocalNumber(context);
        for (String number : group.get().getMembers()) {
            if (!includeSelf && number.equals(self)) continue;
            Recipient member = Recipient.from(context, Address.fromSerialized(number), asynchronous);
            member.group_creator  = number.equals(group.get().getOwner());
            member.group_manager  = group.get().getManagers().contains(number);
            member.group_nickName = DatabaseFactory.getGroupMemberDatabase(context).getMemberNickname(number, groupId);
            members.add(member);
        }
        return members;
    }

    /** The group with its members as recipients, if this account has it. */
    public Optional<GroupRecord> getGroupRecord(String groupId) {
        Optional<app.main.core.database.model.GroupRecord> group = getGroup(groupId);
        if (!group.isPresent()) return Optional.absent();
        String prefix = "__textsecure_group__!";
        String bare = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        int privacyMode = 0;
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {PRIVACY_MODE},
                GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare}, null, null, null)) {
            if (cursor.moveToFirst()) privacyMode = cursor.getInt(0);
        }
        return Optional.of(new GroupRecord(group.get(), new java.util.LinkedHashSet<>(getGroupMembers(groupId, true, false)), privacyMode));
    }

    /** A group with its members as recipients and its size class (privacy mode). */
    public static class GroupRecord {

        private final app.main.core.database.model.GroupRecord group;
        private final java.util.Set<Recipient> members;
        private final int privacyMode;

        GroupRecord(app.main.core.database.model.GroupRecord group, java.util.Set<Recipient> members, int privacyMode) {
            this.group = group;
            this.members = members;
            this.privacyMode = privacyMode;
        }

        public java.util.Set<Recipient> getMembers() {
            return members;
        }

        /** A private group: up to 500 members. */
        public boolean isMegaGroup() {
            return privacyMode != 0;
        }

        /** A public group: up to 100 members. */
        public boolean isLargeGroup() {
            return privacyMode == 0;
        }

        /** Whether this account still belongs to the group. */
        public boolean isActive() {
            return group.getMembers().contains(PreferenceUtil.getLocalNumber(ApplicationContext.getInstance()));
        }

        /** Whether this account has joined the group (is one of its members). */
        public boolean isJoined() {
            return isActive();
        }

        /** The privacy mode: 0 public, 1 private. */
        public int getGroupType() {
            return privacyMode;
        }

        /** 1 a group of up to 500 members, 0 one of up to 100 (the privacy mode). */
        public int getType() {
            return privacyMode;
        }

        /** The group avatar's attachment id, or null. */
        public String getAvatarKey() {
            return Recipient.from(ApplicationContext.getInstance(), Address.fromSerialized(group.getId()), false).getGroupAvatarId();
        }
    }

    /** Whether the number has a manager's rights in the group: one of its managers, or its owner. */
    public boolean isManager(String groupId, String number) {
        return isGroupAdmin(groupId, number);
    }

    /** The group's avatar is the uploaded attachment the pointer names. */
    public void updateAvatar(String groupId, org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer avatar) {
        DatabaseFactory.getRecipientDatabase(ApplicationContext.getInstance()).setProfileAvatar(groupRecipient(groupId), avatar == null ? null : avatar.getId());
    }

    // ---- Friends: adding friends to a group

    private static final String TYPE = "type";

    /** The column of version 3: the group's type. */
    public static final String ADD_TYPE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TYPE + " INTEGER NOT NULL DEFAULT 1";

    /** Adds the numbers to the group's members. */
    public void updateMembers(String groupId, List<String> numbers) {
        Optional<app.main.core.database.model.GroupRecord> group = getGroup(groupId);
        if (!group.isPresent()) return;
        List<String> members = new ArrayList<>(group.get().getMembers());
        for (String number : numbers) {
            if (!members.contains(number)) members.add(number);
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MEMBERS, android.text.TextUtils.join(",", members));
        String prefix = "__textsecure_group__!";
        String bare = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare});
    }

    /** Stores the group's members, managers (comma-separated) and owner as the server lists them. */
    public void updateGroupInfo(String groupId, List<Address> members, String managers, String owner) {
        List<String> numbers = new ArrayList<>();
        for (Address member : members) numbers.add(member.serialize());
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MEMBERS, android.text.TextUtils.join(",", numbers));
        values.put(MANAGERS, managers);
        values.put(OWNER, owner);
        String prefix = "__textsecure_group__!";
        String bare = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        if (databaseHelper.getWritableDatabase().update(TABLE_NAME, values, GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare}) < 1) {
            values.put(GROUP_ID, groupId);
            databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        }
    }

    /**
     * Stores what a group push says of the group: its name (null: unchanged) and its members
     * (null: unchanged); the group is added when it is not stored yet.
     */
    public void update(String groupId, String title, List<String> members) {
        ContentValues values = new ContentValues();
        if (title != null) values.put(TITLE, title);
        if (members != null) values.put(MEMBERS, android.text.TextUtils.join(",", members));
        if (values.size() == 0) return;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String prefix = "__textsecure_group__!";
        String bare = groupId.startsWith(prefix) ? groupId.substring(prefix.length()) : groupId;
        if (db.update(TABLE_NAME, values, GROUP_ID + " IN (?, ?)", new String[] {bare, prefix + bare}) < 1) {
            values.put(GROUP_ID, groupId);
            db.insert(TABLE_NAME, null, values);
        }
        if (title != null) updateRecipientName(groupId, title);
    }
}
