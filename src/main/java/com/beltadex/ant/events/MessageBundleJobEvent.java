package com.beltadex.ant.events;

/**
 * A step of fetching the messages queued on the server; action 15 asks the home screen to start
 * it again after the login service was restarted.
 */
public class MessageBundleJobEvent {

    public final int action;

    public MessageBundleJobEvent(int action) {
        this.action = action;
    }
}
