package app.base.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MessagingDatabase;
import com.beltadex.ant.database.SmsDatabase;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.group.GroupManagerActivity;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks before emptying or removing a conversation, does it off the main thread, then tells the
 * caller. Packs the chat history moved to another device: each conversation with its text
 * messages (author, type, body, times, uuid) as JSON in a file, unpacked into the conversations
 * of the receiving device.
 */
public class ConversationActions {

    /** Told once the action is done. */
    public abstract static class ActionCallback {
        public abstract void onComplete();
    }

    /** Removes every message of the conversation, keeping the conversation itself. */
    public static void clearHistory(Activity activity, Recipient recipient, long threadId, Runnable onDone) {
        confirm(activity, R.string.clear_history_confirm, () -> {
            long thread = threadId != -1 ? threadId
                    : DatabaseFactory.getThreadDatabase(activity).getThreadIdFor(recipient);
            DatabaseFactory.getThreadDatabase(activity).clearThread(thread, null);
            DatabaseFactory.getThreadDatabase(activity).notifyConversationListListeners();
        }, onDone);
    }

    /** Removes the conversation: its messages and its place in the chat list. */
    public static void deleteConversation(Activity activity, Recipient recipient, long threadId, ActionCallback callback) {
        confirm(activity, R.string.delete_conversation_confirm, () -> DatabaseFactory.getThreadDatabase(activity)
                .deleteConversation(threadId, recipient.getAddress().serialize()), callback::onComplete);
    }

    private static void confirm(Activity activity, int message, Runnable action, Runnable onDone) {
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(message),
                activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel));
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        action.run();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        onDone.run();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Opens the managing of the group's administrators; when the group is no longer kept here,
     * onGone runs instead.
     */
    public static void openGroupManagement(Activity activity, Recipient group, long threadId, Runnable onGone) {
        if (!DatabaseFactory.getGroupDatabase(activity).getGroup(group.getAddress().serialize()).isPresent()) {
            onGone.run();
            return;
        }
        Intent intent = new Intent(activity, GroupManagerActivity.class);
        intent.putExtra("group_recipient", group.getAddress());
        activity.startActivity(intent);
    }

    // ---- Chat history packed to move it to another device of the account

    /** Packs the messages of these conversations into a file. */
    public static File packMessages(Context context, List<ChatMessage> conversations) throws IOException {
        List<PackedConversation> packed = new ArrayList<>();
        for (ChatMessage conversation : conversations) {
            packed.add(pack(context, conversation));
        }
        File file = createMigrateFile(context, "migrate-messages");
        try (Writer writer = new FileWriter(file)) {
            new Gson().toJson(packed, writer);
        }
        return file;
    }

    /** Packs the messages of every conversation into a file. */
    public static File packAllMessages(Context context) throws IOException {
        return packMessages(context, DatabaseFactory.getThreadDatabase(context).getConversationList());
    }

    /** A new empty file of this name in the app's cache folder (an old one is replaced). */
    public static File createMigrateFile(Context context, String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        if (file.exists() && !file.delete()) {
            throw new IOException("Can't replace " + file);
        }
        if (!file.createNewFile()) {
            throw new IOException("Can't create " + file);
        }
        return file;
    }

    /**
      * Adds the packed conversations' messages to this device's conversations; messages it has
      * already are skipped. Returns how many were added.
      */
    public static int unpackMessages(Context context, File file) throws IOException {
        PackedConversation[] packed;
        try (Reader reader = new FileReader(file)) {
            packed = new Gson().fromJson(reader, PackedConversation[].class);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
        if (packed == null) throw new IOException("No conversations in " + file);
        SmsDatabase messages = DatabaseFactory.getSmsDatabase(context);
        int added = 0;
        for (PackedConversation conversation : packed) {
            Recipient recipient = Recipient.from(context, Address.fromSerialized(conversation.address), false);
            long threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);
            for (PackedMessage message : conversation.messages) {
                if (messages.insertMigratedMessage(threadId, message.author, message.type, message.body,
                                message.dateSent, message.dateReceived, message.uuid) != -1) {
                    added++;
                }
            }
        }
        return added;
    }

    private static PackedConversation pack(Context context, ChatMessage conversation) {
        PackedConversation packed = new PackedConversation();
        packed.address = conversation.getRecipient().getAddress().serialize();
        long threadId = conversation.getThreadId();
        try (Cursor cursor = DatabaseFactory.getMmsSmsDatabase(context).getConversation(threadId, 0, Integer.MAX_VALUE)) {
            MessagingDatabase.Reader reader = DatabaseFactory.getSmsDatabase(context).readerFor(cursor);
            MessageRecord record;
            while ((record = reader.getNext()) != null) {
                if (record.isMms() || record.isDeleted() || record.getBody() == null) continue;
                PackedMessage message = new PackedMessage();
                message.author       = record.getIndividualRecipient().getAddress().serialize();
                message.type         = record.getType();
                message.body         = record.getBody();
                message.dateSent     = record.getTimestamp();
                message.dateReceived = record.getDateReceived();
                message.uuid         = record.getMessageUuid();
                packed.messages.add(0, message);
            }
        }
        return packed;
    }

    private static class PackedConversation {
        String address;
        List<PackedMessage> messages = new ArrayList<>();
    }

    private static class PackedMessage {
        String author;
        long   type;
        String body;
        long   dateSent;
        long   dateReceived;
        String uuid;
    }
}
