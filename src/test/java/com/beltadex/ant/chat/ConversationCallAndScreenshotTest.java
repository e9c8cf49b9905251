/*
 * Tests two features of an open conversation between Alice and Bob, both starting from a setup
 * that logs Alice in and waits for Bob's greeting in her chat list. The screenshot test registers
 * DeviceMediaStore under the media store authority and announces a change to an image entry, so
 * anything the app reads back for it comes from that provider's query. It then checks the update
 * the server holds for Bob and the notices shown in the chat and the list. The call test goes
 * through the title's popup menu and the permission prompt, drains the started services for the
 * call service's intent and opens the started call activity.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupMenu;

import com.beltadex.ant.R;
import com.beltadex.ant.WebRtcCallActivity;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.service.WebRtcCallService;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.List;

/**
 * From an open conversation: a screenshot taken while it shows is told to the chat
 * partner; the title's call button starts a voice or video call through the call stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ConversationCallAndScreenshotTest {

    private User alice, bob;
    private AntHomeActivity home;
    private ConversationListFragment list;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        // Only Alice and Bob are made friends; both tests talk to Bob.
        MessagingServer.get().addFriends(alice.number, bob.number);
        home = logInToHome(alice);
        list = chatList(home);
        sendText(bob, alice, "hi Alice");
        awaitRow(list, bob, "hi Alice");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * The device stores a screenshot while the conversation shows; Bob's devices get the notice (update type 19).
     * Alice's copy, and Bob's screenshot as she receives it, read as notices in the chat and the chat list.
     */
    @Test
    public void screenshotIsToldToThePartner() {
        ConversationFragment chat = openConversationWith(home, list, bob);
        // The provider is registered only after the conversation is open, so the change notice
        // below arrives while the chat shows.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);

        // The change is only announced; DeviceMediaStore stores nothing, so whatever the app reads
        // back comes from its fixed query row.
        app().getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);

        awaitTimed("Bob told of the screenshot", () -> !updatesFor(bob, alice).isEmpty());
        MessagingServer.Envelope notice = updatesFor(bob, alice).get(0);
        // The conversation id is Alice's number, then a colon, then Bob's.
        assertEquals(alice.number + ":" + bob.number, notice.getConvId());
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(notice.getContent()).getAsJsonObject();
        assertEquals(19, json.get("updateType").getAsInt());
        awaitTimed("Alice's notice shown", () -> shownMessages(chat).contains(text(R.string.conversation_screenshot_notice, "Alice")));

        // The update is built by hand and sent as Bob, with convId in the same Alice:Bob form the
        // server reported above and oneself false.
        java.util.Map<String, Object> screenshot = new java.util.HashMap<>();
        screenshot.put("convId", alice.number + ":" + bob.number);
        screenshot.put("number", bob.number);
        screenshot.put("username", "Bob");
        screenshot.put("oneself", false);
        MessagingServer.get().sendUpdateAs(bob.number, alice.number, java.util.Map.of("type", "SCREENSHOT", "screenshot", screenshot));
        String bobsNotice = text(R.string.conversation_screenshot_notice, "Bob");
        awaitTimed("Bob's notice shown", () -> shownMessages(chat).contains(bobsNotice));
        home.onBackPressed();   // back to the chat list
        // After going back, the chat-list row for Bob must show his notice as its latest text.
        awaitRow(list, bob, bobsNotice);
    }

    /** The call button offers voice and video; a video call asks for the microphone and camera, then reaches the call stand-in. */
    @Test
    public void callButtonStartsAVideoCall() {
        ConversationFragment chat = openConversationWith(home, list, bob);

        tap(chat.getBinding().titleBinding.videoButton);
        // The popup is read back from Robolectric's record of the last one shown; item 0 must be
        // voice and item 1 video.
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("the call options", options);
        assertEquals(text(R.string.call_record_voice_call), options.getMenu().getItem(0).getTitle().toString());
        assertEquals(text(R.string.call_record_video_call), options.getMenu().getItem(1).getTitle().toString());
        // Choosing item 1 goes straight to the click listener the shadow recorded for the popup.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().getItem(1));
        // answerPermissions answers the prompt for the two permissions a video call asks for.
        answerPermissions(home, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        Intent service = null;
        Intent started;
        // Every started service is drained and the last one naming WebRtcCallService is kept, so
        // other services started along the way don't hide it.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (WebRtcCallService.class.getName().equals(started.getComponent().getClassName())) service = started;
        }
        assertNotNull("the call service asked to call", service);
        assertEquals("CALL_OUTGOING", service.getAction());
        // The remote address comes back as an Address parcelable whose serialize() must give Bob's
        // number.
        assertEquals(bob.number, ((Address) service.getParcelableExtra("remote_address")).serialize());
        // A default of -1 tells an absent extra apart from 0; the video choice must set 1.
        assertEquals(1, service.getIntExtra("EXTRA_IS_VIDEO_CALL", -1));
        Intent screen = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebRtcCallActivity.class.getName(), screen.getComponent().getClassName());
        // With false as the default, the check passes whether the extra is absent or false.
        assertFalse(screen.getBooleanExtra("not_friend_hangup", false));
        // open starts the call activity from the captured intent, and it must show the video call
        // label.
        assertTrue(shows(open(screen), text(R.string.call_record_video_call)));
    }

    /** The device's media store as the conversation sees it: one picture, a screenshot by its name. */
    public static class DeviceMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns and gets one row, whatever
            // the uri, selection or sort.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> columns = List.of(projection);
            // The projection must name both DISPLAY_NAME and DATA; other requested columns stay
            // null in the row.
            Object[] row = new Object[projection.length];
            row[columns.indexOf(MediaStore.Images.Media.DISPLAY_NAME)] = "Screenshot_20261216.png";
            row[columns.indexOf(MediaStore.Images.Media.DATA)] = "/sdcard/Pictures/Screenshots/Screenshot_20261216.png";
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the PNG type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are refused: insert returns null, and delete and update report no rows
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
