package com.beltadex.ant.events;

import android.content.Intent;

/**
 * Open the conversation the intent describes in the home screen's conversation pane.
 */
public class OpenConversationEvent {

    public final Intent conversationInfos;

    public OpenConversationEvent(Intent conversationInfos) {
        this.conversationInfos = conversationInfos;
    }
}
