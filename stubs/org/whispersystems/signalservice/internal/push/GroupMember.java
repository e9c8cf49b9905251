// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A member of a group as the server lists it: the member's number and custom status.
 */
public class GroupMember implements Comparable<GroupMember> {

    String       number;
    private boolean      customStatusSet;
    private CustomStatus customStatus;

    public String getNumber() {
        return number;
    }

    public boolean isCustomStatusSet() {
        return customStatusSet;
    }

    public CustomStatus getCustomStatus() {
        return customStatus;
    }

    String name;
    /** 1 the owner, 3 a manager, 0 a member. */
    int    role;
    /** The member's nickname in the group. */
    String remark;
    /** The remark this account gave the member (client side). */
    String remarkName;

    public String getName() {
        return name;
    }

    public int getRole() {
        return role;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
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
