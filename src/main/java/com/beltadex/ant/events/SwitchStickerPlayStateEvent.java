package com.beltadex.ant.events;

/**
 * Animated stickers on screen should play (true) or pause (false).
 */
public class SwitchStickerPlayStateEvent {

    public final boolean play;

    public SwitchStickerPlayStateEvent(boolean play) {
        this.play = play;
    }
}
