package com.beltadex.ant.events;

/**
 * Translation state of a text message: 1 = translating, 2 = failed or cancelled, 3 = the
 * translation arrived.
 */
public class SwitchTranslationStateEvent {

    public final int state;
    public final String messageUuid;

    public SwitchTranslationStateEvent(int state, String messageUuid) {
        this.state = state;
        this.messageUuid = messageUuid;
    }
}
