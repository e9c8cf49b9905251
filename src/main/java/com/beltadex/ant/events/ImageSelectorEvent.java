package com.beltadex.ant.events;

/**
 * The conversation entered (true) or left (false) multi-selection, so image items show or hide
 * their selector.
 */
public class ImageSelectorEvent {

    public final boolean isShowSelector;

    public ImageSelectorEvent(boolean isShowSelector) {
        this.isShowSelector = isShowSelector;
    }
}
