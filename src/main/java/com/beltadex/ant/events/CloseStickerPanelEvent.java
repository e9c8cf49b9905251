package com.beltadex.ant.events;

/**
 * Close the sticker panels; pageGroup names the group of panels that stays open (0 = close all).
 */
public class CloseStickerPanelEvent {

    public final int pageGroup;

    public CloseStickerPanelEvent(int pageGroup) {
        this.pageGroup = pageGroup;
    }
}
