package app.shared.core.database;

import android.content.Context;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.DatabaseFactory;

/**
 * Moves a sent message back into the editor as a draft: the message leaves its conversation.
 */
public final class DraftHelper {

    private DraftHelper() {
    }

    /** Removes the thread's message (text or media) that is being put back into the editor. */
    public static void delete(long threadId, long messageId) {
        Context context = ApplicationContext.getInstance();
        if (DatabaseFactory.getMmsSmsDatabase(context).getMessage(threadId, messageId) != null) {
            DatabaseFactory.getMmsSmsDatabase(context).delete(messageId);
        }
    }
}
