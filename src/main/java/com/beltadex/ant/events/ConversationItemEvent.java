package com.beltadex.ant.events;

/**
 * A conversation item hands its content (e.g. a shared location) to the conversation screen.
 */
public class ConversationItemEvent<T> {

    public final T data;

    public ConversationItemEvent(T data) {
        this.data = data;
    }
}
