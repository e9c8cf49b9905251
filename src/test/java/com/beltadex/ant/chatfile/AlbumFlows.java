/*
 * Helpers that have one user send a picture or video through the messaging server and then tap its
 * bubble in the open conversation. sendPicture encodes a blank PNG of the requested size and hands
 * it to MediaFlows.sendFile; sendVideo uploads a few bytes as an mp4 and sends the data message
 * with its pointer directly. tapPicture polls, laying the conversation out again each time, until
 * the message's row shows a picture or video view, then clicks that view.
 */
package com.beltadex.ant.chatfile;

import static com.beltadex.ant.home.HomeFlows.awaitTimed;

import android.view.View;
import android.view.ViewGroup;

import com.beltadex.ant.home.HomeFlows;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.ImageVideoItemView;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.VideoItemView;
import com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.Assert;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.internal.push.MessagingServer;
import org.whispersystems.signalservice.internal.util.JsonUtil;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Pictures in a chat, opened full-screen from their bubbles. */
public final class AlbumFlows {

    /**
     * Only static helpers; no instances.
     */
    private AlbumFlows() {
    }

    /** The other user sends a picture (a PNG of the size); returns the message's uuid. */
    public static String sendPicture(User from, User to, String fileName, int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            // A new TYPE_INT_RGB image is all black, so the PNG differs only by its size, e.g.
            // 40×30 for beach.png and 30×40 for hills.png.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return MediaFlows.sendFile(from, to, png.toByteArray(), "image/png", fileName);
    }

    /** The other user sends a video clip of the size (its first bytes); returns the message's uuid. */
    public static String sendVideo(User from, User to, String fileName, int width, int height) {
        MessagingServer server = MessagingServer.get();
        // Twelve bytes only; the clip's width and height are declared in the pointer below, not
        // read from these bytes.
        byte[] data = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        // The returned id is what the pointer below refers to, so the recipient downloads these
        // bytes.
        String id = server.uploadAttachmentAs(from.number, data, "video/mp4");
        // after the other files: the server names a message by sender and timestamp
        long timestamp = System.currentTimeMillis() + 1000;
        // The size passed is the uploaded length, 12 bytes.
        SignalServiceAttachmentPointer pointer = new SignalServiceAttachmentPointer(id, "video/mp4", data.length, fileName,
                false, width, height, 0);
        SignalServiceDataMessage message = SignalServiceDataMessage.newBuilder().withTimestamp(timestamp)
                .withMsgUUID(UUID.randomUUID().toString()).withAttachments(Collections.singletonList(pointer)).build();
        try {
            // The envelope is sent with the same timestamp as the data message; any failure
            // becomes an AssertionError so the test fails there.
            server.sendMessageAs(from.number, to.number, timestamp, JsonUtil.toJson(message));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return message.getMsgUUID();
    }

    /** In the open conversation, the user taps the picture or video in the message's bubble. */
    public static void tapPicture(AntHomeActivity home, long messageId) {
        ConversationFragment chat = HomeFlows.conversation(home);
        // A one-element array lets the lambda hand the view it found back out, since captured
        // locals must be effectively final.
        View[] found = new View[1];
        awaitTimed("the message's picture on screen", () -> (found[0] = picture(chat, messageId)) != null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // performClick returns true only when the view has a click listener, so this also checks
        // the view reacts to taps.
        Assert.assertTrue(found[0].performClick());
        ShadowLooper.idleMainLooper();
    }

    private static View picture(ConversationFragment chat, long messageId) {
        androidx.recyclerview.widget.RecyclerView messages = chat.getBinding().messageList;
        View root = chat.getView();
        // The root is measured and laid out at 1080×1920 on every poll so the RecyclerView binds
        // rows for its current data; without a layout pass its children would stay those of the
        // last pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Only attached children are searched, so the message must be among the rows this layout
        // shows.
        for (int i = 0; i < messages.getChildCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = messages.getChildViewHolder(messages.getChildAt(i));
            // A holder not yet bound has no messageRecord and is passed over.
            if (holder instanceof BaseConversationViewHolder && ((BaseConversationViewHolder) holder).messageRecord != null
                    && ((BaseConversationViewHolder) holder).messageRecord.getId() == messageId) {
                // May return null when the row has no media view yet, and awaitTimed then keeps
                // polling.
                return find(holder.itemView);
            }
        }
        return null;
    }

    /** The picture of a picture's bubble, the player of a video's. */
    private static View find(View view) {
        // Depth-first: a picture bubble is checked before a video bubble, and the first view found
        // in child order wins.
        if (view instanceof ImageVideoItemView) return ((ImageVideoItemView) view).mediaImage;
        if (view instanceof VideoItemView) return ((VideoItemView) view).videoPlayer;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
