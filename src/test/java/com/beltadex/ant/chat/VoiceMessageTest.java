/*
 * Robolectric tests in which Alice records a voice message to Bob with the microphone button and
 * its recording dialog, then checks what the messaging server took for Bob and how the message
 * behaves in her conversation. setUp makes the two users friends, logs Alice in and waits until a
 * text from Bob shows in her chat list, so each test's conversation starts with exactly one row.
 * The first test reads the voice note from the server's JSON, plays it from its bubble and
 * switches the output through the bubble's popup menu. The second test records under a time zone
 * with a half-hour offset, restoring the default zone afterwards.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;
import com.beltadex.ant.audio.PlayerManager;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseBubbleView;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** A voice message is recorded from the microphone button, reaches the other account as a voice note and plays from its bubble. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class VoiceMessageTest {

    /**
     * The shared messaging server: setUp registers the friendship through it and voiceNoteFor
     * reads Bob's incoming messages from it.
     */
    private final MessagingServer server = MessagingServer.get();
    private User alice, bob;
    private AntHomeActivity home;
    private ConversationListFragment list;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        home = logInToHome(alice);
        list = chatList(home);
        // Bob's greeting is the conversation's first row, which is why the tests wait for two rows
        // and read the voice message from index 1.
        sendText(bob, alice, "say something");
        awaitRow(list, bob, "say something");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void recordedVoiceMessageReachesTheOtherAccountAndPlaysThroughEitherOutput() {
        ConversationFragment chat = openConversationWith(home, list, bob);

        tap(chat.getBinding().micButton);
        // The recording panel only opens once the microphone permission has been answered, so the
        // dialog is fetched after this call.
        answerPermissions(home, Manifest.permission.RECORD_AUDIO);
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the recording panel", panel);
        assertTrue(panel.isShowing());
        // The simulated clock moves on 3 s while the panel is open; the checks below expect a
        // duration of at least 3000 ms and a label of 00:03.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        panel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // awaitTimed polls voiceNoteFor until the server holds an attachment flagged as a voice
        // note for Bob.
        awaitTimed("Bob got the voice message", () -> voiceNoteFor(bob) != null);
        JsonObject note = voiceNoteFor(bob);
        assertEquals("audio/aac", note.get("contentType").getAsString());
        assertTrue("its length", note.get("duration").getAsLong() >= 3000);

        // Alice plays it back from its bubble (the device's player takes the recording as 3 s of sound).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Two rows: Bob's greeting at index 0, the voice message at index 1.
        awaitTimed("the voice message shown", () -> rows(chat).size() == 2);
        View bubble = find(rows(chat).get(1), BaseBubbleView.class);
        tapOnScreen(bubble);
        // Runs the main looper 1 s ahead so that the tasks the tap posts to start playback have
        // run before the player is checked.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        PlayerManager player = PlayerManager.getInstance(app());
        assertNotNull("playing", player.getCurrentItem());
        assertTrue(player.getCurrentItem().getAttachment().getUri().getPath().endsWith(".aac"));

        // Its menu plays it through the other output than the current one, and offers its text.
        android.media.AudioManager audio = (android.media.AudioManager) app().getSystemService(android.content.Context.AUDIO_SERVICE);
        // With the speakerphone off, the earpiece is the current output, so the menu must offer
        // the speaker and not the earpiece.
        audio.setSpeakerphoneOn(false);
        android.widget.PopupMenu menu = longPressBubble(chat);
        assertTrue(hasItem(menu, text(R.string.message_action_speech_to_text)));
        assertTrue(!hasItem(menu, text(R.string.message_action_play_earpiece)));
        pick(menu, text(R.string.message_action_play_speaker));
        assertTrue("through the speaker", audio.isSpeakerphoneOn());
        // A new long press builds a fresh menu; with the speaker now on, it offers the earpiece.
        pick(longPressBubble(chat), text(R.string.message_action_play_earpiece));
        assertTrue("through the earpiece", !audio.isSpeakerphoneOn());
    }

    @Test
    public void voiceMessageLengthShowsRightInAZoneWithAHalfHourOffset() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Kolkata's UTC offset is +5:30, not a whole number of hours; the 3 s recording must still
        // be labelled 00:03.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ConversationFragment chat = openConversationWith(home, list, bob);
            tap(chat.getBinding().micButton);
            answerPermissions(home, Manifest.permission.RECORD_AUDIO);
            AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            panel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            awaitTimed("the voice message shown", () -> rows(chat).size() == 2);
            assertTrue(com.beltadex.ant.AppStart.texts(rows(chat).get(1)).contains("00:03"));
        } finally {
            // Restored in finally so that later tests in the same JVM get the original zone even
            // when an assertion fails.
            java.util.TimeZone.setDefault(zone);
        }
    }

    /**
     * Long-presses the voice message's bubble (row 1) and returns the popup menu Robolectric
     * recorded last; each call opens a new menu.
     */
    private static android.widget.PopupMenu longPressBubble(ConversationFragment chat) {
        assertTrue(find(rows(chat).get(1), BaseBubbleView.class).performLongClick());
        ShadowLooper.idleMainLooper();
        return org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
    }

    private static boolean hasItem(android.widget.PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // getTitle returns a CharSequence, so it is turned into a String before comparing.
            if (title.equals(String.valueOf(menu.getMenu().getItem(i).getTitle()))) return true;
        }
        return false;
    }

    /** The first voice note among the attachments the server took for the user, or null. */
    private JsonObject voiceNoteFor(User user) {
        for (MessagingServer.Message message : server.messagesReceivedBy(user.number)) {
            JsonObject json = JsonParser.parseString(message.getContent()).getAsJsonObject();
            // Messages with no attachments array, such as plain texts, are skipped.
            if (!json.has("attachments") || !json.get("attachments").isJsonArray()) continue;
            for (com.google.gson.JsonElement pointer : json.getAsJsonArray("attachments")) {
                // Returns the attachment pointer object itself, whose contentType and duration
                // fields the test reads.
                if (pointer.getAsJsonObject().get("voiceNote").getAsBoolean()) return pointer.getAsJsonObject();
            }
        }
        return null;
    }
}
