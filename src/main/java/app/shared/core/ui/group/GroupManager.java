package app.shared.core.ui.group;

/** The group member changes in progress (adding, removing, setting managers). */
public class GroupManager {

    private static final GroupManager INSTANCE = new GroupManager();
    private volatile boolean updating;

    public static GroupManager getInstance() {
        return INSTANCE;
    }

    /** A change of the group's members is being sent. */
    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }
}
