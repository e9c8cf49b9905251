package app.base.core;

import android.app.Activity;
import android.os.AsyncTask;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;

/**
 * Asks before emptying or removing a conversation, does it off the main thread, then tells the
 * caller.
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
}
