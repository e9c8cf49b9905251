package com.beltadex.ant.notifications;

import android.content.Context;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MessagingDatabase.ReadMessageInfo;
import com.beltadex.ant.database.MessagingDatabase.SyncMessageId;
import com.beltadex.ant.jobs.SendReadReceiptJob;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.signalservice.internal.push.Group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What follows messages being read: their senders are told (read receipts).
 */
public class MarkReadReceiver {

    /** Sends each sender of the messages just read a read receipt for them; messages in groups are not acknowledged. */
    public static void process(Context context, List<ReadMessageInfo> markedReadMessages) {
        Map<String, List<Long>> timestampsBySender = new LinkedHashMap<>();
        for (ReadMessageInfo info : markedReadMessages) {
            SyncMessageId id     = info.getSyncMessageId();
            String        sender = id.getAddress().serialize();
            if (sender.startsWith(Recipient.GROUP_PREFIX)) continue;
            List<Long> timestamps = timestampsBySender.get(sender);
            if (timestamps == null) {
                timestamps = new ArrayList<>();
                timestampsBySender.put(sender, timestamps);
            }
            timestamps.add(id.getTimetamp());
        }
        for (Map.Entry<String, List<Long>> sender : timestampsBySender.entrySet()) {
            ApplicationContext.getInstance().getJobManager()
                              .add(new SendReadReceiptJob(context, sender.getKey(), sender.getValue()));
        }
    }

    /** Whether the user marked the conversation with the address unread. */
    public static boolean hasUnread(Context context, String address) {
        return DatabaseFactory.getThreadDatabase(context).isMarkedUnread(address);
    }

    /** The group as the server has it (its QR code's validity, whether plain text is hidden). */
    public static Group getSecureState(Context context, String groupId) throws IOException {
        return AccountManagerFactory.getAccountManager(context).getGroup(groupId);
    }
}
