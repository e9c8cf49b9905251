/*
 * Drives the Huawei push path with broadcasts. First comes a REGISTRATION intent carrying a device
 * token, which must reach the server as the account's push token. Then, after the message
 * connection is closed, comes a RECEIVE intent whose msg_data names the account. Each broadcast is
 * followed by idling the main looper so the app's receiver runs before the test starts waiting.
 */
package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;

import android.content.Intent;

import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.service.MessageRetrievalService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.nio.charset.StandardCharsets;

/**
 * Huawei's push service gives the device a token, which is uploaded for the account; a
 * push message for the account (while its connection is down) fetches the waiting messages.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void tokenIsUploadedAndAPushFetchesTheMessages() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        atHome(alice);

        // setPackage keeps the broadcast inside the app's own receivers.
        app().sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
                .setPackage(app().getPackageName())
                .putExtra("device_token", "hw-token-1")
                .putExtra("belongId", "1"));
        ShadowLooper.idleMainLooper();
        await("the token uploaded", () -> "hw-token-1".equals(server.pushTokenOf(alice.number)));

        // Waiting for getPipe to return null confirms the connection is gone before Bob's message
        // is sent, so the message is sent while the connection is down.
        MessageRetrievalService.getPipe().disconnect();
        await("the connection down", () -> MessageRetrievalService.getPipe() == null);
        sendText(bob, alice, "sent while offline");
        // The payload is the UTF-8 bytes of a JSON object holding the account's number.
        app().sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE")
                .setPackage(app().getPackageName())
                .putExtra("msg_data", ("{\"number\":\"" + alice.number + "\"}").getBytes(StandardCharsets.UTF_8)));
        ShadowLooper.idleMainLooper();
        awaitMessage(bob.number, "sent while offline");
    }
}
