/*
 * Covers four ways the server's connection state reaches the app: a sign-out of the account's
 * devices, a ban, a dropped pipe, and a sign-out while the pipe is already closed. Each test logs
 * a fresh user in to the home screen with the pipe open and triggers the event through the test
 * MessagingServer. It then checks the app's reaction through the next started screen, the relogin
 * preference, the connection status or a newly delivered message.
 */
package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.ui.setting.OnlineStatusChangeEvent;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.service.MessageRetrievalService;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.api.SignalServiceMessagePipe;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * The connection's state and the server's account events reach the app: signed out from
 * elsewhere, the user is sent to the login home (also when it happened while the connection was
 * down); banned, the app shows itself disconnected; a connection that drops is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketEventsTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void signedOutElsewhereTheUserIsSentToTheLoginHome() {
        User alice = newUser("Alice");
        atHome(alice);
        // Waits for CONNECTED so the sign-out is issued to an app that already sees itself online.
        await("connected", () -> ApplicationContext.getInstance().getConnectStatus() == OnlineStatusChangeEvent.ConnectStatus.CONNECTED);

        MessagingServer.get().signOutDevices(alice.number);
        // nextScreen gives the next intent started, which must name LoginHomeActivity, and the
        // relogin flag must be set in preferences.
        assertEquals(LoginHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(PreferenceUtil.isReloginRequired(app()));
    }

    @Test
    public void bannedTheAppIsDisconnected() {
        User alice = newUser("Alice");
        atHome(alice);
        await("connected", () -> ApplicationContext.getInstance().getConnectStatus() == OnlineStatusChangeEvent.ConnectStatus.CONNECTED);

        MessagingServer.get().setBanned(alice.number, true);
        await("disconnected", () -> ApplicationContext.getInstance().getConnectStatus() == OnlineStatusChangeEvent.ConnectStatus.DISCONNECTED);
    }

    @Test
    public void aDroppedConnectionIsOpenedAgain() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        MessagingServer.get().addFriends(alice.number, bob.number);
        atHome(alice);

        // The old pipe is kept so the wait can tell a reopened connection from the dropped one
        // still being returned.
        SignalServiceMessagePipe dropped = MessageRetrievalService.getPipe();
        dropped.disconnect();
        await("the connection open again", () -> MessageRetrievalService.getPipe() != null && MessageRetrievalService.getPipe() != dropped);
        // A message that arrives after the drop shows the new pipe carries traffic.
        sendText(bob, alice, "sent after the drop");
        awaitMessage(bob.number, "sent after the drop");
    }

    @Test
    public void signedOutElsewhereWhileDisconnectedTheUserIsSentToTheLoginHome() {
        User alice = newUser("Alice");
        atHome(alice);

        // The sign-out is issued right after the pipe is closed, the case where the event happens
        // while the app is offline.
        MessageRetrievalService.getPipe().disconnect();
        MessagingServer.get().signOutDevices(alice.number);
        assertEquals(LoginHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(PreferenceUtil.isReloginRequired(app()));
    }
}
