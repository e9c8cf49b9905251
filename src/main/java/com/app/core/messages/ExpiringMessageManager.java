package com.app.core.messages;

import android.content.Context;

/**
 * Deletes disappearing messages when their timer runs out. Built by ApplicationContext's deferred
 * start; its scheduling members come with their callers.
 */
public class ExpiringMessageManager {

    private final Context context;

    public ExpiringMessageManager(Context context) {
        this.context = context.getApplicationContext();
    }
}
