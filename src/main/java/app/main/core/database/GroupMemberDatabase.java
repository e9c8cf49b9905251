package app.main.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * What each member of each group is called in that group (the nickname the member set there).
 */
public class GroupMemberDatabase {

    public static final String TABLE_NAME = "group_member";
    private static final String ID = "_id";
    private static final String GROUP_ID = "group_id";
    private static final String MEMBER = "member";
    private static final String NICKNAME = "nickname";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + GROUP_ID + " TEXT NOT NULL, "
            + MEMBER + " TEXT NOT NULL, "
            + NICKNAME + " TEXT, "
            + "UNIQUE (" + GROUP_ID + ", " + MEMBER + "))";

    private final SQLiteOpenHelper databaseHelper;

    public GroupMemberDatabase(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /** The member's nickname in the group (either form of the group's address); null when it set none. */
    public String getMemberNickname(String member, String group) {
        String prefix = "__textsecure_group__!";
        String bare = group.startsWith(prefix) ? group.substring(prefix.length()) : group;
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {NICKNAME},
                MEMBER + " = ? AND " + GROUP_ID + " IN (?, ?)", new String[] {member, bare, prefix + bare},
                null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Stores the member's nickname in the group (the group's bare id); null or "" clears it. */
    public void setMemberNickname(String member, String group, String nickname) {
        String prefix = "__textsecure_group__!";
        String bare = group.startsWith(prefix) ? group.substring(prefix.length()) : group;
        ContentValues values = new ContentValues();
        values.put(GROUP_ID, bare);
        values.put(MEMBER, member);
        values.put(NICKNAME, nickname == null || nickname.isEmpty() ? null : nickname);
        databaseHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores the member's nickname in the member's group. */
    public void updateGroupMember(com.beltadex.ant.beans.GroupMember member) {
        setMemberNickname(member.getAddress(), member.getGroupId(), member.getNickName());
    }
}
