/*
 * Plays another app's ACTION_SEND against the home screen, then walks ShareActivity's stacked
 * pages down to the send confirmation. shareFromAnotherApp first checks through the package
 * manager that the home screen is the one activity offered the Intent, then hands the Intent over
 * through onNewIntent. topPage reads the last child of the share screen's content root, which is
 * the page on top. Delivery is checked on the MessagingServer side, through delivered bodies or
 * message content, and a blocked contact is checked through the toast.
 */
package com.beltadex.ant.misc;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.misc.MiscFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.share.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * A text or a picture another app shares reaches the home screen, which opens the share screen;
 * the user picks a chat (from the chat list page, or by search), confirms, and it goes to that chat.
 * A blocked contact is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void textSharedFromAnotherAppGoesToThePickedChat() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        MessagingServer.get().addFriends(alice.number, bob.number);
        AntHomeActivity home = logInToHome(alice);
        sendText(bob, alice, "send me the link");
        awaitRow(chatList(home), bob, "send me the link");

        // A URL is shared as the text so bodiesReceivedBy can find it verbatim among Bob's
        // delivered bodies.
        ShareActivity share = shareFromAnotherApp(home, "https://example.com/menu");
        assertEquals(text(R.string.select_title_i), ((TextView) share.findViewById(R.id.share_title)).getText().toString());
        // The chat list row pushes a second page, and pageDepth counts the stacked pages, 2 after
        // this tap.
        tap(share, R.id.share_chat_list_row);
        assertEquals(2, share.pageDepth);
        RecyclerView chats = topPage(share).findViewById(R.id.share_list);
        // Bob's chat is item 0 because it is the only chat Alice has.
        press(itemOf(chats, 0));
        // A field id of 0 makes answerDialog skip typing and just press the confirm dialog's
        // positive button.
        answerDialog(0, null);
        awaitTimed("Bob got the shared text", () -> bodiesReceivedBy(bob.number).contains("https://example.com/menu"));
        // Sending also opens the chat on the home screen; a thread id above 0 shows a real thread
        // is bound.
        awaitTimed("the chat with Bob opened", () -> conversation(home) != null && conversation(home).getThreadId() > 0);
    }

    @Test
    public void searchFindsTheChatAndABlockedContactIsRefused() throws Exception {
        User alice = newUser("Ann");
        User carl  = newUser("Carl");
        MessagingServer.get().addFriends(alice.number, carl.number);
        AntHomeActivity home = logInToHome(alice);
        // The search below needs Carl among the local recipients, so this waits for the friendship
        // to reach the database.
        await("Carl is a friend", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(carl.number));

        // another app's picture: in the shared pictures folder, not in this app's own storage
        java.io.File shared = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "photo-" + unique() + ".png");
        // mkdirs because the public Pictures folder may not exist yet; the file name carries
        // unique() so runs don't collide.
        shared.getParentFile().mkdirs();
        java.nio.file.Files.copy(photo(40, 30).toPath(), shared.toPath());
        // A file: Uri, the kind of stream another app passes in EXTRA_STREAM.
        android.net.Uri picture = android.net.Uri.fromFile(shared);
        ShareActivity share = shareFromAnotherApp(home, new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, picture));
        tap(share, R.id.share_search);
        View search = topPage(share);
        ((EditText) search.findViewById(R.id.picker_search)).setText("car");
        RecyclerView results = search.findViewById(R.id.picker_list);
        assertEquals(1, results.getAdapter().getItemCount());
        press(itemOf(results, 0));
        answerDialog(0, null);
        awaitTimed("Carl got the shared picture", () -> MessagingServer.get().messagesReceivedBy(carl.number).stream()
                .anyMatch(message -> message.getContent().contains("\"contentType\":\"image/png\"")));

        // With Carl blocked, the share to him is refused: the toast shows view_blocked_title and
        // the share screen is not finishing.
        DatabaseFactory.getRecipientDatabase(app()).setBlocked(
                com.beltadex.ant.recipients.Recipient.from(app(), com.beltadex.ant.database.Address.fromSerialized(carl.number), false), true);
        ShareActivity again = shareFromAnotherApp(home, "and this");
        // Carl's chat is Ann's only recent chat, so it is item 0 of the list.
        tap(again, R.id.share_recent_row);
        press(itemOf(topPage(again).findViewById(R.id.share_list), 0));
        answerDialog(0, null);
        assertToast(R.string.view_blocked_title);
        assertTrue(!again.isFinishing());
    }

    /** Back on a search opened from the chat list page closes the search; the chat list page stays. */
    @Test
    public void backClosesTheSearchBeforeThePageUnderIt() {
        User alice = newUser("Alice");
        AntHomeActivity home = logInToHome(alice);
        ShareActivity share = shareFromAnotherApp(home, "see you at noon");
        tap(share, R.id.share_chat_list_row);
        View chats = topPage(share);
        tap(chats.findViewById(R.id.share_search));
        View search = topPage(share);

        share.onBackPressed();
        // Idles one second of main looper time so the work posted by the back press runs before
        // the checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // A null parent means the search page was removed from the content root.
        assertNull(search.getParent());
        assertEquals(chats, topPage(share));
        // pageDepth is back to its value after the chat list was opened, not lower, so only the
        // search was popped.
        assertEquals(2, share.pageDepth);
    }

    /**
     * Another app shares the text (ACTION_SEND): Android offers it the home screen, which passes it
     * on to the share screen.
     */
    private static ShareActivity shareFromAnotherApp(AntHomeActivity home, String text) {
        // Wraps the text in a text/plain ACTION_SEND.
        return shareFromAnotherApp(home, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    private static ShareActivity shareFromAnotherApp(AntHomeActivity home, Intent send) {
        // Exactly one resolved activity, the home screen, means no other activity claims this kind
        // of share.
        java.util.List<android.content.pm.ResolveInfo> offered = app().getPackageManager().queryIntentActivities(send, 0);
        assertEquals(1, offered.size());
        assertEquals(AntHomeActivity.class.getName(), offered.get(0).activityInfo.name);
        // Delivers the Intent to the running home screen; idling the looper lets it start the
        // share screen, which next then returns.
        home.onNewIntent(send);
        ShadowLooper.idleMainLooper();
        return next(ShareActivity.class);
    }

    private static View topPage(ShareActivity share) {
        ViewGroup root = share.getContentRootLayout();
        ShadowLooper.idleMainLooper();
        // Idling first lets pending page additions attach, so the last child really is the topmost
        // page.
        return root.getChildAt(root.getChildCount() - 1);
    }
}
