package com.beltadex.ant.events;

/**
 * A theme change started (complete = false) or finished (complete = true).
 */
public class ThemeUpdatingEvent {

    public final boolean complete;

    public ThemeUpdatingEvent(boolean complete) {
        this.complete = complete;
    }
}
