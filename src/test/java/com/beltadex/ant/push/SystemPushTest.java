package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.Collections;

/**
 * System pushes about other users: a friend request shows as new, its acceptance makes a
 * friend with a greeting in the chat, a revoked message goes from the chat, a block is noted, and
 * a group's new members are stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemPushTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void friendRevokeAndBlockPushesAreApplied() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User carol = newUser("Carol");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        atHome(alice);

        server.sendFriendRequestAs(carol.number, alice.number);
        await("Carol's request shown as new", () -> PreferenceUtil.getNewFriendRedPoints(app()).contains(carol.number));

        server.acceptFriendAs(carol.number, alice.number);
        awaitMessage(carol.number, text(R.string.has_add_friend_and_say_hello));
        await("Carol a friend", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(carol.number));

        // Sent a second earlier by its clock: a system push whose time equals a stored message's is dropped.
        String uuid = server.sendMessageAs(bob.number, alice.number, System.currentTimeMillis() - 1000,
                "{\"body\":\"oops, wrong chat\"}");
        awaitMessage(bob.number, "oops, wrong chat");
        server.revokeAs(bob.number, alice.number, Collections.singletonList(uuid));
        await("the message revoked", () -> !bodies(bob.number).contains("oops, wrong chat"));

        assertFalse(DatabaseFactory.getRecipientDatabase(app()).isBlocked(bob.number));
        server.blockAs(alice.number, bob.number, true);
        await("Bob blocked", () -> DatabaseFactory.getRecipientDatabase(app()).isBlocked(bob.number));
        assertTrue(DatabaseFactory.getRecipientDatabase(app()).isFriend(bob.number));

        server.changeGroupAs(bob.number, "trip-group", "Trip", java.util.Arrays.asList(bob.number, alice.number));
        await("the group's members stored", () -> DatabaseFactory.getGroupDatabase(app()).isMember("trip-group", alice.number));
    }
}
