/*
 * Exercises the entry-group request screen and its row view directly: the screen is opened by
 * intent and its list checked to be empty, then rows are built by hand from the requests the app's
 * account manager fetches from the in-process server. Accept on Bob's row must make the two
 * friends on the server and deliver the accepted text to Bob; reject on Carol's row must deliver a
 * body with "status":2 to Carol and leave them not friends. row builds those views and bodies
 * reads what the server delivered.
 */
package com.beltadex.ant.friends;

import static com.beltadex.ant.friends.FriendsFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.ui.group.EntryGroupActivity;
import com.beltadex.ant.ui.group.EntryGroupItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.AddFriendRequestData;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The older request list as its code goes: nothing opens it and it starts empty; its row
 * accepts a request (the server makes the two friends, the asker is told) or rejects it (the
 * asker gets the answer, no friendship).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderRequestListTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void rowsAcceptAndRejectRequests() throws Exception {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob = newUser("Bob");
        User carol = newUser("Carol");
        server.requestFriend(bob.number, alice.number, "Hi, it's Bob");
        server.requestFriend(carol.number, alice.number, "Carol here");
        logInToHome(alice);

        EntryGroupActivity screen = open(new Intent(app(), EntryGroupActivity.class));
        // Checked right after opening; the two requests pending on the server do not appear in the
        // list at that point.
        assertEquals("the list starts empty", 0, ((ListView) screen.findViewById(R.id.list_view)).getAdapter().getCount());

        // Fetches the pending requests from the in-process server through the app's account
        // manager; row() picks from these by number.
        List<AddFriendRequestData> requests = AccountManagerFactory.createAccountManager(app()).getAddFriendRequest();
        EntryGroupItemView bobsRow = row(screen, requests, bob);
        assertTrue(com.beltadex.ant.AppStart.texts(bobsRow).containsAll(java.util.Arrays.asList("Bob", "Hi, it's Bob")));
        // The row's accept button works on its own, outside any list; the server's friendship and
        // the text in Bob's messages are each awaited.
        tap(bobsRow.findViewById(R.id.accept));
        await("Bob a friend on the server", () -> server.areFriends(alice.number, bob.number));
        awaitTimed("Bob told", () -> bodies(server, bob).contains(text(R.string.had_accepted_add_friend)));

        tap(row(screen, requests, carol).findViewById(R.id.reject));
        // Carol's answer is recognised by a status field in the message body rather than by a
        // translated string.
        awaitTimed("Carol got the answer", () -> bodies(server, carol).stream().anyMatch(b -> b.contains("\"status\":2")));
        assertFalse(server.areFriends(alice.number, carol.number));
    }

    /**
     * Builds a fresh row view for the asker's request with the screen as context, bypassing the
     * screen's list; fails the test if no fetched request comes from that number.
     */
    private static EntryGroupItemView row(EntryGroupActivity screen, List<AddFriendRequestData> requests, User asker) {
        for (AddFriendRequestData request : requests) {
            if (request.getNumber().equals(asker.number)) {
                EntryGroupItemView row = new EntryGroupItemView(screen);
                row.setUser(request);
                return row;
            }
        }
        throw new AssertionError("no request from " + asker.name);
    }

    /**
     * Parses each message the server delivered to the user as JSON and keeps its body when present
     * and not null; content that is not a JSON object throws, failing the wait that calls this.
     */
    private static List<String> bodies(MessagingServer server, User user) {
        List<String> bodies = new ArrayList<>();
        for (MessagingServer.Message message : server.messagesReceivedBy(user.number)) {
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(message.getContent()).getAsJsonObject();
            if (json.has("body") && !json.get("body").isJsonNull()) bodies.add(json.get("body").getAsString());
        }
        return bodies;
    }
}
