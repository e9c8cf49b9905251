package com.beltadex.ant.events;

/** Asks the page whose key this is to close. */
public class ClosePageEvent {

    public final int key;

    public ClosePageEvent(int key) {
        this.key = key;
    }
}
