/*
 * Sends two service messages to the account through the test server and waits for them in the
 * conversation with address "1". The first is a plain welcome body; the second is a LOGIN_MESSAGE
 * whose JSON body the app rewords into text naming the device and its IP. The test also checks
 * that this conversation's recipient carries the app's name as its profile name.
 */
package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;
import static org.junit.Assert.assertEquals;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.recipients.Recipient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.HashMap;
import java.util.Map;

/**
 * A service message from the system account is stored in its conversation, which gets the
 * app's name; a login notice is worded from its device and address.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceMessageTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void serviceMessagesAndLoginNoticesAreStored() {
        User alice = newUser("Alice");
        atHome(alice);

        Map<String, Object> welcome = new HashMap<>();
        welcome.put("body", "Welcome to Ant");
        MessagingServer.get().sendServiceMessage(alice.number, welcome);
        awaitMessage("1", "Welcome to Ant");
        assertEquals(text(R.string.app_name), Recipient.from(app(), Address.fromSerialized("1"), false).getProfileName());

        Map<String, Object> login = new HashMap<>();
        login.put("type", "LOGIN_MESSAGE");
        // loginTime, deviceName and ip are the fields the notice is built from; the awaited text
        // shows deviceName followed by the ip in parentheses.
        login.put("body", "{\"loginTime\":0,\"deviceName\":\"Office PC\",\"ip\":\"192.0.2.7\"}");
        MessagingServer.get().sendServiceMessage(alice.number, login);
        awaitMessage("1", "Office PC (IP 192.0.2.7)");
    }
}
