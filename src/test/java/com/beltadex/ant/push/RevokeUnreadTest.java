package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;
import static org.junit.Assert.assertEquals;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.recipients.Recipient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.Arrays;

/**
 * A friend revokes messages the user has not read yet: they go from the chat, and the chat's
 * unread count drops by them alone.
 */
@RunWith(RobolectricTestRunner.class)
public class RevokeUnreadTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void revokingUnreadMessagesLowersTheUnreadCountByThem() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        atHome(alice);

        // Sent earlier by their clocks: a system push whose time equals a stored message's is dropped.
        long sent = System.currentTimeMillis() - 1000;
        String first  = server.sendMessageAs(bob.number, alice.number, sent - 2, "{\"body\":\"first\"}");
        String second = server.sendMessageAs(bob.number, alice.number, sent - 1, "{\"body\":\"second\"}");
        server.sendMessageAs(bob.number, alice.number, sent, "{\"body\":\"third\"}");
        await("three messages stored", () -> bodies(bob.number).size() == 3);
        long threadId = DatabaseFactory.getThreadDatabase(app())
                .getThreadIdIfExistsFor(Recipient.from(app(), Address.fromSerialized(bob.number), false));
        // The conversation's count is updated just after the third message is stored.
        await("three messages unread", () -> DatabaseFactory.getThreadDatabase(app()).getThreadRecord(threadId).getUnreadCount() == 3);

        server.revokeAs(bob.number, alice.number, Arrays.asList(first, second));
        await("two messages revoked", () -> bodies(bob.number).size() == 1);
        settle();
        assertEquals(Arrays.asList("third"), bodies(bob.number));
        assertEquals(1, DatabaseFactory.getThreadDatabase(app()).getThreadRecord(threadId).getUnreadCount());
    }
}
