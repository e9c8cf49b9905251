package app.main.core.database.model;

import java.util.List;

/**
 * A group this account belongs to, as the groups table keeps it: its id, its name and its members.
 */
public class GroupRecord {

    private final String groupId;
    private final String groupName;
    private final List<String> members;

    public GroupRecord(String groupId, String groupName, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.members = members;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /** The members' numbers. */
    public List<String> getMembers() {
        return members;
    }

    /** Whether the group still has members (it was not left or dissolved). */
    public boolean isActive() {
        return members != null && !members.isEmpty();
    }
}
