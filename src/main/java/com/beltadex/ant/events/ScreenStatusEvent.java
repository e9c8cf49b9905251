package com.beltadex.ant.events;

/**
 * The screen was turned on (true) or off (false).
 */
public class ScreenStatusEvent {

    public final boolean isScreenOn;

    public ScreenStatusEvent(boolean isScreenOn) {
        this.isScreenOn = isScreenOn;
    }
}
