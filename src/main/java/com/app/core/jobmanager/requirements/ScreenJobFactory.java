package com.app.core.jobmanager.requirements;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the screen for requirements on it: each screen on/off broadcast (received by
 * {@link ScreenStateReceiver}) wakes the job manager's waiting jobs.
 */
public class ScreenJobFactory implements RequirementProvider {

    private static final List<ScreenJobFactory> FACTORIES = new CopyOnWriteArrayList<>();

    private volatile RequirementListener listener;

    /** The screen state comes from the broadcasts, so the context is not kept. */
    public ScreenJobFactory(Context context) {
        FACTORIES.add(this);
    }

    @Override
    public void setListener(RequirementListener listener) {
        this.listener = listener;
    }

    static void onScreenStateChanged() {
        for (ScreenJobFactory factory : FACTORIES) {
            RequirementListener listener = factory.listener;
            if (listener != null) {
                listener.onRequirementStatusChanged();
            }
        }
    }
}
