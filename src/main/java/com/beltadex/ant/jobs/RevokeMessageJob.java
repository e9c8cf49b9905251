/*
 * Applies deletions made elsewhere to the local message store. The constructor copies each delete
 * message into a serializable Deletion, and onRun applies them in list order against the SMS and
 * MMS tables. A clean-all entry clears its resolved conversation's thread in both tables and then
 * refreshes the thread row. Any other entry with a uuid deletes every row carrying that uuid from
 * each table. The job needs no network, and a failure is never retried.
 */
package com.beltadex.ant.jobs;

import android.content.Context;
import android.text.TextUtils;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MessagingDatabase;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.messages.SignalServiceDeleteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes here what was deleted elsewhere (on another device of the account, or by the other
 * side for both): single messages by uuid, or a whole conversation.
 */
public class RevokeMessageJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = RevokeMessageJob.class.getSimpleName();

    private final String source;
    /**
     * Filled only in the constructor. A null list leaves it empty, so onRun then only logs zero
     * deletions.
     */
    private final ArrayList<Deletion> deletions = new ArrayList<>();

    public RevokeMessageJob(Context context, String source, List<SignalServiceDeleteMessage> deleteMessages) {
        super(context, JobParameters.newBuilder().withGroupId(RevokeMessageJob.class.getSimpleName()).create());
        this.source = source;
        if (deleteMessages != null) {
            for (SignalServiceDeleteMessage message : deleteMessages) {
                deletions.add(new Deletion(message.getMsgUUID(), message.getGroupId(), message.getSender(), message.isCleanAll()));
            }
        }
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        for (Deletion deletion : deletions) {
            if (deletion.cleanAll) {
                // For a group, the key is Recipient.GROUP_PREFIX plus the group id. For a
                // one-to-one chat it depends on who deleted: when source is this account's own
                // number, the other party is deletion.sender; otherwise the other party is source
                // itself.
                String conversation = !TextUtils.isEmpty(deletion.groupId) ? Recipient.GROUP_PREFIX + deletion.groupId
                        : TextUtils.equals(source, PreferenceUtil.getLocalNumber(context)) ? deletion.sender : source;
                long threadId = DatabaseFactory.getThreadDatabase(context)
                        .getThreadIdIfExistsFor(Recipient.from(context, Address.fromSerialized(conversation), false));
                // The -1 result means no thread exists for that conversation, and such a deletion
                // is skipped.
                if (threadId != -1) {
                    // Rows of the thread can sit in either table, so both are cleared before
                    // update recomputes the thread row from what is left.
                    DatabaseFactory.getSmsDatabase(context).deleteThread(threadId);
                    DatabaseFactory.getMmsDatabase(context).deleteThread(threadId);
                    DatabaseFactory.getThreadDatabase(context).update(threadId);
                }
            } else if (!TextUtils.isEmpty(deletion.msgUUID)) {
                // Each one is removed by id, so that its conversation counts its unread messages again.
                for (MessagingDatabase database : new MessagingDatabase[] {DatabaseFactory.getSmsDatabase(context), DatabaseFactory.getMmsDatabase(context)}) {
                    // getIdByUuid yields one id per call, so the loop repeats until it returns -1.
                    // That removes every row sharing the uuid, not just the first.
                    long id;
                    while ((id = database.getIdByUuid(deletion.msgUUID)) != -1) database.delete(id);
                }
            }
        }
        // The count includes entries that were skipped for an unknown thread or an empty uuid.
        LogUtil.info(TAG, deletions.size() + " deletions from " + source);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        // A deletion that throws is dropped, not retried.
        return false;
    }

    @Override
    public void onCanceled() {
    }

    /**
     * Serializable so its state can be stored along with the job. msgUUID is read only when
     * cleanAll is false.
     */
    private static class Deletion implements java.io.Serializable {
        final String  msgUUID;
        final String  groupId;
        final String  sender;
        final boolean cleanAll;

        Deletion(String msgUUID, String groupId, String sender, boolean cleanAll) {
            this.msgUUID  = msgUUID;
            this.groupId  = groupId;
            this.sender   = sender;
            this.cleanAll = cleanAll;
        }
    }
}
