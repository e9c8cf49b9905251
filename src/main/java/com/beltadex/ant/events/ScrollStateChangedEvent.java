package com.beltadex.ant.events;

/**
 * The conversation list changed its RecyclerView scroll state (SCROLL_STATE_IDLE, _DRAGGING,
 * _SETTLING).
 */
public class ScrollStateChangedEvent {

    public final int state;

    public ScrollStateChangedEvent(int state) {
        this.state = state;
    }
}
