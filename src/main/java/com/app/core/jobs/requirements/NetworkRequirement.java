package com.app.core.jobs.requirements;

import android.content.Context;

import com.app.core.jobmanager.dependencies.ContextDependent;
import com.app.core.jobmanager.requirements.Requirement;

import lib.app.main.network.state.NetworkStateUtil;

/**
 * Present while the device has a network connection. {@link ConnectivityJobFactory} wakes the
 * waiting jobs when a connection comes.
 */
public class NetworkRequirement implements Requirement, ContextDependent {

    private static final long serialVersionUID = 1L;

    private transient Context context;

    public NetworkRequirement(Context context) {
        this.context = context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean isPresent() {
        return NetworkStateUtil.isNetworkAvailable(context);
    }
}
