package com.app.core.messages;

import android.content.Context;

/**
 * App-wide state of the conversations. Built by ApplicationContext's deferred start; its members
 * come with their callers.
 */
public class ConversationManager {

    private final Context context;

    public ConversationManager(Context context) {
        this.context = context.getApplicationContext();
    }
}
