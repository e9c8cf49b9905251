package com.beltadex.ant.events;

/** Asks the page that answers to the key to close. */
public class ClosePageEvent {

    public final int key;

    public ClosePageEvent(int key) {
        this.key = key;
    }
}
