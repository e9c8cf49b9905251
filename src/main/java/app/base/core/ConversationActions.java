package app.base.core;

import android.app.Activity;
import android.content.Intent;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.group.GroupManagerActivity;

/**
 * What a conversation's settings screen does to the conversation.
 */
public class ConversationActions {

    public static class ActionCallback {
    }

    /**
     * Opens the managing of the group's administrators; when the group is no longer kept here,
     * onGone runs instead.
     */
    public static void openGroupManagement(Activity activity, Recipient group, long threadId, Runnable onGone) {
        if (!DatabaseFactory.getGroupDatabase(activity).getGroup(group.getAddress().serialize()).isPresent()) {
            onGone.run();
            return;
        }
        Intent intent = new Intent(activity, GroupManagerActivity.class);
        intent.putExtra("group_recipient", group.getAddress());
        activity.startActivity(intent);
    }
}
