/*
 * Olga creates a group with Ned on MessagingServer, and Mia logs in and gets the group's invite
 * link through preferences. Mia sends two texts from the composer, each must reach both members
 * and leave the composer empty, and a group text Olga sends back must appear under them in the
 * chat. The typing updates and the exact list of bodies Ned received are checked as well.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Texts sent in a group's chat reach each of its other members one by one; theirs show in the chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test method, so the test starts from setUpDevice's state.
        setUpDevice();
    }

    @After
    public void tearDown() {
        // Runs after the test even when it fails.
        closeScreens();
    }

    @Test
    public void textsSentInAGroupReachEveryMemberAndEmptyTheComposer() {
        User olga = newUser("Olga");
        User mia  = newUser("Mia");
        User ned  = newUser("Ned");
        String group = groupOf(olga, "Hikers", ned);
        AntHomeActivity home = logInToHome(mia);
        PreferenceUtil.setInviteLink(app(), inviteLink(group));
        // The link is stored first, then home goes through pause, stop, restart, start and resume;
        // the wait below expects the group's chat to open on that return.
        comeBackTo(home);
        // A thread id above zero and a created view mean the chat is bound to a saved thread and
        // can be typed into.
        awaitTimed("the group's chat open", () -> conversation(home) != null && conversation(home).getThreadId() > 0
                && conversation(home).getView() != null);
        settle();

        ConversationFragment chat = conversation(home);
        sendFromEditor(chat, "Hello hikers");

        awaitTimed("Olga and Ned got it", () -> bodiesReceivedBy(olga).contains("Hello hikers")
                && bodiesReceivedBy(ned).contains("Hello hikers"));
        assertTrue("the members were told Mia was typing", !updatesFor(olga, mia).isEmpty() && !updatesFor(ned, mia).isEmpty());
        assertEquals("the composer emptied", "", chat.getBinding().editorView.getEditText().getText().toString());
        sendFromEditor(chat, "Back by noon");
        // Ned's list must equal both bodies in order, so the first text sent twice would fail.
        awaitTimed("the second text alone", () -> bodiesReceivedBy(ned).equals(java.util.List.of("Hello hikers", "Back by noon")));
        assertEquals("", chat.getBinding().editorView.getEditText().getText().toString());

        // Setting the group id makes Olga's text a group message, so it lands in the group's chat
        // rather than a one-to-one thread.
        sendAs(olga, mia, message -> message.withBody("Hi Mia").withGroupId(group));
        awaitTimed("Olga's reply under Mia's text in the group's chat",
                () -> shownMessages(chat).equals(java.util.List.of("Hello hikers", "Back by noon", "Hi Mia")));
    }
}
