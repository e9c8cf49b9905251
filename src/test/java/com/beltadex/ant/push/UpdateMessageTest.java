/*
 * Checks that update pushes Bob sends through the test server reach Alice's device. A typing
 * update is posted on the EventBus and caught by this test's own subscriber, and a screenshot
 * update ends up as a message in the chat with Bob. The test registers itself on the default
 * EventBus only after Alice is at home, and tearDown unregisters it before the screens are closed.
 */
package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.*;
import static org.junit.Assert.assertEquals;

import com.beltadex.ant.events.TypingStateEvent;
import com.beltadex.ant.home.HomeFlows.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Update messages the server passes on from the other user: typing reaches the screens as
 * an event, and a screenshot of the chat is noted in the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateMessageTest {

    /**
     * Events may be added from whatever thread posts them while the test thread polls the list in
     * await, so a copy-on-write list lets both use it without locking.
     */
    private final List<TypingStateEvent> typing = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Found by EventBus through this annotation once the test registers itself; in the default
     * thread mode it runs on the posting thread.
     */
    @Subscribe
    public void onTyping(TypingStateEvent event) {
        typing.add(event);
    }

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        closeScreens();
    }

    @Test
    public void typingAndScreenshotsFromTheOtherUserAreApplied() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        atHome(alice);
        // Registering here means only typing events posted from this point on are recorded.
        EventBus.getDefault().register(this);
        // The conversation id is the two numbers joined by a colon, Alice's first: numbers "A" and
        // "B" give "A:B".
        String convId = alice.number + ":" + bob.number;

        Map<String, Object> typingState = new HashMap<>();
        typingState.put("convId", convId);
        typingState.put("number", bob.number);
        typingState.put("username", "Bob");
        // The state map nests inside the update under "typingState", beside a "type" that names
        // the kind of update; the screenshot update below has the same shape.
        Map<String, Object> typingUpdate = new HashMap<>();
        typingUpdate.put("type", "TYPING_STATE");
        typingUpdate.put("typingState", typingState);
        server.sendUpdateAs(bob.number, alice.number, typingUpdate);
        // Polls until the subscriber has recorded at least one event; the first recorded event
        // must be Bob's.
        await("Bob typing", () -> !typing.isEmpty());
        assertEquals(bob.number, typing.get(0).number);

        Map<String, Object> screenshot = new HashMap<>();
        screenshot.put("convId", convId);
        screenshot.put("number", bob.number);
        screenshot.put("username", "Bob");
        screenshot.put("oneself", false);
        Map<String, Object> screenshotUpdate = new HashMap<>();
        screenshotUpdate.put("type", "SCREENSHOT");
        screenshotUpdate.put("screenshot", screenshot);
        server.sendUpdateAs(bob.number, alice.number, screenshotUpdate);
        // The screenshot notice is looked for by a field of its stored body rather than by any
        // shown text.
        awaitMessage(bob.number, "\"updateType\":19");
    }
}
