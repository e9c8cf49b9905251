/*
 * Checks that files and pictures picked through the attachment panel reach the other account
 * through the messaging server. setUp has Bob send one text, so Alice's conversation starts with
 * one row. Each test writes files into the app's cache, opens the panel with emojiButton and
 * clicks an entry found by its exact text. It then answers the picker, started from the home
 * activity, with a file Uri or with clip data. attachmentsReceivedBy flattens the attachment
 * pointers of every message the server took for Bob, and the tests wait on how many there are.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A file picked from the attachment menu is uploaded and reaches the other account as an attachment, and opens from its bubble. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SendAttachmentTest {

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
        // This message is the conversation's first row; the first test then waits for the file to
        // appear as the second.
        sendText(bob, alice, "send me the notes");
        awaitRow(list, bob, "send me the notes");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void pickedFileReachesTheOtherAccount() throws Exception {
        ConversationFragment chat = openConversationWith(home, list, bob);
        // 22 bytes in UTF-8 (7 + 1 + 2 + 1 + 3 + 1 + 7), the size later shown as "22 B".
        byte[] content = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        // Files.write creates or truncates the file, so its content is exactly these bytes.
        File notes = new File(app().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), content);

        // The panel is opened with this button before its entries are searched.
        tap(chat.getBinding().emojiButton);
        View file = findText(chat.getBinding().attachmentPanel, text(R.string.attachment_menu_file));
        assertTrue(file.performClick());
        // Runs the posted click work, so the started picker is recorded.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The picker is started for a result from the home activity, so its result is fed back to
        // that activity.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("the file picker", picker);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Answers as if the user picked notes.txt, with its file Uri as the result's data.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));

        awaitTimed("Bob got the file", () -> attachmentsReceivedBy(bob).size() == 1);
        JsonObject pointer = attachmentsReceivedBy(bob).get(0);
        assertEquals("notes.txt", pointer.get("fileName").getAsString());
        // Bob downloads the uploaded attachment by its pointer's id, and its bytes must equal what
        // was written.
        assertArrayEquals(content, server.downloadAttachmentAs(bob.number, pointer.get("id").getAsString()));

        // The file shows in Alice's conversation, with its name and size; a tap opens it in the document preview.
        shadowOf(app()).clearNextStartedActivities();
        awaitTimed("the file shown", () -> rows(chat).size() == 2);
        // Row 1 is the file, after Bob's text at row 0; its texts must include the name and the
        // 22-byte size.
        assertTrue(AppStart.texts(rows(chat).get(1)).containsAll(java.util.Arrays.asList("notes.txt", "22 B")));
        tapOnScreen(find(rows(chat).get(1), com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseBubbleView.class));
        // Runs up to 1000 ms of the main looper, so delayed tap handling can start the preview.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent preview = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the document opened", preview);
        assertEquals(com.beltadex.ant.ui.chatfile.PreviewDocActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void textTypedBeforeAFileIsPickedGoesOutWithTheFile() throws Exception {
        ConversationFragment chat = openConversationWith(home, list, bob);
        File notes = new File(app().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        // The text is put in the editor before the file is picked, without being sent.
        chat.getBinding().editorView.getEditText().setText("here are the notes");

        tap(chat.getBinding().emojiButton);
        assertTrue(findText(chat.getBinding().attachmentPanel, text(R.string.attachment_menu_file)).performClick());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));

        awaitTimed("Bob got the file", () -> attachmentsReceivedBy(bob).size() == 1);
        // The typed text reaches Bob as a message body, and only the one attachment is sent.
        assertTrue(bodiesReceivedBy(bob).contains("here are the notes"));
        assertEquals(1, attachmentsReceivedBy(bob).size());
    }

    @Test
    public void twoPicturesPickedAtOnceReachTheOtherAccount() throws Exception {
        ConversationFragment chat = openConversationWith(home, list, bob);
        Uri first = picture("first.png"), second = picture("second.png");

        tap(chat.getBinding().emojiButton);
        assertTrue(findText(chat.getBinding().attachmentPanel, text(R.string.attachment_menu_gallery)).performClick());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The gallery intent must ask for several items; if EXTRA_ALLOW_MULTIPLE is absent, the
        // default false fails this check.
        assertTrue("the gallery asks for several", picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        // The two picked items go back as clip data, not as the intent's data: a raw Uri item with
        // no label, then a second item.
        android.content.ClipData clip = android.content.ClipData.newRawUri(null, first);
        clip.addItem(new android.content.ClipData.Item(second));
        picked.setClipData(clip);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        // Two pointers in total, whether they came in one message or in two.
        awaitTimed("Bob got both pictures", () -> attachmentsReceivedBy(bob).size() == 2);
        List<String> names = new java.util.ArrayList<>();
        for (JsonObject pointer : attachmentsReceivedBy(bob)) names.add(pointer.get("fileName").getAsString());
        // containsAll ignores order, so the pictures may arrive either way round.
        assertTrue(names.containsAll(java.util.Arrays.asList("first.png", "second.png")));
    }

    /** A small picture file in the app's cache. */
    private static Uri picture(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // A 4 x 4 ARGB bitmap written as PNG; the quality of 100 is ignored for the lossless
            // PNG format.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri, the same kind the picker result carries for a single file.
        return Uri.fromFile(file);
    }

    /** The attachment pointers of the messages the server took for the user. */
    private List<JsonObject> attachmentsReceivedBy(User user) {
        // Pointers are collected across all messages in the order the server lists them; a message
        // without an attachments array adds none.
        List<JsonObject> out = new java.util.ArrayList<>();
        for (MessagingServer.Message message : server.messagesReceivedBy(user.number)) {
            JsonObject json = JsonParser.parseString(message.getContent()).getAsJsonObject();
            if (json.has("attachments") && json.get("attachments").isJsonArray()) {
                JsonArray pointers = json.getAsJsonArray("attachments");
                for (int i = 0; i < pointers.size(); i++) out.add(pointers.get(i).getAsJsonObject());
            }
        }
        return out;
    }

    /** The view in the tree that shows exactly the text. */
    private static View findText(View root, String text) {
        View found = textIn(root, text);
        // Fails the test with the text in the message instead of returning null.
        if (found == null) throw new AssertionError("no \"" + text + "\" shown");
        return found;
    }

    /**
     * Searches depth first, checking a view before its children and the children in index order;
     * it returns the first TextView whose text equals the given one exactly, else null.
     */
    private static View textIn(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = textIn(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
