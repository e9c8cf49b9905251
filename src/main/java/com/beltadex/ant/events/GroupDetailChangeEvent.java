package com.beltadex.ant.events;

/** A group's details changed; action 2: its members or roles, to be shown again. */
public class GroupDetailChangeEvent {

    public final int action;

    public GroupDetailChangeEvent(int action) {
        this.action = action;
    }
}
