package com.beltadex.ant.login.login.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beltadex.ant.BaseActionBarActivity;

/**
 * Where a new account enters its invite code before it can be used.
 */
public class InputInviteCodeActivity extends BaseActionBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, InputInviteCodeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
