package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;
import org.whispersystems.signalservice.internal.push.ResponseDelCacheMsg;

/**
 * What the server hands the device over its connection goes through PushReceivedJob: a
 * message from another user is kept, decrypted and stored, and its acknowledgement queued; a
 * system push (here a friend's new profile name) is applied.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeDispatchTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void envelopesAreReceivedAndDispatchedByType() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        AntHomeActivity home = atHome(alice);

        sendText(bob, alice, "hello through the pipe");
        awaitRow(chatList(home), bob, "hello through the pipe");
        await("the acknowledgement queued", () -> {
            for (ResponseDelCacheMsg.DeleteMessages ack : DatabaseFactory.getDeleteCacheMessageDatabase(app()).getAll()) {
                if (ack.toString().contains(bob.number)) return true;
            }
            return false;
        });

        server.renameAs(bob.number, "Robert");
        await("Bob's new name fetched", () -> "Robert".equals(
                com.beltadex.ant.recipients.Recipient.from(app(), com.beltadex.ant.database.Address.fromSerialized(bob.number), false).getProfileName()));
    }

    /** A picture this account sends from its phone is stored here as sent, with the picture downloaded. */
    @Test
    public void aPictureSentFromTheOtherDeviceIsStoredAsSentWithThePicture() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        MessagingServer.get().addFriends(alice.number, bob.number);
        atHome(alice);

        com.beltadex.ant.chatfile.AlbumFlows.sendPicture(alice, bob, "beach.png", 40, 30);
        org.junit.Assert.assertTrue(com.beltadex.ant.chatfile.MediaFlows.awaitDownloaded(bob,
                com.beltadex.ant.database.MediaDatabase.KIND_IMAGE, "beach.png").isOutgoing());
    }
}
