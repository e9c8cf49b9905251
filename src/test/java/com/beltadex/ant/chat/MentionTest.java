package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.group.GroupFlows.openNewGroupChat;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.chat.at.ui.AtRecyclerView;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.misc.MiscFlows;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;
import java.util.List;

/**
 * J38: "@" in a group's composer lists the other members; the picked one is mentioned in the
 * message, which reaches the group's members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MentionTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void atListsTheMembersAndThePickedOneIsMentioned() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        ConversationFragment chat = openNewGroupChat(home, "Climbers", bob, carol);

        chat.getBinding().editorView.getEditText().getText().append("@");
        settle();
        AtRecyclerView members = chat.getAtRecyclerView();
        assertTrue("the member list shows", members.isShown());
        List<String> names = new ArrayList<>();
        View bobRow = null;
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            View row = MiscFlows.itemOf(members, i);
            names.add(AppStart.texts(row).get(0));
            if (AppStart.texts(row).contains("Bob")) bobRow = row;
        }
        assertEquals(List.of("Bob", "Carol"), names.stream().sorted().toList());
        MiscFlows.press(bobRow);
        assertEquals(View.GONE, members.getVisibility());
        assertEquals("@Bob ", chat.getBinding().editorView.getEditText().getText().toString());
        com.beltadex.ant.beans.AtRecord mention = chat.getBinding().editorView.getEditText().getAtMentionData();
        assertEquals(1, mention.getAtRanges().size());
        assertEquals(bob.number, mention.getAtUnits().get(0).getUserId());
        assertEquals(0, mention.getAtRanges().get(0).from);
        assertEquals(4, mention.getAtRanges().get(0).to);

        chat.getBinding().editorView.getEditText().getText().append("see this");
        settle();
        layOut(chat);
        touch(chat.getBinding().sender);
        settle();
        awaitTimed("Bob got the message", () -> bodiesReceivedBy(bob).contains("@Bob see this"));
        awaitTimed("and Carol", () -> bodiesReceivedBy(carol).contains("@Bob see this"));
    }
}
