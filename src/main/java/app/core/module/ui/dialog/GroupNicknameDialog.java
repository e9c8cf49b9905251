package app.core.module.ui.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;

/**
 * Edits the user's own nickname in a group: the field starts with the nickname shown, and OK
 * stores the new one on this device and shows it.
 */
public class GroupNicknameDialog {

    private static final int MAX_LENGTH = 20;

    private final AlertDialog dialog;

    /**
     * @param nicknameView where the nickname is shown; it shows the new one after OK
     * @param membersTotal how many members the group has
     * @param recipient    the group
     */
    public GroupNicknameDialog(Context context, String groupId, TextView nicknameView, int membersTotal, Recipient recipient) {
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_LENGTH)});
        if (nicknameView != null && nicknameView.getText() != null) {
            input.setText(nicknameView.getText());
            input.setSelection(input.getText().length());
        }
        dialog = new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(R.string.app_sure, (d, which) -> {
                    String nickname = input.getText().toString().trim();
                    DatabaseFactory.getGroupMemberDatabase(context)
                                   .setMemberNickname(PreferenceUtil.getLocalNumber(context), groupId, nickname);
                    if (nicknameView != null) {
                        nicknameView.setText(nickname);
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
