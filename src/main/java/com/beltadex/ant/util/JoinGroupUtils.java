package com.beltadex.ant.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import com.beltadex.ant.R;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.push.AccountManagerFactory;

import org.whispersystems.signalservice.api.push.exceptions.AddPersonnelLimitException;
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.internal.push.Group;

import java.io.IOException;

import shared.app.core.group.GroupCreationHelper;

/**
 * Joining a group from an invite: the server adds this account to the group its link's hash
 * names; the group is then kept locally and its chat opens.
 */
public class JoinGroupUtils {

    private static final String TAG = JoinGroupUtils.class.getSimpleName();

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
     * @param groupId the conversation the link was tapped in (not used to find the group: the hash names it)
     */
    @SuppressLint("StaticFieldLeak")
    public static void joinGroup(Activity activity, String hashId, String groupId, Type type) {
        new AsyncTask<Void, Void, Integer>() {
            private GroupCreationHelper.GroupCreationResult joined;

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    Group group = AccountManagerFactory.get(activity).joinGroupByLink(hashId);
                    joined = GroupCreationHelper.store(activity, group);
                    return 0;
                } catch (NotFoundException e) {
                    return R.string.join_group_link_invalid;
                } catch (AddPersonnelLimitException e) {
                    return R.string.join_group_full;
                } catch (IOException e) {
                    LogUtil.warn(TAG, e);
                    return R.string.join_group_failed;
                }
            }

            @Override
            protected void onPostExecute(Integer message) {
                if (message != 0) {
                    ToastUtil.showToast(activity, message);
                } else {
                    OnlineStatusFormatter.openConversation(activity, joined.getThreadId(),
                            joined.getGroupRecipient().getAddress(), System.currentTimeMillis());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
