package com.beltadex.ant.login.login.login;

import android.content.Context;
import android.content.Intent;

import com.beltadex.ant.BaseActionBarActivity;

/**
 * The login screen the login home opens: log in with email or phone.
 */
public class LoginSwitchActivity extends BaseActionBarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginSwitchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
