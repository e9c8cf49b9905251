package com.beltadex.ant.components;

/**
 * What a {@link RecipientPickerView} searches: {@link #TYPE_CHATS} the chats, {@link #TYPE_FRIENDS}
 * the friends (or both), and who hears of the pick.
 */
public class PickerOptions {

    public static final int TYPE_CHATS   = 4;
    public static final int TYPE_FRIENDS = 8;

    private int            contentTypes;
    private PickerListener listener;

    public PickerOptions setContentTypes(int contentTypes) {
        this.contentTypes = contentTypes;
        return this;
    }

    public PickerOptions setListener(PickerListener listener) {
        this.listener = listener;
        return this;
    }

    public int getContentTypes() {
        return contentTypes;
    }

    public PickerListener getListener() {
        return listener;
    }
}
