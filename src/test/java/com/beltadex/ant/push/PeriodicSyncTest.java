/*
 * Checks that a queued acknowledgement of a received message is sent on a later 5 s tick and
 * removed from the delete-cache queue. The app is brought to the foreground first. The process
 * lifecycle is put back in the background afterwards, since ProcessLifecycleOwner is one instance
 * shared by every test.
 */
package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.home.HomeFlows.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.concurrent.TimeUnit;

/**
 * Every 5 s while the app is in front, the acknowledgements of stored messages go to the
 * server together, and leave the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicSyncTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        toBackground();
        closeScreens();
    }

    @Test
    public void acknowledgementsAreSentOnTheNextTick() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        atHome(alice);
        toForeground();
        sendText(bob, alice, "ack me");
        awaitMessage(bob.number, "ack me");
        // Confirms the acknowledgement is queued first, so the empty check below can't pass before
        // anything was queued.
        await("the acknowledgement queued", () -> !DatabaseFactory.getDeleteCacheMessageDatabase(app()).getAll().isEmpty());

        // Each poll advances the main looper by 5 s, letting one tick run, until the queue reads
        // empty.
        await("the acknowledgements sent", () -> {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return DatabaseFactory.getDeleteCacheMessageDatabase(app()).getAll().isEmpty();
        });
    }
}
