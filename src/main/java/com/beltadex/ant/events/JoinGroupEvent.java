package com.beltadex.ant.events;

import com.beltadex.ant.util.JoinGroupUtils;

/**
 * Join the group of an invite link: hashId is the link's last path segment, groupId what the
 * poster knows of the group (may be null), type how the link was met.
 */
public class JoinGroupEvent {

    public final String hashId;
    public final String groupId;
    public final JoinGroupUtils.Type type;

    public JoinGroupEvent(String hashId, String groupId, JoinGroupUtils.Type type) {
        this.hashId = hashId;
        this.groupId = groupId;
        this.type = type;
    }
}
