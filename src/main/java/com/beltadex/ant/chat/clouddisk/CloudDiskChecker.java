package com.beltadex.ant.chat.clouddisk;

import android.content.Context;

import com.beltadex.ant.R;
import com.beltadex.ant.util.PreferenceUtil;

import lib.app.main.network.state.NetworkStateUtil;

/**
 * Whether content can go to the cloud disk now: whether the user has set the cloud disk up, and
 * whether the device is online to reach it; when it is not set up, the message to show.
 */
public class CloudDiskChecker {

    public interface Callback {
        void onChecked(boolean isSetting, boolean isEnableNet, String message);
    }

    public static void check(Context context, Callback callback) {
        boolean setUp = PreferenceUtil.isCloudDiskEnabled(context);
        callback.onChecked(setUp, NetworkStateUtil.isNetworkAvailable(context),
                setUp ? null : context.getString(R.string.share_cloud_disk_not_set));
    }
}
