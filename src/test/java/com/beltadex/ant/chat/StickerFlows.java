package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.find;
import static com.beltadex.ant.chat.ChatFlows.layOut;
import static com.beltadex.ant.chat.ChatFlows.rowShowing;
import static com.beltadex.ant.home.HomeFlows.awaitTimed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.sticker.view.BottomPackStickersView;
import com.beltadex.ant.sticker.view.CheckedImageButton;
import com.beltadex.ant.sticker.view.StickerPickerView;
import com.beltadex.ant.sticker.view.StickerRecyclerView;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;

import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation's stickers as a user drives them: the sticker panel's picker and its pack
 * tabs, the pack sheet a sticker link opens; what the other user got is read from the server.
 */
public final class StickerFlows {

    private StickerFlows() {
    }

    /** A tap on the (only) link of the message showing the text. */
    public static void tapLink(ConversationFragment chat, String message) {
        ConversationTextView body = find(rowShowing(chat, message), ConversationTextView.class);
        assertNotNull("the message's text", body);
        URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.getText().length(), URLSpan.class);
        assertEquals("one link in " + message, 1, links.length);
        links[0].onClick(body);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the pack sheet to show its stickers (laid out, as on screen). */
    public static BottomPackStickersView awaitPackSheet(ConversationFragment chat) {
        BottomPackStickersView sheet = chat.getBinding().stickerPacks;
        com.beltadex.ant.login.LoginFlows.await("the pack's stickers shown", () -> sheet.getVisibility() == View.VISIBLE
                && sheet.loadingView.getVisibility() == View.GONE);
        layOut(chat);
        return sheet;
    }

    /** Taps the sticker at the position of a sticker grid. */
    public static void tapSticker(StickerRecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("sticker " + position + " laid out", holder);
        assertTrue(holder.itemView.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Opens the conversation's sticker panel (the sticker button) and returns its picker. */
    public static StickerPickerView openStickerPanel(ConversationFragment chat) {
        assertTrue(chat.getBinding().stickerButton.performClick());
        ShadowLooper.idleMainLooper();
        View picker = chat.dataSource.getView();
        assertNotNull("the sticker picker", picker);
        assertTrue("the picker in the panel", picker.isShown());
        return (StickerPickerView) picker;
    }

    /** The ids of the packs the picker has tabs for. */
    public static List<Long> packTabs(StickerPickerView picker) {
        List<Long> ids = new ArrayList<>();
        synchronized (picker.buttons) {
            for (CheckedImageButton button : picker.buttons) {
                ids.add(((PackBean) button.getTag(R.id.sticker_pack_bean_tag)).getId());
            }
        }
        return ids;
    }

    /** Taps the picker's tab of the pack and returns the grid of its stickers. */
    public static StickerRecyclerView openPackTab(ConversationFragment chat, StickerPickerView picker, long packId) {
        View tab = null;
        for (int i = 0; i < picker.tabContainer.getChildCount(); i++) {
            Object pack = picker.tabContainer.getChildAt(i).getTag(R.id.sticker_pack_bean_tag);
            if (pack instanceof PackBean && ((PackBean) pack).getId() == packId && !((PackBean) pack).isCollection()) {
                tab = picker.tabContainer.getChildAt(i);
            }
        }
        assertNotNull("a tab for pack " + packId, tab);
        assertTrue(tab.performClick());
        layOut(chat);
        return shownGrid(picker);
    }

    /** The sticker grid of the picker's current page. */
    public static StickerRecyclerView shownGrid(StickerPickerView picker) {
        ShadowLooper.idleMainLooper();
        picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                       View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 1080, 800);
        ViewGroup pager = picker.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof StickerRecyclerView && page.getLeft() - pager.getScrollX() == 0) {
                return (StickerRecyclerView) page;
            }
        }
        throw new AssertionError("no sticker page showing");
    }

    /** The ids of the stickers in the messages the server took for the user. */
    public static List<Long> stickersReceivedBy(User user) {
        List<Long> ids = new ArrayList<>();
        for (MessagingServer.Message message : MessagingServer.get().messagesReceivedBy(user.number)) {
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(message.getContent()).getAsJsonObject();
            if (json.has("stickerJson") && !json.get("stickerJson").isJsonNull()) {
                ids.add(com.google.gson.JsonParser.parseString(json.get("stickerJson").getAsString())
                        .getAsJsonObject().get("id").getAsLong());
            }
        }
        return ids;
    }

    /**
     * Waits for the server to have what the app's background work sends it, without running the
     * main looper meanwhile (the conversation's own updates run on it afterwards).
     */
    public static void awaitServer(String what, java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        try {
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (the main looper still) until that many media send jobs have finished (marked their message sent). */
    public static void awaitSendJobs(int count) {
        awaitServer(count + " send jobs done", () -> {
            int done = 0;
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("PushMediaSendJob")) {
                if (item.msg.startsWith("Sent ")) done++;
            }
            return done >= count;
        });
    }
}
