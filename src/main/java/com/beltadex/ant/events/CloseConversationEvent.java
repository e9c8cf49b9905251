package com.beltadex.ant.events;

/**
 * Close the open conversation, without animation when immediately is true.
 */
public class CloseConversationEvent {

    public final boolean immediately;

    public CloseConversationEvent() {
        this(false);
    }

    public CloseConversationEvent(boolean immediately) {
        this.immediately = immediately;
    }
}
