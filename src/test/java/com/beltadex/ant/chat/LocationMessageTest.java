/*
 * Robolectric test of sending a location from Alice's chat with Bob and opening it from the map
 * shown in that chat. setUp creates the two friends, logs Alice in and has Bob send a first
 * message so the chat is in her list. The test opens the attachment panel, starts the place picker
 * for a result, fills the picker's four fields and hands its result back to the home activity by
 * hand. It then waits for Bob's account to receive the location body. Last, it taps the map in the
 * second row and checks for a view intent with a geo URI for the entered coordinates.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.MapItemView;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;
import com.google.android.gms.location.places.ui.PlacePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/** A place picked from the attachment menu reaches the other account as a location; a tap on its map opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class LocationMessageTest {

    /**
     * Filled in by setUp; home and list are the screens of Alice's login.
     */
    private User alice, bob;
    private AntHomeActivity home;
    private ConversationListFragment list;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        MessagingServer.get().addFriends(alice.number, bob.number);
        home = logInToHome(alice);
        list = chatList(home);
        // Bob's message makes the chat with Bob show in Alice's list before the test opens it.
        sendText(bob, alice, "where are you?");
        awaitRow(list, bob, "where are you?");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void pickedPlaceReachesTheOtherAccountAndOpensOnTheMap() {
        ConversationFragment chat = openConversationWith(home, list, bob);

        // The emoji button is tapped to show the attachment panel, where the location choice is
        // then found by its localized text.
        tap(chat.getBinding().emojiButton);
        View item = clickableShowing(chat.getBinding().attachmentPanel, text(R.string.attachment_menu_location));
        assertNotNull("the location choice", item);
        assertTrue(item.performClick());
        ShadowLooper.idleMainLooper();
        // The picker is started for a result from the home activity, so the request is read from
        // home's shadow rather than the application's.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("the place picker", request);
        assertEquals(PlacePickerActivity.class.getName(), request.intent.getComponent().getClassName());

        // Robolectric builds the picker from the same intent and runs it through setup to the
        // resumed state.
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, request.intent).setup().get();
        ViewGroup form = (ViewGroup) picker.findViewById(android.R.id.content);
        // The form's first child holds the fields in a fixed order: name, address, latitude and
        // longitude, with the confirm button at index 4.
        ViewGroup fields = (ViewGroup) form.getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("Town hall");
        ((EditText) fields.getChildAt(1)).setText("Main Square 1");
        ((EditText) fields.getChildAt(2)).setText("48.2082");
        ((EditText) fields.getChildAt(3)).setText("16.3738");
        assertTrue(((Button) fields.getChildAt(4)).performClick());
        assertTrue(picker.isFinishing());
        // Robolectric does not route results between activities on its own, so the picker's result
        // intent is delivered to home with RESULT_OK for the original request.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The expected body is a fixed marker followed by the address, latitude and longitude,
        // each after a #!# separator. The name "Town hall" is not part of it.
        String body = "(AntLocation****XidSseDLdsw88996***)#!#Main Square 1#!#48.2082#!#16.3738";
        awaitTimed("Bob got the location", () -> bodiesReceivedBy(bob).contains(body));

        // The map shows in Alice's conversation; a tap opens the place in a map app.
        shadowOf(app()).clearNextStartedActivities();
        // Two rows are expected: Bob's first message and Alice's location, with the map in the
        // second.
        awaitTimed("the map shown", () -> rows(chat).size() == 2 && find(rows(chat).get(1), MapItemView.class) != null);
        assertTrue(find(rows(chat).get(1), MapItemView.class).imageView.performClick());
        // The main looper is run one second ahead, so anything the tap posts with a delay happens
        // before the started activity is read.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent map = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the map opened", map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Only the prefix is checked, so the URI may carry more after "48.2082,16.3738", the
        // latitude and longitude typed into the picker.
        assertTrue(map.getData().toString(), map.getData().toString().startsWith("geo:48.2082,16.3738"));
    }
}
