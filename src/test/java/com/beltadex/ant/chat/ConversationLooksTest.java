/*
 * Checks pixels of a conversation drawn with Robolectric's native graphics. Bob sends Alice a
 * text, a red PNG and a voice note; the test waits until the picture's bitmap is loaded, lays the
 * window out and draws the whole decor view into one bitmap. pixel turns a point inside a view
 * into a point in that bitmap through getLocationInWindow, so each check samples one view: the
 * list beside a bubble, the picture's middle and the editor's corner. The voice message's length
 * is read from its row's texts, not from pixels.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.chatfile.MediaFlows.sendFile;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.ImageVideoItemView;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.RecordItemView;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.internal.push.MessagingServer;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.UUID;

import javax.imageio.ImageIO;

/** The conversation as it is drawn: rows on the chat's background, a received picture in its bubble, a voice message's length. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationLooksTest {

    /**
     * The server through which Bob's text, picture and voice note reach Alice.
     */
    private final MessagingServer server = MessagingServer.get();

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void rowsPicturesAndVoiceMessagesDrawAsTheyShould() throws Exception {
        User alice = newUser("Alice"), bob = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        sendText(bob, alice, "look at this");
        awaitRow(list, bob, "look at this");
        ConversationFragment chat = openConversationWith(home, list, bob);

        // A solid red 64 by 64 image, encoded as PNG, gives the picture a colour the middle-pixel
        // check can tell apart.
        BufferedImage red = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = red.getGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        sendFile(bob, alice, png.toByteArray(), "image/png", "red.png");
        // The 2000 bytes are uploaded as the voice file, and their count is also passed as the
        // attachment's size.
        byte[] voice = new byte[2000];
        // The same timestamp is given to the server call and to the data message built from it.
        long timestamp = System.currentTimeMillis() + 10;
        SignalServiceAttachmentPointer note = new SignalServiceAttachmentPointer(
                server.uploadAttachmentAs(bob.number, voice, "audio/aac"), "audio/aac", voice.length, "note.aac", true, 0, 0, 1500);
        // The voice note goes out as a data message built around the attachment pointer, not
        // through sendFile.
        server.sendMessageAs(bob.number, alice.number, timestamp, JsonUtil.toJson(SignalServiceDataMessage.newBuilder()
                .withTimestamp(timestamp).withMsgUUID(UUID.randomUUID().toString()).withAttachments(Collections.singletonList(note)).build()));

        // The picture counts as shown only once three rows exist and its ImageView holds a
        // BitmapDrawable, so the drawn pixels come from the decoded image.
        awaitTimed("the picture shown", () -> rows(chat).size() == 3
                && find(chat.getBinding().messageList, ImageVideoItemView.class) != null
                && find(chat.getBinding().messageList, ImageVideoItemView.class).mediaImage.getDrawable() instanceof BitmapDrawable);
        // The window is laid out before drawing so every view has its size and position; the
        // bitmap takes the decor view's size.
        layOut(chat);
        View root = home.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));

        // Two pixels from the right edge, the list is sampled 2 down and the row showing Bob's
        // text 10 down; both must be the same colour.
        int right = root.getWidth() - 2;
        int background = pixel(screen, chat.getBinding().messageList, right, 2);
        assertEquals("beside a bubble, the chat's background", background, pixel(screen, rowShowing(chat, "look at this"), right, 10));
        View picture = find(chat.getBinding().messageList, ImageVideoItemView.class).mediaImage;
        int shown = pixel(screen, picture, picture.getWidth() / 2, picture.getHeight() / 2);
        // Red above 200 and green below 60 allow for scaling and filtering while still requiring a
        // red pixel.
        assertTrue("the picture is drawn in its bubble", Color.red(shown) > 200 && Color.green(shown) < 60);
        assertTrue("the voice message's length", AppStart.texts(find(chat.getBinding().messageList, RecordItemView.class)).contains("00:01"));
        View editor = chat.requireView().findViewById(com.beltadex.ant.R.id.editor_view);
        // The editor's bottom-right corner, two pixels in, must be pure white.
        assertEquals("the input panel is plain", Color.WHITE, pixel(screen, editor, editor.getWidth() - 2, editor.getHeight() - 2));
    }

    /** The drawn pixel at (x, y) inside the view. */
    private static int pixel(Bitmap screen, View view, int x, int y) {
        // The view's offset in the window is added to the point; x is clamped to the bitmap's last
        // column but y is not, so y must fall inside the screen.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return screen.getPixel(Math.min(at[0] + x, screen.getWidth() - 1), at[1] + y);
    }
}
