package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.beltadex.ant.ApplicationContext;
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
 * When the server's domain can't be reached, the failed request is reported to the server
 * for that domain, once: further failures within the hour are not reported again.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    private String apiUrl;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        if (apiUrl != null) MessagingServer.get().setReachable(apiUrl, true);
        toBackground();
        closeScreens();
    }

    @Test
    public void anUnreachableDomainIsReportedOncePerHour() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        atHome(alice);
        toForeground();
        apiUrl = ApplicationContext.getInstance().getApiDomainUrl();
        String domain = Uri.parse(apiUrl).getHost();

        server.setReachable(apiUrl, false);
        sendText(bob, alice, "arrives over the open connection");
        awaitMessage(bob.number, "arrives over the open connection");
        await("the acknowledgement queued", () -> !DatabaseFactory.getDeleteCacheMessageDatabase(app()).getAll().isEmpty());
        ticks(2);
        // The domain is back before the last failure is reported (5 s after it): that report reaches the server.
        server.setReachable(apiUrl, true);
        await("the failure reported", () -> {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return !server.errorReportsFor(domain).isEmpty();
        });

        server.setReachable(apiUrl, false);
        sendText(bob, alice, "a second one");
        awaitMessage(bob.number, "a second one");
        ticks(3);
        server.setReachable(apiUrl, true);
        ticks(2);
        assertEquals(1, server.errorReportsFor(domain).size());
    }

    /** The app runs for the given number of its 5 s sync ticks (each sends the queued acknowledgements). */
    private static void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            settle();
        }
    }
}
