package com.beltadex.ant.ui.group;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.beltadex.ant.util.AppLog;

import java.util.ArrayList;

/**
 * Starts making a new group: the tree's group-creation screen (CreateGroupActivity) opens with
 * the members chosen so far and the kind of group (encrypted or not) the user picked.
 */
public class NewCreateGroupActivity {

    private static final String TAG = NewCreateGroupActivity.class.getSimpleName();

    private static final String CREATE_GROUP_SCREEN = "com.beltadex.ant.ui.group.CreateGroupActivity";

    /**
     * @param encryptType the kind of group picked in EncryptedGroupDialog
     * @param members     the serialized addresses of the members chosen so far (may be empty)
     */
    public static void launch(Activity activity, int encryptType, ArrayList<String> members) {
        Intent intent = new Intent().setClassName(activity, CREATE_GROUP_SCREEN);
        intent.putStringArrayListExtra("contacts", members);
        intent.putExtra("encrypt_type", encryptType);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.warn(TAG, "Group creation screen not available", e);
        }
    }
}
