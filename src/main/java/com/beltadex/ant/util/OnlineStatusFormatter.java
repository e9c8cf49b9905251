package com.beltadex.ant.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.events.OpenConversationEvent;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.event.EventBusUtils;

/**
 * Opens a chat from a contact or a search result in the home screen's conversation pane, with
 * the same extras the chat list uses.
 */
public class OnlineStatusFormatter {

    /** Opens the chat with the recipient; the conversation finds or creates its thread. */
    public static void openChat(Context context, Recipient recipient) {
        post(recipient.getAddress(), -1, System.currentTimeMillis(), false);
    }

    /** Opens the thread and highlights the message received at timestamp. */
    public static void openConversation(Context context, long threadId, Address address, long timestamp) {
        post(address, threadId, timestamp, true);
    }

    private static void post(Address address, long threadId, long timing, boolean highlight) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("address", address);
        bundle.putLong("thread_id", threadId);
        bundle.putInt("distribution_type", 2);
        bundle.putLong("timing", timing);
        bundle.putLong("last_seen", -1);
        bundle.putInt("starting_position", -1);
        bundle.putBoolean("high_light", highlight);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        EventBusUtils.post(new OpenConversationEvent(intent));
    }

    /**
     * The line under a user's name: "Online" (true) or when they were last seen (false); empty when
     * the status is hidden or unknown.
     */
    public static android.util.Pair<String, Boolean> format(Context context, boolean hidden,
                                                            org.whispersystems.signalservice.internal.push.UserOnlineStatus status)
    {
        if (hidden || status == null) {
            return new android.util.Pair<>("", false);
        }
        if (status.getOnlineStatus() == 1) {
            return new android.util.Pair<>(context.getString(com.beltadex.ant.R.string.online_status_online), true);
        }
        if (status.getLastSeen() <= 0) {
            return new android.util.Pair<>("", false);
        }
        CharSequence when = android.text.format.DateUtils.getRelativeTimeSpanString(status.getLastSeen(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS);
        return new android.util.Pair<>(context.getString(com.beltadex.ant.R.string.online_status_last_seen, when), false);
    }
}
