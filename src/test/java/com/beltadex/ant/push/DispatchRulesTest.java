package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobs.PushNotificationReceiveJob;
import com.beltadex.ant.recipients.Recipient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;

/**
 * The rules the push dispatch rests on: a system push that comes twice (same time) is applied once, an
 * envelope of an unknown type and one for a numeric conversation 3..1000 store nothing, and a
 * payload that can't be read is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchRulesTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void repeatedUnknownAndUnreadableEnvelopesChangeNothing() {
        atHome(newUser("Alice"));
        PushNotificationReceiveJob job = new PushNotificationReceiveJob(app());
        long time = System.currentTimeMillis();

        job.handle(systemPush(time, "{\"target\":\"100900\",\"remarkName\":\"Rob\"}"));
        job.handle(systemPush(time, "{\"target\":\"100900\",\"remarkName\":\"Bobby\"}"));
        assertEquals("Rob", Recipient.from(app(), Address.fromSerialized("100900"), false).getRemarks());

        job.handle(new SignalServiceEnvelope(99, "100901", "1", time, time, "u-1", "100901", "{\"body\":\"?\"}"));
        job.handle(new SignalServiceEnvelope(1, "100902", "1", time, time, "u-2", "500", "{\"body\":\"group notice\"}"));
        job.handle(new SignalServiceEnvelope(1, "100903", "1", time, time, "u-3", "100903", "not json"));
        assertTrue(bodies("100901").isEmpty());
        assertTrue(bodies("100902").isEmpty());
        assertTrue(bodies("100903").isEmpty());
        assertEquals(0, DatabaseFactory.getThreadDatabase(app()).getUnreadCount());
    }

    /** A remark change (system push 6) from the account's other device, at time. */
    private static SignalServiceEnvelope systemPush(long time, String content) {
        String push = "{\"type\":6,\"content\":" + org.json.JSONObject.quote(content) + "}";
        return new SignalServiceEnvelope(11, "100800", "2", time, time, "p-" + content.hashCode(), "100800", push);
    }
}
