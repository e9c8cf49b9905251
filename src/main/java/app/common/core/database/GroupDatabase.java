package app.common.core.database;

import android.content.Context;
import android.database.Cursor;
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
            + MEMBERS + " TEXT)";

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
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {MEMBERS},
                GROUP_ID + " = ?", new String[] {groupId}, null, null, null)) {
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
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {GROUP_ID, TITLE, MEMBERS},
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
            return Optional.of(new app.main.core.database.model.GroupRecord(cursor.getString(0), cursor.getString(1), members));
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

    public static class GroupRecord {
        private final String       groupId;
        private final List<String> members;
        private final int          type;

        GroupRecord(String groupId, List<String> members, int type) {
            this.groupId = groupId;
            this.members = members;
            this.type    = type;
        }

        public String getGroupId() {
            return groupId;
        }

        public List<String> getMembers() {
            return members;
        }

        /** 1 a group of up to 500 members, 0 one of up to 100. */
        public int getType() {
            return type;
        }
    }

    // ---- Friends (issue 10): adding friends to a group

    private static final String TYPE = "type";

    /** The column of version 3: the group's type. */
    public static final String ADD_TYPE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TYPE + " INTEGER NOT NULL DEFAULT 1";

    /** The group with its members and type, if this account has it. */
    public Optional<GroupRecord> getGroupRecord(String groupId) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {GROUP_ID, MEMBERS, TYPE},
                GROUP_ID + " = ?", new String[] {groupId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return Optional.absent();
            }
            List<String> members = new ArrayList<>();
            if (cursor.getString(1) != null) {
                for (String member : cursor.getString(1).split(",")) {
                    if (!member.trim().isEmpty()) members.add(member.trim());
                }
            }
            return Optional.of(new GroupRecord(cursor.getString(0), members, cursor.getInt(2)));
        }
    }

    /** Adds the numbers to the group's members. */
    public void updateMembers(String groupId, List<String> numbers) {
        Optional<GroupRecord> group = getGroupRecord(groupId);
        if (!group.isPresent()) return;
        List<String> members = new ArrayList<>(group.get().getMembers());
        for (String number : numbers) {
            if (!members.contains(number)) members.add(number);
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MEMBERS, android.text.TextUtils.join(",", members));
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, GROUP_ID + " = ?", new String[] {groupId});
    }

    /** Stores the group's members, managers (comma-separated) and owner as the server lists them. */
    public void updateGroupInfo(String groupId, List<Address> members, String managers, String owner) {
        List<String> numbers = new ArrayList<>();
        for (Address member : members) numbers.add(member.serialize());
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MEMBERS, android.text.TextUtils.join(",", numbers));
        values.put(MANAGERS, managers);
        values.put(OWNER, owner);
        if (databaseHelper.getWritableDatabase().update(TABLE_NAME, values, GROUP_ID + " = ?", new String[] {groupId}) < 1) {
            values.put(GROUP_ID, groupId);
            databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        }
    }
}
