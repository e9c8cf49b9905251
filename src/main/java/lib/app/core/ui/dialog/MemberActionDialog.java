package lib.app.core.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.beltadex.ant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user may do to a member in the member list: the group's owner makes a member manager
 * or a manager a member again; the member can be removed.
 */
public class MemberActionDialog {

    public interface RoleChangeListener {
        /** isGrant: the member is to become a manager (true) or stop being one (false). */
        void onConfirm(boolean isGrant);

        /** The member is to be removed. */
        void onCancel();
    }

    private final Context context;
    private boolean creator;
    private boolean manager;
    private RoleChangeListener listener;

    public MemberActionDialog(Context context) {
        this.context = context;
    }

    /** Whether the user is the group's owner. */
    public void setCreator(boolean creator) {
        this.creator = creator;
    }

    /** Whether the member is a manager now. */
    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public void setListener(RoleChangeListener listener) {
        this.listener = listener;
    }

    public void show() {
        List<String> choices = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        if (creator) {
            choices.add(context.getString(manager ? R.string.group_revoke_manager : R.string.group_grant_manager));
            actions.add(() -> listener.onConfirm(!manager));
        }
        choices.add(context.getString(R.string.group_member_remove));
        actions.add(() -> listener.onCancel());
        new AlertDialog.Builder(context)
                .setItems(choices.toArray(new String[0]), (d, which) -> actions.get(which).run())
                .show();
    }
}
