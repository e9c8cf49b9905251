package com.beltadex.ant.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shared.client.core.ui.touch.TouchRegion;

/**
 * Tells the home screen's touch dispatcher about the screen regions of an open conversation:
 * action 1 adds a touch region, 2 says it moved or changed, 3 replaces the regions in which the
 * dispatcher leaves touches to the conversation (disableRects).
 */
public class HandleConversationTouchEvent {

    public final int action;
    public final TouchRegion rect;
    public final List<TouchRegion> disableRects;

    public HandleConversationTouchEvent(int action, TouchRegion rect) {
        this.action = action;
        this.rect = rect;
        this.disableRects = Collections.emptyList();
    }

    /** Action 3 with the given regions. */
    public HandleConversationTouchEvent(List<? extends TouchRegion> disableRects) {
        this.action = 3;
        this.rect = null;
        this.disableRects = new ArrayList<>(disableRects);
    }
}
