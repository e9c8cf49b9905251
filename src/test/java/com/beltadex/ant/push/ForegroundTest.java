package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.beltadex.ant.home.HomeFlows.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.List;

/**
 * With the app in front the account shows online and the launcher badge is cleared; when
 * the user leaves the app it goes offline and the badge shows the unread messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void onlineStatusAndBadgeFollowTheApp() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        atHome(alice);
        toForeground();
        await("Alice online", () -> server.isOnline(alice.number));
        assertEquals(0, lastBadge());

        sendText(bob, alice, "are you there?");
        awaitMessage(bob.number, "are you there?");
        toBackground();
        await("Alice offline", () -> !server.isOnline(alice.number));
        assertEquals(1, lastBadge());
    }

    /** The count of the launcher badge broadcast the app sent last. */
    private static int lastBadge() {
        List<Intent> sent = org.robolectric.Shadows.shadowOf(app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }
}
