package app.common.core.database;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * The groups this account belongs to: a group's id and its members.
 */
public class GroupDatabase {

    public static final String TABLE_NAME = "groups";
    private static final String ID = "_id";
    private static final String GROUP_ID = "group_id";
    /** Member numbers, comma-separated. */
    private static final String MEMBERS = "members";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + GROUP_ID + " TEXT UNIQUE, "
            + MEMBERS + " TEXT)";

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

    public static class GroupRecord {
    }
}
