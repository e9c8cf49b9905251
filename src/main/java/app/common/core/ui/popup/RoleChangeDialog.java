package app.common.core.ui.popup;

import android.app.AlertDialog;
import android.content.Context;

import com.beltadex.ant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user may do to a group member: the owner makes a member manager or a manager a member
 * again; a member can be removed.
 */
public class RoleChangeDialog {

    public interface RoleChangeListener {
        /** isAdmin: the member is to become a manager (true) or stop being one (false). */
        void onRoleConfirmed(boolean isAdmin);

        void onRemoveConfirmed();
    }

    private final Context context;
    private boolean creator;
    private boolean manager;
    private RoleChangeListener listener;

    public RoleChangeDialog(Context context) {
        this.context = context;
    }

    /** Whether the user is the group's owner (only the owner changes roles). */
    public RoleChangeDialog setCreator(boolean creator) {
        this.creator = creator;
        return this;
    }

    /** Whether the member is a manager now. */
    public RoleChangeDialog setManager(boolean manager) {
        this.manager = manager;
        return this;
    }

    public RoleChangeDialog setListener(RoleChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public void showDialog() {
        List<String> choices = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        if (creator) {
            choices.add(context.getString(manager ? R.string.group_revoke_manager : R.string.group_grant_manager));
            actions.add(() -> listener.onRoleConfirmed(!manager));
        }
        choices.add(context.getString(R.string.group_member_remove));
        actions.add(() -> listener.onRemoveConfirmed());
        new AlertDialog.Builder(context)
                .setItems(choices.toArray(new String[0]), (d, which) -> actions.get(which).run())
                .show();
    }
}
