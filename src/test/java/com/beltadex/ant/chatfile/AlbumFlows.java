package com.beltadex.ant.chatfile;

import static com.beltadex.ant.home.HomeFlows.awaitTimed;

import android.view.View;
import android.view.ViewGroup;

import com.beltadex.ant.home.HomeFlows;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.ImageVideoItemView;
import com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.Assert;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Pictures in a chat, opened full-screen from their bubbles. */
public final class AlbumFlows {

    private AlbumFlows() {
    }

    /** The other user sends a picture (a PNG of the size); returns the message's uuid. */
    public static String sendPicture(User from, User to, String fileName, int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return MediaFlows.sendFile(from, to, png.toByteArray(), "image/png", fileName);
    }

    /** In the open conversation, the user taps the picture in the message's bubble. */
    public static void tapPicture(AntHomeActivity home, long messageId) {
        ConversationFragment chat = HomeFlows.conversation(home);
        ImageVideoItemView[] found = new ImageVideoItemView[1];
        awaitTimed("the message's picture on screen", () -> (found[0] = picture(chat, messageId)) != null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        Assert.assertTrue(found[0].mediaImage.performClick());
        ShadowLooper.idleMainLooper();
    }

    private static ImageVideoItemView picture(ConversationFragment chat, long messageId) {
        androidx.recyclerview.widget.RecyclerView messages = chat.getBinding().messageList;
        View root = chat.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < messages.getChildCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = messages.getChildViewHolder(messages.getChildAt(i));
            if (holder instanceof BaseConversationViewHolder && ((BaseConversationViewHolder) holder).messageRecord != null
                    && ((BaseConversationViewHolder) holder).messageRecord.getId() == messageId) {
                return find(holder.itemView);
            }
        }
        return null;
    }

    private static ImageVideoItemView find(View view) {
        if (view instanceof ImageVideoItemView) return (ImageVideoItemView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageVideoItemView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
