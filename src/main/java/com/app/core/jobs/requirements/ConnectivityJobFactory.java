package com.app.core.jobs.requirements;

import android.content.Context;

import com.app.core.jobmanager.requirements.RequirementListener;
import com.app.core.jobmanager.requirements.RequirementProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.app.main.network.state.NetworkStateUtil;

/**
 * Watches the connection for {@link NetworkRequirement}: each connectivity broadcast (received by
 * the app's NetWorkStateReceiver) that finds the device connected wakes the job manager's waiting
 * jobs.
 */
public class ConnectivityJobFactory implements RequirementProvider {

    private static final List<ConnectivityJobFactory> FACTORIES = new CopyOnWriteArrayList<>();

    private final Context               context;
    private volatile RequirementListener listener;

    public ConnectivityJobFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FACTORIES.add(this);
    }

    @Override
    public void setListener(RequirementListener listener) {
        this.listener = listener;
    }

    /** Called on each connectivity change the app receives. */
    public static void onConnectivityChanged() {
        for (ConnectivityJobFactory factory : FACTORIES) {
            RequirementListener listener = factory.listener;
            if (listener != null && NetworkStateUtil.isNetworkAvailable(factory.context)) {
                listener.onRequirementStatusChanged();
            }
        }
    }
}
