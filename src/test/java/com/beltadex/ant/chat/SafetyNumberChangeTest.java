/*
 * Checks what Alice's app does when Bob's identity key on the messaging server changes, and the
 * screen that shows and marks the safety number. setUp gives Bob the known key pair bobKey on the
 * server before Alice logs in, and has Bob send her a message. The first test replaces that key
 * and waits until the conversation reports itself unverified. It then checks that the next send
 * waits on a dialog and that the failed message is resent from its status menu. The other two
 * tests open VerifyIdentityActivity, through Bob's details or a built intent, and check the
 * verified status in the identity database.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import android.widget.Button;
import android.widget.TextView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.VerifyIdentityActivity;
import com.beltadex.ant.crypto.IdentityKeyParcelable;
import com.beltadex.ant.crypto.IdentityKeyUtil;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.IdentityDatabase;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.OutgoingMessageItemLayout;
import com.beltadex.ant.ui.friends.FriendDetailActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.fingerprint.NumericFingerprintGenerator;
import org.whispersystems.libsignal.util.KeyHelper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.Arrays;

/**
 * Bob's safety number changes (he installed the app again); Alice's message to the old one is
 * not sent, and her next one waits for her to accept the change, then goes; the failed one is
 * sent again from its status menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SafetyNumberChangeTest {

    private final MessagingServer server = MessagingServer.get();
    private User alice, bob;
    private AntHomeActivity home;
    private ConversationListFragment list;
    /**
     * JUnit makes a new instance for each test, so each test gets its own pair; the fingerprint
     * check rebuilds Bob's view from its public key.
     */
    private final IdentityKeyPair bobKey = KeyHelper.generateIdentityKeyPair();

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        server.setIdentityKeyAs(bob.number, bobKey.getPublicKey().serialize());
        home = logInToHome(alice);
        list = chatList(home);
        sendText(bob, alice, "hi Alice");
        awaitRow(list, bob, "hi Alice");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void changedSafetyNumberIsAcceptedBeforeSending() {
        ConversationFragment chat = openConversationWith(home, list, bob);
        sendFromEditor(chat, "first");
        // The first message goes out while the server still has bobKey for Bob.
        awaitTimed("Bob got the first message", () -> bodiesReceivedBy(bob).contains("first"));

        // An unrelated new pair replaces Bob's key on the server; only its public half is used.
        server.setIdentityKeyAs(bob.number, KeyHelper.generateIdentityKeyPair().getPublicKey().serialize());
        sendFromEditor(chat, "second");
        // The second message is sent against the new key; the wait ends when the conversation's
        // handler reports the identity unverified.
        awaitTimed("the second message failed", () -> chat.atHandler.isUnverified());
        settle();

        sendFromEditor(chat, "third");
        // The third send is expected to show a dialog rather than send; getLatestDialog gives the
        // last dialog shown, and the cast fails if that is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the safety number dialog", dialog);
        assertTrue(dialog.isShowing());
        assertTrue(AppStart.texts(dialog.getWindow().getDecorView()).contains(text(R.string.safety_number_changed)));
        // Exactly ["first"]: neither the failed second message nor the held third one has reached
        // Bob.
        assertEquals("nothing sent before the answer", Arrays.asList("first"), bodiesReceivedBy(bob));

        // The positive button accepts the change; idling the looper runs what the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        awaitTimed("Bob got the third message", () -> bodiesReceivedBy(bob).contains("third"));
        // Bob has first and third, in that order; second stays missing until it is resent below.
        assertEquals(Arrays.asList("first", "third"), bodiesReceivedBy(bob));

        // The failed message is sent again from its status icon's menu.
        awaitTimed("the messages shown", () -> shownMessages(chat).contains("second"));
        OutgoingMessageItemLayout failed = find(rowShowing(chat, "second"), OutgoingMessageItemLayout.class);
        assertNotNull("the failed message's status", failed.statusImageView);
        // performClick returns true only when the view has a click listener.
        assertTrue(failed.statusImageView.performClick());
        ShadowLooper.idleMainLooper();
        // The click opened a popup menu; the latest one is taken and its resend entry picked.
        pick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu(), text(R.string.message_action_resend));
        awaitTimed("Bob got the second message", () -> bodiesReceivedBy(bob).contains("second"));
    }

    /** Bob's details open the safety number, the same one Bob's side works out; Alice marks it verified. */
    @Test
    public void safetyNumberIsShownAndMarkedVerified() {
        ConversationFragment chat = openConversationWith(home, list, bob);
        sendFromEditor(chat, "hi Bob");
        awaitTimed("Bob got the message", () -> bodiesReceivedBy(bob).contains("hi Bob"));
        // Tapping the conversation's title is expected to open Bob's details, which next waits
        // for.
        tap(chat.requireView().findViewById(R.id.title_layout));
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        settle();
        tap(detail, R.id.verify_identity_container);
        VerifyIdentityActivity verify = next(VerifyIdentityActivity.class);

        // Builds the displayable number from Bob's side: his number and bobKey as local, Alice's
        // number and the app's own identity key as remote, fingerprint version 1 and 5200
        // iterations. Matching it to Alice's screen shows that both sides display the same number.
        String bobSees = new NumericFingerprintGenerator(5200).createFor(1, bob.number.getBytes(), bobKey.getPublicKey(),
                alice.number.getBytes(), IdentityKeyUtil.getIdentityKeyPair(app()).getPublicKey()).getDisplayableFingerprint().getDisplayText();
        TextView number = verify.findViewById(R.id.verify_identity_number);
        // Whitespace in the shown text is removed before comparing, so only the digits must match.
        assertEquals(bobSees, number.getText().toString().replaceAll("\\s", ""));

        Button button = verify.findViewById(R.id.verify_identity_button);
        assertEquals(text(R.string.verify_identity_mark_verified), button.getText().toString());
        // One tap both stores VERIFIED for Bob and flips the button's label from mark to clear.
        tap(button);
        assertEquals(IdentityDatabase.VerifiedStatus.VERIFIED, DatabaseFactory.getIdentityDatabase(app())
                .getIdentity(Address.fromSerialized(bob.number)).get().getVerifiedStatus());
        assertEquals(text(R.string.verify_identity_clear_verified), button.getText().toString());
    }

    /** Marked verified, the screen is made again (the device turned): it still shows the mark, and the next tap clears it. */
    @Test
    public void verifiedMarkSurvivesTheScreenMadeAgain() {
        sendFromEditor(openConversationWith(home, list, bob), "hi Bob");
        awaitTimed("Bob got the message", () -> bodiesReceivedBy(bob).contains("hi Bob"));
        Address address = Address.fromSerialized(bob.number);
        // The extras carry the address, Bob's original key and verified_state false; the first tap
        // is then expected to mark Bob verified.
        Intent intent = new Intent(app(), VerifyIdentityActivity.class).putExtra("address", address)
                .putExtra("recipient_identity", new IdentityKeyParcelable(bobKey.getPublicKey()))
                .putExtra("verified_state", false);
        VerifyIdentityActivity verify = open(intent);
        tap(verify, R.id.verify_identity_button);
        assertEquals(IdentityDatabase.VerifiedStatus.VERIFIED, DatabaseFactory.getIdentityDatabase(app())
                .getIdentity(address).get().getVerifiedStatus());

        Bundle state = new Bundle();
        // Saves the screen's state into the bundle, as Android does before it makes an activity
        // again on rotation.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(verify, state);
        // The new screen gets the same intent, still saying verified_state false, plus the saved
        // bundle; so its clear label cannot come from that extra.
        VerifyIdentityActivity turned = Robolectric.buildActivity(VerifyIdentityActivity.class, intent).setup(state).get();
        Button button = turned.findViewById(R.id.verify_identity_button);
        assertEquals(text(R.string.verify_identity_clear_verified), button.getText().toString());
        tap(button);
        // The second tap returns Bob's status to DEFAULT.
        assertEquals(IdentityDatabase.VerifiedStatus.DEFAULT, DatabaseFactory.getIdentityDatabase(app())
                .getIdentity(address).get().getVerifiedStatus());
    }
}
