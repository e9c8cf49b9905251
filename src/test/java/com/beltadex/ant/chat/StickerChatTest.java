package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.chat.StickerFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.sticker.bean.StickerBean;
import com.beltadex.ant.sticker.view.BottomPackStickersView;
import com.beltadex.ant.sticker.view.StickerPickerView;
import com.beltadex.ant.sticker.view.StickerRecyclerView;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.IncomingMessageItemLayout;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.StickerItemView;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stickers in a conversation. A pack link opens the pack's sheet (its preview), where the
 * pack is added and a sticker collected; the sticker panel then has the pack's tab and the
 * collection; the pack is removed again (its tab goes), and the collected sticker picked in the
 * panel reaches the other user; it and the one the other user sends back show as stickers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class StickerChatTest {

    private final MessagingServer server = MessagingServer.get();

    private User alice, bob;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** The sticker button closes the panel it opened, so does Back; Back then leaves the chat. */
    @Test
    public void stickerPanelClosesByItsButtonAndByBack() {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        sendText(bob, alice, "hi");
        awaitRow(list, bob, "hi");
        ConversationFragment chat = openConversationWith(home, list, bob);
        View panel = chat.getBinding().attachmentPanel;

        openStickerPanel(chat);
        assertTrue(chat.getBinding().stickerButton.performClick());
        ShadowLooper.idleMainLooper();
        assertFalse("closed by the button", panel.isShown() || chat.getBinding().stickerButton.isSelected());

        openStickerPanel(chat);
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse("closed by Back", panel.isShown() || chat.getBinding().stickerButton.isSelected());
        home.onBackPressed();
        awaitTimed("the chat left", () -> !chat.getBinding().messageList.isShown());
    }

    /** The chat's pack sheet leaves the event bus when the screen that holds it is closed. */
    @Test
    public void packSheetLeavesTheEventBusWithItsScreen() {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        sendText(bob, alice, "hi");
        awaitRow(list, bob, "hi");
        BottomPackStickersView sheet = openConversationWith(home, list, bob).getBinding().stickerPacks;
        assertTrue(EventBus.getDefault().isRegistered(sheet));
        closeScreens();
        assertFalse("still registered after the screen closed", EventBus.getDefault().isRegistered(sheet));
    }

    @Test
    public void stickersAreCollectedPickedAndSentAndPacksAddedAndRemoved() throws Exception {
        long cats = server.publishStickerPack("Cats", 6);
        String link = "cats https://www.stickers.example/sticker/" + cats;
        ConversationFragment chat = chatWithLinkTapped(link);

        // The link opens the pack's sheet; "Add" installs the pack.
        BottomPackStickersView sheet = awaitPackSheet(chat);
        assertEquals(View.VISIBLE, sheet.dismissButton.getVisibility());
        assertFalse("offered for adding", sheet.actionButton.isSelected());
        assertTrue(sheet.dismissButton.performClick());
        awaitServer("the pack installed", () -> server.installedStickerPacks(alice.number).equals(Collections.singletonList(cats)));

        // A sticker of the sheet is collected.
        openSheetAgain(chat, link);
        sheet = awaitPackSheet(chat);
        assertTrue("offered for removing", sheet.actionButton.isSelected());
        tapSticker(sheet.packStickersView.stickerList, 2);
        assertEquals(View.VISIBLE, sheet.quicklySendView.getVisibility());
        assertFalse("not collected yet", sheet.quicklySendView.collectText.isSelected());
        assertTrue(sheet.quicklySendView.collectText.performClick());
        awaitServer("the sticker collected", () -> server.collectedStickers(alice.number).equals(Arrays.asList(cats * 1000 + 3)));

        // The sticker panel has the pack's tab and the collection.
        StickerPickerView picker = openStickerPanel(chat);
        await("the pack's tab and the collection", () -> packTabs(picker).contains(cats) && picker.collectButton != null);

        // Removing the pack takes its tab out of the panel; the collection stays.
        openSheetAgain(chat, link);
        sheet = awaitPackSheet(chat);
        assertTrue(sheet.actionButton.isSelected());
        assertTrue(sheet.dismissButton.performClick());
        awaitServer("the pack removed", () -> server.installedStickerPacks(alice.number).isEmpty());
        await("the pack's tab gone", () -> !packTabs(picker).contains(cats));

        // The collected sticker, picked in the panel, is sent to Bob.
        assertTrue(picker.collectButton.performClick());
        layOut(chat);
        tapSticker(shownGrid(picker), 0);
        awaitServer("Bob got the sticker", () -> stickersReceivedBy(bob).equals(Arrays.asList(cats * 1000 + 3)));
        awaitSendJobs(1);
        awaitTimed("Alice's sticker shown as a sticker", () -> find(newestRow(chat), StickerItemView.class) != null);

        // Bob sends the sticker back; it shows as a sticker too.
        List<MessagingServer.Message> got = server.messagesReceivedBy(bob.number);
        String sticker = JsonParser.parseString(got.get(got.size() - 1).getContent()).getAsJsonObject().get("stickerJson").getAsString();
        sendAs(bob, alice, message -> message.withStickerJson(sticker));
        awaitTimed("Bob's sticker shown", () -> find(newestRow(chat), IncomingMessageItemLayout.class) != null);
        assertNotNull("as a sticker", find(newestRow(chat), StickerItemView.class));
    }

    /** Two stickers of a pack show in two colours in the panel's cells and in the bubbles sent and received. */
    @Test
    public void twoStickersShowAsTwoImagesInThePanelAndInTheBubbles() throws Exception {
        long dogs = server.publishStickerPack("Dogs", 2);
        String link = "dogs https://www.stickers.example/sticker/" + dogs;
        ConversationFragment chat = chatWithLinkTapped(link);

        // The panel's cells show the two stickers in two colours.
        StickerRecyclerView grid = addedPackGrid(chat, dogs);
        int first = colour(cell(grid, 0)), second = colour(cell(grid, 1));
        assertNotEquals(first, second);

        // The bubbles of both that Alice sends, and of the first that Bob sends back, show them in their colours.
        tapSticker(grid, 0);
        awaitTimed("Alice's first sticker", () -> newestBubbleColour(chat) == first);
        awaitServer("Bob got it", () -> stickersReceivedBy(bob).size() == 1);
        List<MessagingServer.Message> got = server.messagesReceivedBy(bob.number);
        String sticker = JsonParser.parseString(got.get(got.size() - 1).getContent()).getAsJsonObject().get("stickerJson").getAsString();
        tapSticker(grid, 1);
        awaitTimed("Alice's second sticker", () -> newestBubbleColour(chat) == second);
        sendAs(bob, alice, message -> message.withStickerJson(sticker));
        awaitTimed("Bob's sticker", () -> newestBubbleColour(chat) == first);
        assertNotNull(find(newestRow(chat), IncomingMessageItemLayout.class));
    }

    /** A cell reused for another sticker while the old one's image is still coming keeps showing the new sticker. */
    @Test
    public void aCellReusedWhileItsOldImageLoadsShowsItsNewSticker() throws Exception {
        long dogs = server.publishStickerPack("Dogs", 2);
        String link = "dogs https://www.stickers.example/sticker/" + dogs;
        StickerRecyclerView grid = addedPackGrid(chatWithLinkTapped(link), dogs);
        int second = colour(cell(grid, 1));
        StickerBean secondSticker = grid.getStickerAdapter().getData().get(1);
        StickerRecyclerView.StickersAdapter.StickerViewHolder holder =
                (StickerRecyclerView.StickersAdapter.StickerViewHolder) grid.findViewHolderForAdapterPosition(0);

        // The first sticker's image is slow to come; meanwhile its cell is bound to the second sticker.
        TestScheduler slow = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> slow);
        try {
            holder.loadThumbnail();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        holder.bindItem(secondSticker);
        awaitTimed("the second sticker's image", () -> colour(holder.imageView) == second);
        slow.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals(second, colour(holder.imageView));
    }

    /** The pack whose sheet the chat shows is added; its tab in the sticker panel opens, its first two cells showing their images. */
    private StickerRecyclerView addedPackGrid(ConversationFragment chat, long pack) {
        assertTrue(awaitPackSheet(chat).dismissButton.performClick());
        awaitServer("the pack installed", () -> server.installedStickerPacks(alice.number).contains(pack));
        StickerPickerView picker = openStickerPanel(chat);
        await("the pack's tab", () -> packTabs(picker).contains(pack));
        StickerRecyclerView grid = openPackTab(chat, picker, pack);
        awaitTimed("the cells' images", () -> colour(cell(grid, 0)) != 0 && colour(cell(grid, 1)) != 0);
        return grid;
    }

    /** Bob sends Alice the link; she opens their chat from the home screen's chat list and taps it. */
    private ConversationFragment chatWithLinkTapped(String link) {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        sendText(bob, alice, link);
        awaitRow(list, bob, link);
        ConversationFragment chat = openConversationWith(home, list, bob);
        layOut(chat);
        tapLink(chat, link);
        return chat;
    }

    private static ImageView cell(StickerRecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.emoji_image_view);
    }

    /** The colour in the middle of the bitmap the view shows; 0 while it shows none. */
    private static int colour(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** The colour the newest message's sticker bubble shows; 0 for none. */
    private static int newestBubbleColour(ConversationFragment chat) {
        StickerItemView bubble = find(newestRow(chat), StickerItemView.class);
        return bubble == null ? 0 : colour(bubble.stickerImage);
    }

    /** The newest message's row (the list scrolled to it: position 0, at the bottom). */
    private static View newestRow(ConversationFragment chat) {
        RecyclerView messages = chat.getBinding().messageList;
        messages.scrollToPosition(0);
        List<View> shown = rows(chat);
        return shown.get(shown.size() - 1);
    }

    /** Waits for the sheet to close, then taps the pack link again (taps on links closer than 1.5 s count once). */
    private static void openSheetAgain(ConversationFragment chat, String link) throws InterruptedException {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the sheet's closing animation
        await("the sheet closed", () -> chat.getBinding().stickerPacks.getVisibility() == View.GONE);
        Thread.sleep(1600);
        tapLink(chat, link);
    }
}
