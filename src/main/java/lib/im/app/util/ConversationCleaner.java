package lib.im.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;

import java.util.HashSet;
import java.util.Set;

/**
 * Local effects of block changes on a contact and its conversation.
 */
public class ConversationCleaner {

    private static final String PREFS = "conversation_cleaner";
    private static final String BLOCKED_BY_OTHERS = "blocked_by_others";

    /**
     * Stores whether the account blocked the recipient.
     *
     * @param notify tell the open screens (friend data changed), for a change the user made here
     */
    public static void setBlocked(Context context, Recipient recipient, boolean blocked, boolean notify) {
        DatabaseFactory.getRecipientDatabase(context).setBlocked(recipient, blocked);
        if (notify) {
            Intent intent = new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
            intent.putExtra("ACTION_SENDER_ID", recipient.getAddress().serialize());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /** Records whether the recipient blocked this account (state 1) or not (0). */
    public static synchronized void setBlockedByOther(Context context, Recipient recipient, int state) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String>       numbers     = new HashSet<>(preferences.getStringSet(BLOCKED_BY_OTHERS, new HashSet<>()));
        String            number      = recipient.getAddress().serialize();
        if (state == 1) {
            numbers.add(number);
        } else {
            numbers.remove(number);
        }
        preferences.edit().putStringSet(BLOCKED_BY_OTHERS, numbers).apply();
    }

    /**
     * Removes the conversation with the address (messages, attachments, its row) and, when the
     * friendship ended, the user from the friend list.
     */
    public static void deleteConversation(Context context, String address, boolean friendDeleted) {
        DatabaseFactory.getThreadDatabase(context).deleteConversation(-1, address);
        if (friendDeleted) {
            DatabaseFactory.getRecipientDatabase(context).setFriend(
                    Recipient.from(context, com.beltadex.ant.database.Address.fromSerialized(address), false), 0);
        }
    }
}
