/*
 * Watches messages whose attachments carry an expiry time and, once a second, marks expired each
 * attachment whose time has passed; a message stops being watched when none of its attachments is
 * still waiting, and the ticking stops when no message is left.
 */
package app.ant.core.ui.conversation.expire.timer;

import android.os.Handler;
import android.os.Looper;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.database.AttachmentDatabase;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.MmsException;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Opened attachments that stop being available: once a second the watched messages' attachments
 * whose time is up are marked expired (their files are removed).
 */
public class AttachmentExpireTimers {

    private static final String TAG     = AttachmentExpireTimers.class.getSimpleName();
    private static final long   TICK_MS = 1000;

    private static AttachmentExpireTimers instance;

    /**
     * Ticks are posted to the main looper, so each tick reads the database on the main thread.
     */
    private final Handler   handler    = new Handler(Looper.getMainLooper());
    private final Set<Long> messageIds = new LinkedHashSet<>();
    private boolean         ticking;

    public static synchronized AttachmentExpireTimers getInstance() {
        if (instance == null) instance = new AttachmentExpireTimers();
        return instance;
    }

    public void add(MessageRecord message) {
        if (message == null) return;
        messageIds.add(message.getId());
        // The flag keeps a single pending tick: adding while one is scheduled only joins the set.
        if (!ticking) {
            ticking = true;
            handler.postDelayed(this::tick, TICK_MS);
        }
    }

    private void tick() {
        long               now      = System.currentTimeMillis();
        AttachmentDatabase database = DatabaseFactory.getAttachmentDatabase(ApplicationContext.getInstance());
        Set<Long>          done     = new LinkedHashSet<>();
        for (long messageId : messageIds) {
            boolean waiting = false;
            for (DatabaseAttachment attachment : database.getAttachmentsForMessage(messageId)) {
                // Attachments with no expiry time, or already expired, neither expire now nor keep
                // the message watched.
                if (attachment.getExpirTimestamp() <= 0 || attachment.getTransferState() == DatabaseAttachment.TRANSFER_PROGRESS_EXPIRED) continue;
                if (now >= attachment.getExpirTimestamp()) {
                    try {
                        database.markExpired(attachment.getAttachmentId(), attachment.getExpireStarted(), true);
                    } catch (MmsException e) {
                        LogUtil.warn(TAG, "Can't expire " + attachment.getAttachmentId() + ": " + e.getMessage());
                    }
                } else {
                    waiting = true;
                }
            }
            // A message whose attachments all expired, or failed to expire and were logged, is
            // dropped; one ending in 5 s stays for about five more ticks.
            if (!waiting) done.add(messageId);
        }
        messageIds.removeAll(done);
        // Reschedules only while messages remain; a later add starts the loop again.
        ticking = !messageIds.isEmpty();
        if (ticking) handler.postDelayed(this::tick, TICK_MS);
    }
}
