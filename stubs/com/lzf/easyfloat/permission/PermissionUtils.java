// Stand-in for the EasyFloat floating-window library (not served): the overlay permission, as the host's settings report it.
package com.lzf.easyfloat.permission;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.lzf.easyfloat.interfaces.OnPermissionResult;

public class PermissionUtils {

    public static boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** The stand-in shows no settings page: it reports the permission the host has now. */
    public static void requestPermission(Activity activity, OnPermissionResult result) {
        result.permissionResult(Settings.canDrawOverlays(activity));
    }
}
