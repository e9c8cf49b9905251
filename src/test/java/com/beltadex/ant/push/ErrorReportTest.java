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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * J06: when the server's domain can't be reached, the failed requests are reported for that
 * domain, once: further failures within the hour are not reported again.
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
    public void anUnreachableDomainIsReportedOncePerHour() throws IOException {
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

        File log = new File(app().getFilesDir(), "report_log");
        await("the failure reported", () -> {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return log.exists();
        });
        for (int tick = 0; tick < 6; tick++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            settle();
        }
        assertEquals(1, reportsFor(log, domain));
        assertEquals(1, DatabaseFactory.getDeleteCacheMessageDatabase(app()).getAll().size());
    }

    private static int reportsFor(File log, String domain) throws IOException {
        int reports = 0;
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            if (line.contains("\"domain\":\"" + domain + "\"")) reports++;
        }
        return reports;
    }
}
