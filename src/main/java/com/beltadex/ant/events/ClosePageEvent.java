package com.beltadex.ant.events;

/**
 * Asks the open screens that listen for the key to close (e.g. 51421: a friend's detail pages).
 */
public class ClosePageEvent {

    public final int key;

    public ClosePageEvent(int key) {
        this.key = key;
    }
}
