package com.beltadex.ant.ui.group;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Starts making a new group: the group-creation screen (CreateGroupActivity) opens with the
 * members chosen so far and the kind of group (encrypted or not) the user picked.
 */
public class NewCreateGroupActivity {

    /**
     * @param encryptType the kind of group picked in EncryptedGroupDialog
     * @param members     the serialized addresses of the members chosen so far (may be empty)
     */
    public static void launch(Activity activity, int encryptType, ArrayList<String> members) {
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        intent.putStringArrayListExtra("contacts", members);
        intent.putExtra("encrypt_type", encryptType);
        activity.startActivity(intent);
    }
}
