package app.shared.core.ui.chat.controllers;

import android.content.Context;

import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.share.ForwardMessage;

import java.util.List;
import java.util.Set;

import app.lib.core.ui.selection.SelectionEntry;
import io.reactivex.Flowable;

/**
 * The screens and dialogs the message list opens from a conversation.
 */
public interface PagesController {

    void openProfile(ConversationFragment fragment, String address);

    /** The profile of someone mentioned in a message of the thread. */
    void openMentionProfile(ConversationFragment fragment, String address, long threadId);

    void openContact(ConversationFragment fragment, Contact contact);

    void openMessageDetail(ConversationFragment fragment, MessageRecord messageRecord, Recipient recipient);

    /** Why a message could not be sent, and what can be done. */
    void openSendFailure(ConversationFragment fragment, MessageRecord messageRecord, Recipient recipient);

    void openAddFriend(ConversationFragment fragment, Address address);

    void openForward(ConversationFragment fragment, Recipient recipient, List<ForwardMessage> messages, boolean resendable);

    /** Forwards the messages as they are (nothing to send again). */
    void openForward(ConversationFragment fragment, Recipient recipient, List<ForwardMessage> messages);

    /** Starts a call with the recipient: 0 voice, 1 video. */
    void startCall(ConversationFragment fragment, Recipient recipient, int type);

    /** Runs the action once the screen allows it (no call or recording in the way). */
    void runWhenIdle(ConversationFragment fragment, Runnable action);

    /** Asks whether to add the sender of the message as a friend; emits once confirmed. */
    Flowable<Object> confirmAddFriend(Context context, MessageRecord messageRecord);

    /** Asks to delete the messages; emits true to delete them on the user's own devices only, false to delete them for everyone. */
    Flowable<Boolean> confirmDelete(Context context, Recipient recipient, Set<MessageRecord> messageRecords);

    Flowable<Boolean> confirmDeleteSelected(Context context, Recipient recipient, Set<MessageRecord> messageRecords, Set<SelectionEntry> selectionEntries);
}
