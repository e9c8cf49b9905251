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
import static com.beltadex.ant.login.LoginFlows.text;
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

    /** Waits for the app's question (some are asked from a background task), then taps its confirming button. */
    public static void confirm() {
        com.beltadex.ant.login.LoginFlows.await("a question asked", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        tap(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
    }

    /** Switches the home screen to the contacts tab and returns the tab's view. */
    public static android.view.View contactsTab(AntHomeActivity home) {
        android.view.View tab = clickableWithText(home.findViewById(R.id.magic_indicator), text(R.string.contactor_list_contacts));
        assertNotNull("a contacts tab", tab);
        press(tab);
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.beltadex.ant.ui.home.ContactorsFragment && fragment.isResumed()) {
                return fragment.requireView();
            }
        }
        throw new AssertionError("no contacts tab shown");
    }

    /** The innermost clickable view that shows the text. */
    public static android.view.View clickableWithText(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE || !com.beltadex.ant.AppStart.texts(view).contains(text)) return null;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = clickableWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return view.isClickable() ? view : null;
    }

    /** Lays a list out at a phone's size and returns its rows, top to bottom. */
    public static java.util.List<android.view.View> rows(androidx.recyclerview.widget.RecyclerView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                     android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        java.util.List<android.view.View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) rows.add(holder.itemView);
        }
        return rows;
    }

    /** A user's tap on a view without an id of its own (a tab, a row): a moment after the last tap. */
    public static void press(android.view.View view) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(600));
        org.robolectric.shadows.ShadowToast.reset();
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Picks the reason with the label in the reasons dialog shown last. */
    public static void pickReason(String label) {
        com.beltadex.ant.login.LoginFlows.await("the reasons", () -> ShadowDialog.getLatestDialog() instanceof shared.app.core.ui.dialog.ReasonDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertNotNull("a list of reasons", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no reason \"" + label + "\"");
    }

    private static android.widget.ListView listIn(android.view.View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = listIn(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
