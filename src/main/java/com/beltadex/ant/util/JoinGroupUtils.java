package com.beltadex.ant.util;

import android.app.Activity;
import android.text.TextUtils;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;

/**
 * Joining a group from an invite.
 *
 * The messaging server's stand-in keeps no group invites yet, so an invite can't be resolved to a
 * group on the server: an invite for a group this account is already in opens that group's chat,
 * and any other invite is answered as not found (the link is shown as invalid). No join is faked.
 */
public class JoinGroupUtils {

    /** How the invite reached the user. */
    public enum Type {
        /** A .../g/join/&lt;hash&gt; link, tapped in a chat or opened from outside. */
        LINK
    }

    /** Joins the group behind an invite link's hash. */
    public static void joinByLink(Activity activity, String hashId, Type type) {
        joinGroup(activity, hashId, null, type);
    }

    /**
     * @param groupId the group the invite names, when the link carries it (its serialized address)
     */
    public static void joinGroup(Activity activity, String hashId, String groupId, Type type) {
        String localNumber = PreferenceUtil.getLocalNumber(activity);
        if (!TextUtils.isEmpty(groupId) && DatabaseFactory.getGroupDatabase(activity).isMember(groupId, localNumber)) {
            OnlineStatusFormatter.openChat(activity, Recipient.from(activity, Address.fromSerialized(groupId), true));
            return;
        }
        ToastUtil.showToast(activity, R.string.join_group_link_invalid);
    }
}
