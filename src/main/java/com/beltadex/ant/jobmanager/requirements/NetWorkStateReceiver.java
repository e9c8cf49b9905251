package com.beltadex.ant.jobmanager.requirements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.app.core.jobs.requirements.ConnectivityJobFactory;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.NetworkStateChangedEvent;

import lib.app.main.network.state.NetworkStateUtil;

/**
 * Receives the connectivity broadcasts and passes them to the job manager, so jobs that wait for a
 * network run once there is one, and to the screens as a {@link NetworkStateChangedEvent}.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetWorkStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean available = NetworkStateUtil.isNetworkAvailable(context);
        LogUtil.debug(TAG, "network available: " + available);
        ConnectivityJobFactory.onConnectivityChanged();
        EventBusUtils.post(new NetworkStateChangedEvent(available));
    }
}
