/*
 * Drives cloud message migration end to end under Robolectric on one device. Bob's message reaches
 * Alice's chat, and the cloud screen uploads the history and passes its QR content to the QR
 * screen. The conversation is then deleted locally, and that content goes back through the home
 * screen's scan to the check and receive screens. Helpers from HomeFlows, LoginFlows and MiscFlows
 * set up the device, the users and MessagingServer.get(). Each test runs setUpDevice first and
 * closeScreens after, so screens from one test do not carry into the next.
 */
package com.beltadex.ant.misc;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.misc.MiscFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.beans.MigrateCodeResult;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MmsSmsDatabase;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.syncmessage.MigrateMessageByCloudActivity;
import com.beltadex.ant.ui.setting.syncmessage.MigrateMessageCodeActivity;
import com.beltadex.ant.ui.setting.syncmessage.MigrateMessageQrCodeActivity;
import com.beltadex.ant.ui.setting.syncmessage.MigrateMessageReceiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * The chat history goes up encrypted to the server and the QR code names it; the
 * other device checks the scanned code (account, network, the upload still there) and, when it is
 * ready, fetches, decrypts and adds the history. The second device is played by clearing this
 * one's conversations before the code is scanned.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void historyMovesThroughTheCloudToAnotherDevice() throws Exception {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        // The friendship is set on the server before Alice logs in or Bob sends anything.
        MessagingServer.get().addFriends(alice.number, bob.number);
        AntHomeActivity home = logInToHome(alice);
        sendText(bob, alice, "see you at eight");
        awaitRow(chatList(home), bob, "see you at eight");
        MmsSmsDatabase messages = DatabaseFactory.getMmsSmsDatabase(app());
        // The thread id and the last message's uuid pin down the exact message, so its presence
        // can be checked before the upload, after the local delete and after the restore.
        long threadId = DatabaseFactory.getThreadDatabase(app())
                .getThreadIdFor(Recipient.from(app(), Address.fromSerialized(bob.number), false));
        String uuid = messages.getLastMessage(threadId).getMessageUuid();
        assertTrue(messages.hasMessage(uuid));

        // Opening the cloud screen starts the upload; by the time the QR screen's Intent comes
        // next, the progress bar must read 100.
        MigrateMessageByCloudActivity sender = openFromHome(home, MigrateMessageByCloudActivity.class);
        Intent qr = nextScreen();
        assertEquals(MigrateMessageQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(100, ((android.widget.ProgressBar) sender.findViewById(R.id.progress_bar)).getProgress());
        // The content extra is the QR payload; the test keeps it to play the scan later and to
        // check the same code a second time.
        String content = qr.getStringExtra("content");
        open(qr);

        // Deleting the thread leaves this device without the history, so the restore shows up as
        // hasMessage turning true again.
        DatabaseFactory.getThreadDatabase(app()).deleteConversation(threadId, bob.number);
        assertFalse(messages.hasMessage(uuid));

        // The other device scans the code from its home screen.
        scan(home, content);
        MigrateMessageCodeActivity check = next(MigrateMessageCodeActivity.class);
        // The check finishes asynchronously, so await polls until the message view shows
        // ready_to_migrate.
        await("the code checked", () -> text(R.string.ready_to_migrate).equals(textOf(check, R.id.message_view)));
        tap(check, R.id.confirm_button);
        MigrateMessageReceiveActivity receive = next(MigrateMessageReceiveActivity.class);
        // migrate_received is formatted with a count of 1, the single message Bob sent.
        await("the history received", () -> text(R.string.migrate_received, 1).equals(textOf(receive, R.id.title_view)));
        assertTrue(messages.hasMessage(uuid));

        // The same content, launched again after the restore, must now show source_deleted in the
        // message view, and confirming finishes the screen.
        MigrateMessageCodeActivity.launch(home, MigrateCodeResult.fromContent(content));
        MigrateMessageCodeActivity again = next(MigrateMessageCodeActivity.class);
        await("the code checked again", () -> text(R.string.source_deleted).equals(textOf(again, R.id.message_view)));
        tap(again, R.id.confirm_button);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aCodeOfAnotherAccountIsRefused() {
        User carol = newUser("Carol");
        AntHomeActivity home = logInToHome(carol);
        // self_id=999 is taken as an account other than Carol's, so the check shows wrong_code at
        // once, without an await, and the confirm button stays visible.
        MigrateCodeResult scanned = MigrateCodeResult.fromContent(
                "ant://migrateMessages?migrateType=cloud&key=a2V5&digest=ZGln&location=0123456789ab&self_id=999");
        MigrateMessageCodeActivity.launch(home, scanned);
        MigrateMessageCodeActivity check = next(MigrateMessageCodeActivity.class);
        assertEquals(text(R.string.wrong_code), textOf(check, R.id.message_view));
        assertEquals(View.VISIBLE, check.findViewById(R.id.confirm_button).getVisibility());
    }

    /**
     * Reads a TextView's text as a String so it can be compared for equality with resource
     * strings.
     */
    private static String textOf(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
