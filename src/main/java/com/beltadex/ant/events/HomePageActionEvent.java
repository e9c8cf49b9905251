package com.beltadex.ant.events;

/**
 * An action for the home screen to perform (e.g. 12 = start the QR scanner, 13 = show the chats
 * tab).
 */
public class HomePageActionEvent {

    public final int action;

    public HomePageActionEvent(int action) {
        this.action = action;
    }
}
