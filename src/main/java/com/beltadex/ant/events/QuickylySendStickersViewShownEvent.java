package com.beltadex.ant.events;

/**
 * The quick-send stickers row was shown or hidden.
 */
public class QuickylySendStickersViewShownEvent {

    public final boolean shown;

    public QuickylySendStickersViewShownEvent(boolean shown) {
        this.shown = shown;
    }
}
