package com.beltadex.ant.events;

/**
 * A custom status changed: 401 = the user's own status was edited here, 402 = the user's own
 * status changed on another device, 403 = a friend's status changed.
 */
public class RefreshCustomStatusEvent {

    public final int which;

    public RefreshCustomStatusEvent(int which) {
        this.which = which;
    }
}
