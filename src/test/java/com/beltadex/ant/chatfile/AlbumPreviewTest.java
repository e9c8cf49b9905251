/*
 * Robolectric tests of the full-screen album Alice opens from a media bubble in her conversation
 * with Bob. Each test has Bob send pictures or videos through the server helpers, waits until
 * MediaDatabase records them as downloaded, opens the chat and taps a bubble, then drives the
 * album's pager and buttons. setUp only prepares the device, mounted shared storage and the
 * friendship; each test logs Alice in itself, and tearDown closes the screens. The checks cover
 * the page counter, forwarding, saving to Pictures/Ant, deleting for oneself and its sync to
 * another device, numbered names on a clash, and the floating player.
 */
package com.beltadex.ant.chatfile;

import static com.beltadex.ant.chatfile.AlbumFlows.*;
import static com.beltadex.ant.chatfile.MediaFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chatfile.PreviewAlbumActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import com.beltadex.ant.video.PipVideoPlayerView;
import com.lzf.easyfloat.EasyFloat;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.io.File;

/**
 * The pictures and videos of a chat, opened full-screen from a bubble: swiped through,
 * forwarded, saved to the gallery, deleted; a video moved to the floating player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AlbumPreviewTest {

    /**
     * Fresh users for every test; Bob sends the media, Alice views it.
     */
    private User alice, bob;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        // the device's shared storage is there (pictures are saved to it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        alice = newUser("Alice");
        bob   = newUser("Bob");
        MessagingServer.get().addFriends(alice.number, bob.number);
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void picturesAreSwipedSavedAndDeleted() {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        sendPicture(bob, alice, "beach.png", 40, 30);
        sendPicture(bob, alice, "hills.png", 30, 40);
        awaitDownloaded(bob, MediaDatabase.KIND_IMAGE, "beach.png");
        // The record's messageId is what tapPicture uses to find the bubble to tap.
        MediaDatabase.MediaRecord hills = awaitDownloaded(bob, MediaDatabase.KIND_IMAGE, "hills.png");
        awaitRow(list, bob, bob.name);
        tapRow(list, bob);

        tapPicture(home, hills.messageId);
        // next returns the activity the tap started.
        PreviewAlbumActivity album = next(PreviewAlbumActivity.class);
        ViewPager pager = album.findViewById(R.id.pager);
        TextView counter = album.findViewById(R.id.counter);
        // the chat's pictures, oldest first, opened on the one tapped
        awaitTimed("the pictures loaded", () -> pager.getAdapter() != null);
        // "2/2" means page 2 of 2: hills.png was sent second, and the album is ordered oldest
        // first and opened on the picture tapped.
        assertEquals("2/2", counter.getText().toString());

        // Moves to beach.png; settle lets the page change run so the counter updates to 1/2.
        pager.setCurrentItem(0);
        settle();
        assertEquals("1/2", counter.getText().toString());

        // forward: the share screen opens with the picture's message
        tap(album, R.id.next);
        // nextScreen is the intent the forward button started; only its target class is checked.
        assertEquals("com.beltadex.ant.ui.share.ShareActivity", nextScreen().getComponent().getClassName());

        // Saves the current page, beach.png, under its own file name in Pictures/Ant.
        tap(album, R.id.save_perform);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ant/beach.png");
        awaitTimed("beach.png saved", saved::exists);

        // The button with id prev opens the delete dialog here; after delete for me, only
        // hills.png is left in Bob's images and the album finishes.
        tap(album, R.id.prev);
        pickInDialog(text(R.string.delete_for_me));
        awaitTimed("beach.png deleted", () -> files(bob, MediaDatabase.KIND_IMAGE).size() == 1);
        assertEquals("hills.png", files(bob, MediaDatabase.KIND_IMAGE).get(0).getAttachment().getFileName());
        assertTrue(album.isFinishing());
    }

    /** A picture deleted for oneself is deleted on the account's other devices, in its conversation. */
    @Test
    public void aPictureDeletedForMeNamesItsConversationToTheOtherDevices() throws Exception {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        // Signs Alice in on a second device so the deletion has somewhere to be synced.
        com.beltadex.ant.chat.ChatFlows.signInPhone(alice);
        sendPicture(bob, alice, "beach.png", 40, 30);
        MediaDatabase.MediaRecord beach = awaitDownloaded(bob, MediaDatabase.KIND_IMAGE, "beach.png");
        awaitRow(list, bob, bob.name);
        tapRow(list, bob);
        tapPicture(home, beach.messageId);
        PreviewAlbumActivity album = next(PreviewAlbumActivity.class);
        awaitTimed("the picture loaded", () -> ((ViewPager) album.findViewById(R.id.pager)).getAdapter() != null);

        tap(album, R.id.prev);
        pickInDialog(text(R.string.delete_for_me));
        awaitTimed("the deletion sent to Alice's phone", () -> com.beltadex.ant.chat.ChatFlows.deletionFor(alice) != null);
        MessagingServer.Envelope deletion = com.beltadex.ant.chat.ChatFlows.deletionFor(alice);
        // The deletion must name Bob's conversation by his number; the envelope's content is shown
        // if it does not.
        assertEquals(deletion.getContent(), bob.number, deletion.getConvId());
    }

    /** Two pictures of the same name, each saved: both are kept, the second one under a numbered name. */
    @Test
    public void picturesOfTheSameNameAreBothSaved() {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        sendPicture(bob, alice, "beach.png", 40, 30);
        MediaDatabase.MediaRecord first = awaitDownloaded(bob, MediaDatabase.KIND_IMAGE, "beach.png");
        // The second picture has the same name but a different size, so it is a separate file.
        sendPicture(bob, alice, "beach.png", 30, 40);
        // awaitDownloaded goes by name and cannot tell the two apart, so this waits for two
        // finished image transfers.
        awaitTimed("the second beach.png downloaded", () -> files(bob, MediaDatabase.KIND_IMAGE).stream().filter(record ->
                record.getAttachment().getTransferState() == com.beltadex.ant.attachments.Attachment.TRANSFER_PROGRESS_DONE).count() == 2);
        awaitRow(list, bob, bob.name);
        tapRow(list, bob);
        // Opening on the first picture makes page 0 the one saved first.
        tapPicture(home, first.messageId);
        PreviewAlbumActivity album = next(PreviewAlbumActivity.class);
        ViewPager pager = album.findViewById(R.id.pager);
        awaitTimed("the pictures loaded", () -> pager.getAdapter() != null);

        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ant");
        tap(album, R.id.save_perform);
        awaitTimed("one beach.png saved", () -> new File(pictures, "beach.png").exists());
        // Page 1 is the second picture; beach.png is already there, so it must be saved as
        // beach-1.png.
        pager.setCurrentItem(1);
        settle();
        tap(album, R.id.save_perform);
        awaitTimed("the other beach.png saved beside it", () -> new File(pictures, "beach-1.png").exists());
    }

    /** Video pages open and are swiped through (each page's player added once); a video goes on playing in the floating player; the preview closes. */
    @Test
    public void videoGoesToTheFloatingPlayer() {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        // Each video is awaited before the next is sent, which fixes the album order; clip.mp4 is
        // the third page, index 2.
        sendVideo(bob, alice, "first.mp4", 640, 360);
        awaitDownloaded(bob, MediaDatabase.KIND_VIDEO, "first.mp4");
        sendVideo(bob, alice, "second.mp4", 640, 360);
        awaitDownloaded(bob, MediaDatabase.KIND_VIDEO, "second.mp4");
        sendVideo(bob, alice, "clip.mp4", 640, 360);
        MediaDatabase.MediaRecord clip = awaitDownloaded(bob, MediaDatabase.KIND_VIDEO, "clip.mp4");
        awaitRow(list, bob, bob.name);
        tapRow(list, bob);
        tapPicture(home, clip.messageId);
        PreviewAlbumActivity album = next(PreviewAlbumActivity.class);
        ViewPager pager = album.findViewById(R.id.pager);
        awaitTimed("the videos loaded", () -> pager.getAdapter() != null);
        settle();
        // swiped to the first and straight back: the first page is put aside before it is laid out
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(2, false);
        settle();
        // Page 1 is second.mp4; the pip button must show on a video page.
        pager.setCurrentItem(1, false);
        settle();
        assertTrue(album.findViewById(R.id.pip).isShown());

        // the user has let the app draw over other apps
        ShadowSettings.setCanDrawOverlays(true);
        // The video moves to a floating window tagged with PipVideoPlayerView's simple class name,
        // and the album closes.
        tap(album, R.id.pip);
        assertTrue(EasyFloat.isShow(PipVideoPlayerView.class.getSimpleName()));
        assertTrue(album.isFinishing());
    }
}
