package com.beltadex.ant.ui.group;

import android.app.Activity;
import android.content.Intent;

import com.beltadex.ant.ui.friends.NewGroupMemberSelectionActivity;

import java.util.ArrayList;

/**
 * Starts making a new group: with no members chosen yet the member picker
 * (NewGroupMemberSelectionActivity) opens first, and its Done comes back here; with members the
 * group-creation screen (CreateGroupActivity) opens with them and the kind of group (encrypted or
 * not) the user picked.
 */
public class NewCreateGroupActivity {

    /**
     * @param encryptType the kind of group picked in EncryptedGroupDialog
     * @param members     the serialized addresses of the members chosen so far (may be empty)
     */
    public static void launch(Activity activity, int encryptType, ArrayList<String> members) {
        if (members.isEmpty()) {
            NewGroupMemberSelectionActivity.launch(activity, encryptType);
            return;
        }
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        intent.putStringArrayListExtra("contacts", members);
        intent.putExtra("encrypt_type", encryptType);
        activity.startActivity(intent);
    }
}
