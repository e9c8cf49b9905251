/*
 * Robolectric tests of the document preview reached from a chat: Bob sends Alice a file through
 * the test messaging server, the test waits for it to download, opens Bob's chat and the file,
 * then drives the preview's buttons. Each test starts on a freshly set up device with two new
 * users who are friends on the server, and closes every screen afterwards. The checks fall on the
 * intents the preview starts, the forward contents it hands to the share screen, the icon colour,
 * and the databases after a delete.
 */
package com.beltadex.ant.chatfile;

import static com.beltadex.ant.chatfile.MediaFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.beltadex.ant.R;
import com.beltadex.ant.contactshare.ContactShareUtils;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chatfile.PreviewDocActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.nio.charset.StandardCharsets;

/**
 * A document another user sent, previewed from the conversation: opened in another app,
 * forwarded, deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PreviewDocTest {

    private User alice, bob;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        MessagingServer.get().addFriends(alice.number, bob.number);
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** Opens the document of Bob's message from the conversation (its bubble's "open file" menu item). */
    private PreviewDocActivity openReport(AntHomeActivity home) {
        ConversationListFragment list = chatList(home);
        // The bytes only begin like a PDF; the test checks the name, the type label and the
        // intents, never rendered pages.
        sendFile(bob, alice, "%PDF-1.4 quarterly report".getBytes(StandardCharsets.UTF_8), "application/pdf", "report.pdf");
        // The returned record's messageId is what the conversation's open-file action is given
        // below.
        MediaDatabase.MediaRecord record = awaitDownloaded(bob, MediaDatabase.KIND_DOCUMENT, "report.pdf");
        // Waiting for the row to show Bob's name keeps tapRow from tapping a list that has no row
        // for him yet.
        awaitRow(list, bob, bob.name);
        tapRow(list, bob);
        openFileFromConversation(home, record.messageId);
        return next(PreviewDocActivity.class);
    }

    @Test
    public void documentOpensInAnotherAppIsForwardedAndDeleted() {
        PreviewDocActivity preview = openReport(logInToHome(alice));
        assertTrue(shows(preview, "report.pdf"));
        assertTrue(shows(preview, "PDF"));

        // with no app that opens the file, the preview says so
        shadowOf(app()).checkActivities(true);
        tap(preview, R.id.open);
        assertToast(R.string.chat_forward_tips);
        shadowOf(app()).checkActivities(false);

        tap(preview, R.id.open);
        Intent view = nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is handed to the other app as a content URI, not a file path.
        assertEquals("content", view.getData().getScheme());

        tap(preview, R.id.forward);
        Intent share = nextScreen();
        assertEquals("com.beltadex.ant.ui.share.ShareActivity", share.getComponent().getClassName());
        // The share screen receives only an int handler code; the forward contents are looked up
        // by that code, and -1 stands for a missing extra.
        ContactShareUtils forward = ContactShareUtils.getByHandlerCode(share.getIntExtra("_handler_code", -1));
        // Kept for the forward check and again after the delete, when the chat item with this id
        // must be gone.
        long messageId = preview.mediaRecord.getAttachment().getMmsId();
        assertEquals(messageId, forward.getContents().get(0).forwardMessages.get(0).getMessageId());
        assertEquals(bob.number, forward.getContents().get(0).fromAddress);

        tap(preview, R.id.delete);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button confirms the delete; the dialog is the latest one shown.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        await("the preview closes", preview::isFinishing);
        // Both the downloaded document and the chat entry must be removed, not just the screen
        // closed.
        assertTrue(files(bob, MediaDatabase.KIND_DOCUMENT).isEmpty());
        assertNull(DatabaseFactory.getChatItemDatabase(app()).getChatItemEntry(messageId));
    }

    /** A Word document's preview shows the Word icon. */
    @Test
    public void wordDocumentShowsTheWordIcon() {
        // Repeats the steps of openReport, with a .docx name and the Word MIME type instead.
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        sendFile(bob, alice, "PK plan".getBytes(StandardCharsets.UTF_8),
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "plan.docx");
        MediaDatabase.MediaRecord record = awaitDownloaded(bob, MediaDatabase.KIND_DOCUMENT, "plan.docx");
        awaitRow(list, bob, bob.name);
        tapRow(list, bob);
        openFileFromConversation(home, record.messageId);
        PreviewDocActivity preview = next(PreviewDocActivity.class);
        assertEquals(colorOf(app().getDrawable(R.drawable.chatting_doc_icon)),
                colorOf(preview.findViewById(R.id.file_icon).getBackground()));
    }

    /**
     * Casts to GradientDrawable, so a background of any other drawable type fails the test with a
     * ClassCastException.
     */
    private static int colorOf(android.graphics.drawable.Drawable shape) {
        return ((android.graphics.drawable.GradientDrawable) shape).getColor().getDefaultColor();
    }
}
