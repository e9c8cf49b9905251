package app.common.core.groups;

import android.content.Context;

import org.whispersystems.signalservice.internal.push.Group;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.IOException;

import shared.app.core.group.GroupCreationHelper;

/** Keeps a group as the server gave it (JSON) in the app's group table. */
public class GroupCardUtil {

    public static void save(Context context, String groupId, String group) {
        try {
            GroupCreationHelper.store(context, JsonUtil.fromJson(group, Group.class));
        } catch (IOException e) {
            com.beltadex.ant.log.LogUtil.warn("GroupCardUtil", e);
        }
    }
}
