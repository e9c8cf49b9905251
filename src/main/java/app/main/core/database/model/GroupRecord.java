package app.main.core.database.model;

import java.util.List;

/**
 * A group this account belongs to, as the groups table keeps it: its id, its name, its members,
 * its owner and managers, and its settings.
 */
public class GroupRecord {

    private final String groupId;
    private final String groupName;
    private final List<String> members;

    private String owner;
    private List<String> managers = new java.util.ArrayList<>();
    private int banned;
    private int canAddFriend = 1;

    public GroupRecord(String groupId, String groupName, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.members = members;
    }

    public GroupRecord(String groupId, String groupName, List<String> members, String owner, List<String> managers,
                       int banned, int canAddFriend) {
        this(groupId, groupName, members);
        this.owner = owner;
        this.managers = managers;
        this.banned = banned;
        this.canAddFriend = canAddFriend;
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

    /** The group's address: its id with the group prefix. */
    public String getId() {
        return groupId.startsWith("__textsecure_group__!") ? groupId : "__textsecure_group__!" + groupId;
    }

    public String getOwner() {
        return owner;
    }

    /** The managers' numbers (without the owner). */
    public List<String> getManagers() {
        return managers;
    }

    /** 1 when all members but the owner and managers are muted. */
    public int getBanned() {
        return banned;
    }

    /** 1 when members may add each other as friends. */
    public int getCanAddFriend() {
        return canAddFriend;
    }

    /** Whether the group still has members (it was not left or dissolved). */
    public boolean isActive() {
        return members != null && !members.isEmpty();
    }
}
