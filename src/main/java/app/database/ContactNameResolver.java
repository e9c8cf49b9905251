package app.database;

import android.content.Context;
import android.text.TextUtils;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;

/**
 * The name a user goes by where the app shows them: their nickname in the group the message is
 * in, else the name of their profile.
 */
public class ContactNameResolver {

    private final Context context;

    public ContactNameResolver(Context context) {
        this.context = context;
    }

    /** The user's name in the group (its address, or empty outside a group); null when nothing is known. */
    public String getDisplayName(String address, String groupAddress) {
        if (!TextUtils.isEmpty(groupAddress)) {
            String nickname = DatabaseFactory.getGroupMemberDatabase(context).getMemberNickname(address, groupAddress);
            if (!TextUtils.isEmpty(nickname)) {
                return nickname;
            }
        }
        return Recipient.from(context, Address.fromSerialized(address), false).getProfileName();
    }

    /** Keeps the member's nickname in its group. */
    public void saveGroupMember(com.beltadex.ant.beans.GroupMember member) {
        DatabaseFactory.getGroupMemberDatabase(context).setMemberNickname(member.getAddress(), member.getGroupId(), member.getNickName());
    }
}
