package com.beltadex.ant.ui.chat.view_controller;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays the messages of a conversation out from the bottom up: adapter position 0 is the newest
 * message, at the bottom of the list, and older ones follow above it.
 */
public class ConversationRecyclerLayoutManager extends LinearLayoutManager {

    public ConversationRecyclerLayoutManager(Context context) {
        super(context, VERTICAL, true);
    }
}
