/*
 * Each test logs alice in, has bob send a 400×300 picture, and opens it full screen in the album
 * preview with streetPreview. It then opens the editor dialog and feeds its MosaicView synthetic
 * touch events. The first test follows the edited copy to the server: a new message for bob whose
 * first attachment is a JPEG of the original size, after which the preview closes. The second test
 * checks that many small moves still make one curved stroke.
 */
package com.beltadex.ant.chatfile;

import static com.beltadex.ant.chatfile.AlbumFlows.*;
import static com.beltadex.ant.chatfile.MediaFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.beltadex.ant.R;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chatfile.PreviewAlbumActivity;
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
import org.whispersystems.signalservice.internal.push.MessagingServer;

import gallery.ui.widget.MosaicView;

/**
 * "Edit and send": a picture of the chat opened full-screen, a mosaic painted
 * over it in the image editor, and the edited picture sent back to the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ImageEditSendTest {

    /**
     * Made fresh for each test; alice edits and sends, and bob both sends the picture and receives
     * the edit.
     */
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

    @Test
    public void editedPictureIsSentToTheChat() {
        PreviewAlbumActivity album = streetPreview();
        // Counting bob's received messages first lets the edit's message be found by index
        // afterwards, whatever was sent before.
        int sentBefore = MessagingServer.get().messagesReceivedBy(bob.number).size();

        tap(album, R.id.edit);
        // The editor is a dialog, so it is fetched as the latest one shown.
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        MosaicView image = editor.findViewById(R.id.editor_image);
        // A drawable confirms that the picture has loaded into the editor before the stroke is
        // drawn.
        assertNotNull(image.getDrawable());
        // a finger stroke across the picture paints the mosaic
        long now = SystemClock.uptimeMillis();
        // The stroke runs along the middle from a quarter to three quarters of the width; every
        // event shares downTime now, and eventTime rises by 50 ms each step.
        float y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, image.getWidth() / 4f, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, image.getWidth() * 3 / 4f, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, image.getWidth() * 3 / 4f, y, 0));
        // One DOWN-MOVE-UP sequence must yield exactly one stroke.
        assertEquals(1, image.strokes.size());
        tap(editor.findViewById(R.id.editor_send));
        // The main looper is idled so the send's main-thread work runs.
        ShadowLooper.idleMainLooper();

        // the edited copy goes to Bob as a new picture message, and the preview closes
        awaitTimed("the edited picture sent", () -> MessagingServer.get().messagesReceivedBy(bob.number).size() > sentBefore);
        // Index sentBefore is the first message that arrived after the edit.
        MessagingServer.Message sent = MessagingServer.get().messagesReceivedBy(bob.number).get(sentBefore);
        // The message content is JSON, and the edited picture is the first entry of its
        // attachments array.
        JsonObject attachment = JsonParser.parseString(sent.getContent()).getAsJsonObject()
                .getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("image/jpeg", attachment.get("contentType").getAsString());
        // The attachment's bytes are fetched from the server by id and decoded, to check the size
        // that was actually sent.
        byte[] data = MessagingServer.get().attachmentData(attachment.get("id").getAsString());
        Bitmap edited = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The edited copy keeps the original 400×300 size.
        assertEquals(400, edited.getWidth());
        assertEquals(300, edited.getHeight());
        awaitTimed("the preview closed", album::isFinishing);
    }

    @Test
    public void slowStrokePaintsTheMosaic() {
        PreviewAlbumActivity album = streetPreview();
        tap(album, R.id.edit);
        MosaicView image = ShadowDialog.getLatestDialog().findViewById(R.id.editor_image);

        // a finger drawn slowly, 3 px per move event, still paints a stroke, not a dot
        long now = SystemClock.uptimeMillis();
        // The stroke starts at a quarter of the width, on the middle line.
        float x = image.getWidth() / 4f, y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // There are ten moves, 10 ms apart and 3 px each, ending at x+30; the UP comes at the same
        // point at 200 ms.
        for (int i = 1; i <= 10; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x + i * 3, y, 0));
        }
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x + 30, y, 0));
        // A curved flag on the first stroke shows that the small moves became a path and not a
        // single dot.
        assertTrue(image.strokes.get(0).curved);
    }

    /** Alice, logged in, opens the 400x300 picture Bob sent her in the album preview, its pictures loaded. */
    private PreviewAlbumActivity streetPreview() {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        // The picture is sent after the chat list is obtained, so the list can be polled for bob's
        // row.
        sendPicture(bob, alice, "street.png", 400, 300);
        MediaDatabase.MediaRecord street = awaitDownloaded(bob, MediaDatabase.KIND_IMAGE, "street.png");
        awaitRow(list, bob, bob.name);
        tapRow(list, bob);
        // The picture is tapped by its message id from the downloaded record.
        tapPicture(home, street.messageId);
        PreviewAlbumActivity album = next(PreviewAlbumActivity.class);
        // A non-null pager adapter means the pictures have loaded; the edit button is tapped only
        // after that.
        awaitTimed("the pictures loaded", () -> ((androidx.viewpager.widget.ViewPager) album.findViewById(R.id.pager)).getAdapter() != null);
        return album;
    }
}
