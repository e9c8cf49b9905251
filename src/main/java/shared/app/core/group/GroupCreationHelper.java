package shared.app.core.group;

import android.content.Context;
import android.graphics.Bitmap;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.signalservice.internal.push.Group;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Keeps a group the server made locally: the group's record and its conversation.
 */
public class GroupCreationHelper {

    private static final String TAG = GroupCreationHelper.class.getSimpleName();

    /**
     * Stores the group the local number just created on the server under this name, and opens a
     * conversation for it. The thread id of the result is -1 when the server has no such group.
     */
    public static GroupCreationResult createGroup(Context context, String localNumber, Set<Recipient> members, Bitmap avatar,
                                                  String avatarId, String groupName, boolean mms, String defaultName,
                                                  int privacyMode, String groupPublicKey) {
        try {
            List<Group> groups = AccountManagerFactory.get(context).getMyGroups();
            for (int i = groups.size() - 1; i >= 0; i--) {
                Group group = groups.get(i);
                if (localNumber.equals(group.getOwner()) && groupName.equals(group.getName())) {
                    return store(context, group);
                }
            }
        } catch (IOException e) {
            LogUtil.warn(TAG, e);
        }
        return new GroupCreationResult(null, -1);
    }

    /** Stores the group as the server describes it and gives its conversation. */
    public static GroupCreationResult store(Context context, Group group) {
        DatabaseFactory.getGroupDatabase(context).create(group.getGroupId(), group.getName(), group.getOwner(),
                group.getManagers(), group.getMembers(), group.isBanned(), group.isCanAddFriend(), group.getPrivacyMode());
        Recipient recipient = Recipient.from(context, Address.fromSerialized(group.getGroupId()), false);
        DatabaseFactory.getRecipientDatabase(context).setProfileName(recipient, group.getName());
        long threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);
        return new GroupCreationResult(recipient, threadId);
    }

    public static class GroupCreationResult {

        private final Recipient groupRecipient;
        private final long      threadId;

        GroupCreationResult(Recipient groupRecipient, long threadId) {
            this.groupRecipient = groupRecipient;
            this.threadId       = threadId;
        }

        public Recipient getGroupRecipient() {
            return groupRecipient;
        }

        public long getThreadId() {
            return threadId;
        }
    }
}
