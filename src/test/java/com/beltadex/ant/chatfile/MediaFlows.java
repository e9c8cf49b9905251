package com.beltadex.ant.chatfile;

import static com.beltadex.ant.home.HomeFlows.awaitTimed;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.home.HomeFlows.User;

import org.robolectric.RuntimeEnvironment;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.internal.push.MessagingServer;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Chat files as they reach the account: the other user uploads a file and sends a message that
 * points to it, as that user's client does; the app stores the message and downloads the file.
 */
public final class MediaFlows {

    private static long lastTimestamp;

    private MediaFlows() {
    }

    /** The other user sends a file; returns the message's uuid. */
    public static String sendFile(User from, User to, byte[] data, String contentType, String fileName) {
        MessagingServer server = MessagingServer.get();
        String id = server.uploadAttachmentAs(from.number, data, contentType);
        // a client's messages have distinct timestamps (the server names a message by sender and timestamp)
        long timestamp = lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        String uuid = UUID.randomUUID().toString();
        SignalServiceAttachmentPointer pointer = new SignalServiceAttachmentPointer(id, contentType, data.length, fileName,
                contentType.startsWith("audio/"), 0, 0, 0);
        SignalServiceDataMessage message = SignalServiceDataMessage.newBuilder().withTimestamp(timestamp).withMsgUUID(uuid)
                .withAttachments(Collections.singletonList(pointer)).build();
        try {
            server.sendMessageAs(from.number, to.number, timestamp, JsonUtil.toJson(message));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return uuid;
    }

    /**
     * The conversation with the user's files of the kind (MediaDatabase.KIND_*), newest first;
     * none while there is no conversation (looked up as the chat list does, making none).
     */
    public static List<MediaDatabase.MediaRecord> files(User with, int kind) {
        for (com.beltadex.ant.database.model.ChatMessage conversation
                : DatabaseFactory.getThreadDatabase(RuntimeEnvironment.getApplication()).getConversationList()) {
            if (conversation.getRecipient().getAddress().serialize().equals(with.number)) {
                return DatabaseFactory.getMediaDatabase(RuntimeEnvironment.getApplication())
                        .getMediaRecords(conversation.getThreadId(), kind);
            }
        }
        return Collections.emptyList();
    }

    /** Waits until the app has stored and downloaded a file of the kind from the user; returns it. */
    public static MediaDatabase.MediaRecord awaitDownloaded(User with, int kind, String fileName) {
        MediaDatabase.MediaRecord[] found = new MediaDatabase.MediaRecord[1];
        try {
        awaitTimed(fileName + " downloaded", () -> {
            for (MediaDatabase.MediaRecord record : files(with, kind)) {
                DatabaseAttachment attachment = record.getAttachment();
                if (fileName.equals(attachment.getFileName()) && attachment.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE) {
                    found[0] = record;
                    return true;
                }
            }
            return false;
        });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " " + describe(with, kind));
        }
        return found[0];
    }

    /**
     * The row of a chat-files page that shows the text (the pages laid out as on a 360 × 720 dp
     * screen), or null.
     */
    public static android.view.View fileRow(android.app.Activity screen, String text) {
        android.view.ViewGroup pager = screen.findViewById(com.beltadex.ant.R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!(pager.getChildAt(i) instanceof androidx.recyclerview.widget.RecyclerView)) continue;
            androidx.recyclerview.widget.RecyclerView page = (androidx.recyclerview.widget.RecyclerView) pager.getChildAt(i);
            page.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                         android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 1920);
            for (int j = 0; j < page.getChildCount(); j++) {
                if (com.beltadex.ant.AppStart.texts(page.getChildAt(j)).contains(text)) return page.getChildAt(j);
            }
        }
        return null;
    }

    /**
     * In the open conversation, the user touches the message's bubble (its action menu opens) and
     * picks "open file".
     */
    public static void openFileFromConversation(com.beltadex.ant.ui.home.AntHomeActivity home, long messageId) {
        com.beltadex.ant.ui.chat.ConversationFragment chat = com.beltadex.ant.home.HomeFlows.conversation(home);
        androidx.recyclerview.widget.RecyclerView messages = chat.getBinding().messageList;
        android.view.View root = chat.getView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                     android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder bubble = null;
        for (int i = 0; i < messages.getChildCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = messages.getChildViewHolder(messages.getChildAt(i));
            if (holder instanceof com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder
                    && ((com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder) holder).messageRecord != null
                    && ((com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder) holder).messageRecord.getId() == messageId) {
                bubble = (com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder) holder;
            }
        }
        org.junit.Assert.assertNotNull("the message's bubble on screen", bubble);
        bubble.onBubbleClick(0, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem open = menu.getMenu().findItem(12);
        org.junit.Assert.assertEquals(RuntimeEnvironment.getApplication().getString(com.beltadex.ant.R.string.message_action_open_file), open.getTitle().toString());
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(open);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Taps the row of a chat-files page that shows the text. */
    public static void tapFile(android.app.Activity screen, String text) {
        android.view.View row = fileRow(screen, text);
        org.junit.Assert.assertNotNull("a row showing " + text, row);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(600));
        org.junit.Assert.assertTrue(row.performClick());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Taps the kind's button above the chat-files pages (a radio button: the tap checks it). */
    public static void selectKind(android.app.Activity screen, int buttonId) {
        android.widget.RadioButton button = screen.findViewById(buttonId);
        button.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        org.junit.Assert.assertTrue(button.isChecked());
    }

    private static String describe(User with, int kind) {
        StringBuilder b = new StringBuilder();
        for (MediaDatabase.MediaRecord record : files(with, kind)) {
            b.append(record.getAttachment().getFileName()).append(':').append(record.getAttachment().getTransferState()).append(' ');
        }
        return b.toString();
    }
}
