package shared.app.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.internal.push.Group;
import org.whispersystems.signalservice.internal.push.GroupMember;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.main.core.database.MessageTypes;
import shared.app.core.group.GroupCreationHelper;

/** What kind of address a string is (a user's number or a group), and group address helpers. */
public class AddressValidator {

    /** Whether the address is a group's ("__textsecure_group__!" and the group id). */
    public static boolean isGroup(String address) {
        return address != null && Address.fromSerialized(address).isGroup();
    }

    /** Whether the address is a user's (a number), not empty and not a group's. */
    public static boolean isValid(String address) {
        return !TextUtils.isEmpty(address) && !isGroup(address);
    }

    /** The group id of a group address (the part after the group prefix). */
    public static String decodeGroupId(String groupAddress) {
        if (!isGroup(groupAddress)) {
            throw new IllegalArgumentException("Not a group address: " + groupAddress);
        }
        return Address.fromSerialized(groupAddress).getId();
    }

    /**
     * A number without spaces, dashes, dots or brackets; the leading "+" is kept only if keepPlus.
     */
    public static String normalize(String number, boolean keepPlus) {
        if (number == null) return null;
        String digits = number.replaceAll("[\\s\\-.()]", "");
        return !keepPlus && digits.startsWith("+") ? digits.substring(1) : digits;
    }

    /** The group's avatar changed: its conversation row is drawn again. */
    public static void notifyGroupAvatarChanged(Context context, String groupAddress) {
        DatabaseFactory.getThreadDatabase(context).refreshGroup(groupAddress);
    }

    /**
     * A group's members changed (system push 10 added, 11 removed, 12 left): the stored members
     * become the ones the push lists, with the names the server knows them by, and the group's
     * conversation is drawn again.
     */
    public static void handleMemberChange(Context context, org.whispersystems.signalservice.internal.push.SystemPushGroupInfoChange change,
                                          int type, String source, long timestamp, long msgTime, String msgUUID, int clientType) {
        if (change == null || TextUtils.isEmpty(change.getGroupId())) return;
        String groupId = bareGroupId(change.getGroupId());
        boolean addedMe = false;
        for (GroupMember member : storeMemberNames(context, groupId)) {
            addedMe |= type == 10 && member.getNumber().equals(PreferenceUtil.getLocalNumber(context)) && source.equals(member.getInviteNumber());
        }
        if (!DatabaseFactory.getGroupDatabase(context).getGroup(groupId).isPresent()) {
            storeAddedGroup(context, groupId, addedMe, source, timestamp, msgTime, msgUUID);
        }
        DatabaseFactory.getGroupDatabase(context).update(groupId, change.getName(), change.getMembers());
        DatabaseFactory.getThreadDatabase(context).refreshGroup(com.beltadex.ant.recipients.Recipient.GROUP_PREFIX + groupId);
    }

    /**
     * Stores the names the group's members go by as the server lists them, for those this account
     * has no profile of, so that the member lists and notices name them; returns the members (none
     * when the server can't be asked).
     */
    private static List<GroupMember> storeMemberNames(Context context, String groupId) {
        try {
            List<GroupMember> members = AccountManagerFactory.get(context).getGroupMember(groupId);
            List<Recipient> recipients = new ArrayList<>();
            for (GroupMember member : members) {
                recipients.add(Recipient.from(context, Address.fromSerialized(member.getNumber()), false));
            }
            DatabaseFactory.getRecipientDatabase(context).saveGroupMembers(recipients, members);
            return members;
        } catch (IOException e) {
            LogUtil.warn(AddressValidator.class.getSimpleName(), e);
            return new ArrayList<>();
        }
    }

    /**
     * A group this account was added to elsewhere, or was in before this device: kept as the
     * server describes it among the account's groups, so that it shows in My groups and in the
     * chat list; a push that added this account (10) leaves a notice from the one who added it (at
     * the push's time, under its uuid) in its conversation.
     */
    private static void storeAddedGroup(Context context, String groupId, boolean added, String source, long timestamp, long msgTime, String msgUUID) {
        try {
            for (Group group : AccountManagerFactory.get(context).getMyGroups()) {
                if (!bareGroupId(group.getGroupId()).equals(groupId)) continue;
                long threadId = GroupCreationHelper.store(context, group).getThreadId();
                if (!added) continue;
                String adder = com.beltadex.ant.recipients.Recipient.from(context, Address.fromSerialized(source), false).getName();
                DatabaseFactory.getSmsDatabase(context).insertMigratedMessage(threadId, source,
                        MessageTypes.BASE_INBOX_TYPE | MessageTypes.GROUP_UPDATE_BIT,
                        context.getString(R.string.group_notice_added_you, adder), timestamp, msgTime, msgUUID);
            }
        } catch (IOException e) {
            LogUtil.warn(AddressValidator.class.getSimpleName(), e);
        }
    }

    /** A group's name or avatar changed (system push 13): stored, and the conversation drawn again. */
    public static void handleInfoChange(Context context, org.whispersystems.signalservice.internal.push.SystemPushGroupInfoChange change) {
        if (change == null || TextUtils.isEmpty(change.getGroupId())) return;
        String groupId = bareGroupId(change.getGroupId());
        DatabaseFactory.getGroupDatabase(context).update(groupId, change.getName(), null);
        notifyGroupAvatarChanged(context, com.beltadex.ant.recipients.Recipient.GROUP_PREFIX + groupId);
    }

    private static String bareGroupId(String groupId) {
        return isGroup(groupId) ? decodeGroupId(groupId) : groupId;
    }
}
