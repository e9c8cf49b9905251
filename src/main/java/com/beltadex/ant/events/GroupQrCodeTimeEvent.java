package com.beltadex.ant.events;

/**
 * How long the group's QR code stays valid changed (expried, as the server sent it).
 */
public class GroupQrCodeTimeEvent {

    public final String groupId;
    public final long   expried;

    public GroupQrCodeTimeEvent(String groupId, long expried) {
        this.groupId = groupId;
        this.expried = expried;
    }
}
