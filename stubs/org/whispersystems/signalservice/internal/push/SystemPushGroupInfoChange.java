// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A system push (10-14): a group's members or details changed; name is the group's name (or, for 14, the account's nickname in it).
 */
public class SystemPushGroupInfoChange {

    private String groupId;
    private String name;
    private String avatar;
    private String notice;
    private java.util.List<String> members;

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNotice() {
        return notice;
    }

    public java.util.List<String> getMembers() {
        return members;
    }
}
