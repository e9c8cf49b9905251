package com.app.core.messages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.beltadex.ant.attachments.AttachmentId;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.log.LogUtil;

/**
 * App-wide state of the conversations. Built by ApplicationContext's deferred start; its members
 * come with their callers.
 */
public class ConversationManager {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ConversationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * An opened attachment that expires at expireTimestamp (ms): its file is removed then and it
     * shows as expired from that time, its expiry having started at startedAt.
     */
    public void scheduleAttachmentExpire(long startedAt, long messageId, AttachmentId attachmentId, long expireTimestamp, long expiresIn) {
        handler.postDelayed(() -> AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                DatabaseFactory.getAttachmentDatabase(context).markExpired(attachmentId, startedAt, true);
            } catch (Exception e) {
                LogUtil.warn("ConversationManager", "attachment of message " + messageId + " not expired: " + e);
            }
        }), Math.max(0L, expireTimestamp - System.currentTimeMillis()));
    }
}
