package com.beltadex.ant.events;

/** The bottom sheet with a pack's stickers was shown (true) or hidden (false). */
public class BottomPackStickersViewShownEvent {

    public final boolean shown;

    public BottomPackStickersViewShownEvent(boolean shown) {
        this.shown = shown;
    }
}
