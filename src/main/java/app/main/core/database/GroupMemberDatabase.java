package app.main.core.database;

public class GroupMemberDatabase {
}
