// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.util.List;

/**
 * A group as the server describes it: its id (group address), name, owner, managers, members,
 * privacy mode, settings, invite link hash, when its QR code expires, whether members' plain text
 * is hidden (mosaic).
 */
public class Group {

    String  groupId;
    /** Seconds the group's QR code stays valid; 0 when never set. */
    long    expriedQrCode;
    boolean mosaic;
    String       name;
    String       owner;
    List<String> managers;
    List<String> members;
    /** 0 public (up to 100 members), 1 private (up to 500). */
    int          privacyMode;
    /** All members but the owner and managers are muted. */
    boolean      banned;
    boolean      canAddFriend;
    String       avatarId;
    String       hash;
    /** How long (seconds) messages in the group last; 0 for ever. */
    int          expireTimer;

    public String getGroupId() {
        return groupId;
    }

    public long getExpriedQrCode() {
        return expriedQrCode;
    }

    public boolean isMosaic() {
        return mosaic;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getManagers() {
        return managers;
    }

    public List<String> getMembers() {
        return members;
    }

    public int getPrivacyMode() {
        return privacyMode;
    }

    public boolean isBanned() {
        return banned;
    }

    public boolean isCanAddFriend() {
        return canAddFriend;
    }

    public String getHash() {
        return hash;
    }

    public int getExpireTimer() {
        return expireTimer;
    }
}
