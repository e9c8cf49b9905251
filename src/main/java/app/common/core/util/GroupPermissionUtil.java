package app.common.core.util;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.DatabaseFactory;

public class GroupPermissionUtil {

    /** Whether the user runs the group: its owner or one of its managers. */
    public static boolean isGroupAdmin(String groupId, String userId) {
        return DatabaseFactory.getGroupDatabase(ApplicationContext.getInstance()).isGroupAdmin(groupId, userId);
    }

    /** Whether the user may set a nickname of their own in the group: any member may. */
    public static boolean canEditGroupNickname(String groupId, String number) {
        return DatabaseFactory.getGroupDatabase(ApplicationContext.getInstance()).isMember(groupId, number);
    }

    /** Whether the user is one of the group's managers (or its owner). */
    public static boolean isManagerOf(String groupId, String userId) {
        return isGroupAdmin(groupId, userId);
    }

    /** Whether the user created (owns) the group. */
    public static boolean isCreatorOf(String groupId, String userId) {
        return DatabaseFactory.getGroupDatabase(ApplicationContext.getInstance()).isGroupOwner(groupId, userId);
    }
}
