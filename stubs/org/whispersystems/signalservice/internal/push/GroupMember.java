// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A member of a group as the server lists it: the member's number, profile name, the nickname the
 * member gave themself in the group, role (1 owner, 3 manager, 0 member), who added the member,
 * and custom status.
 */
public class GroupMember extends LetterBaseBean implements Comparable<GroupMember> {

    /** Kept by the app, not sent: the member's nickname in the group as stored here. */
    public String  local_groupNickName;
    /** Kept by the app: the member is ticked in a picker. */
    public boolean local_selected;
    /** Kept by the app: the member is the first (last) of its letter section in a sorted list. */
    public boolean list_section_start;
    public boolean list_section_end;

    private String       number;
    private String       name;
    private String       remarkName;
    private int          role;
    private String       inviteNumber;
    private boolean      customStatusSet;
    private CustomStatus customStatus;

    public GroupMember() {
    }

    GroupMember(String number, String name, String remarkName, int role, String inviteNumber) {
        this.number       = number;
        this.name         = name;
        this.remarkName   = remarkName;
        this.role         = role;
        this.inviteNumber = inviteNumber;
    }

    public String getNumber() {
        return number;
    }

    public boolean isCustomStatusSet() {
        return customStatusSet;
    }

    public CustomStatus getCustomStatus() {
        return customStatus;
    }

    /** The profile name, else the number. */
    @Override
    public String getName() {
        return name != null && !name.isEmpty() ? name : number;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getRole() {
        return role;
    }

    /** The member's nickname in the group. */
    public String getRemark() {
        return remarkName;
    }

    public String getInviteNumber() {
        return inviteNumber;
    }

    /** The name the member is listed under: the group nickname, else the profile name, else the number. */
    private String listedName() {
        if (remarkName != null && !remarkName.isEmpty()) return remarkName;
        if (name != null && !name.isEmpty()) return name;
        return number == null ? "" : number;
    }

    /** The spelling the member is sorted and searched by. */
    @Override
    public String getPinyin() {
        return listedName();
    }

    @Override
    public String getPinyinFirstChar() {
        return listedName().isEmpty() ? "" : listedName().substring(0, 1);
    }

    /** The section letter: the first letter of the listed name, or "#". */
    @Override
    public String getLetter() {
        String first = getPinyinFirstChar().toUpperCase();
        return first.length() == 1 && first.charAt(0) >= 'A' && first.charAt(0) <= 'Z' ? first : "#";
    }

    /** The owner first, then the managers, then the members; by number within each. */
    @Override
    public int compareTo(GroupMember other) {
        int rank = Integer.compare(rank(role), rank(other.role));
        return rank != 0 ? rank : String.valueOf(number).compareTo(String.valueOf(other.number));
    }

    private static int rank(int role) {
        return role == 1 ? 0 : role == 3 ? 1 : 2;
    }
}
