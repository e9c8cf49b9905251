package com.beltadex.ant.events;

import android.content.Intent;

/**
 * A conversation item asks the open conversation to switch to another page (the screen the intent
 * opens).
 */
public class ConversationPageSwitchEvent {

    public final Intent intent;

    public ConversationPageSwitchEvent(Intent intent) {
        this.intent = intent;
    }
}
