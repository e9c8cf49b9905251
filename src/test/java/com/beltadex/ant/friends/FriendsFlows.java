package com.beltadex.ant.friends;

import static com.beltadex.ant.home.HomeFlows.awaitRow;
import static com.beltadex.ant.home.HomeFlows.awaitTimed;
import static com.beltadex.ant.home.HomeFlows.chatList;
import static com.beltadex.ant.home.HomeFlows.conversation;
import static com.beltadex.ant.home.HomeFlows.sendText;
import static com.beltadex.ant.home.HomeFlows.settle;
import static com.beltadex.ant.home.HomeFlows.tapRow;
import static com.beltadex.ant.login.LoginFlows.next;
import static com.beltadex.ant.login.LoginFlows.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.friends.FriendDetailActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Friends and contacts as a user reaches them: a friend's details from the chat's title, the
 * dialogs those screens ask in.
 */
public final class FriendsFlows {

    private FriendsFlows() {
    }

    /** The friend writes; the user opens the chat from its row in the chat list. */
    public static ConversationFragment openChatWith(AntHomeActivity home, User me, User friend) {
        ConversationListFragment list = chatList(home);
        sendText(friend, me, "hi " + me.name);
        awaitRow(list, friend, "hi " + me.name);
        tapRow(list, friend);
        awaitTimed(friend.name + "'s chat open", () -> conversation(home) != null && conversation(home).getView() != null
                && conversation(home).getView().isShown()
                && conversation(home).getConversationState().recipient.getAddress().serialize().equals(friend.number));
        settle();
        return conversation(home);
    }

    /** From the chat with the friend, a tap on the chat's title opens the friend's details. */
    public static FriendDetailActivity friendDetail(AntHomeActivity home, User me, User friend) {
        ConversationFragment chat = openChatWith(home, me, friend);
        tap(chat.requireView().findViewById(R.id.title_layout));
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        settle();
        return detail;
    }

    /** The dialog shown last, an AlertDialog. */
    public static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        assertTrue("dialog showing", dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Taps the confirming button of the dialog shown last. */
    public static void confirm() {
        tap(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
    }
}
