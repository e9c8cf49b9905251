/*
 * Fills the share page's list with the conversation list from the thread database. Tapping a row
 * passes that chat's recipient to the activity's confirm-and-send step, looking it up by position
 * in the same list the adapter was given.
 */
package com.beltadex.ant.ui.share;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.mms.ImageRequests;

import java.util.List;

/** The chats, as the chat list orders them, to share into. */
public class ShareChatListPage extends SharePage {

    public ShareChatListPage(ShareActivity activity) {
        super(activity, R.string.share_chat_list);
        List<ChatMessage> chats = DatabaseFactory.getThreadDatabase(activity).getConversationList();
        list.setAdapter(new ShareConversationListAdapter(activity, new ImageRequests(activity), chats,
                position -> activity.sendWithConfirmation(chats.get(position).getRecipient())));
    }
}
