package com.app.core.util;

import android.content.Context;

/**
 * Process-wide holder of the device state the app reads (screen, power); ApplicationContext binds
 * it to the application at start. Its queries come with their callers.
 */
public class DeviceStateManager {

    private static final DeviceStateManager instance = new DeviceStateManager();

    private Context context;

    public static DeviceStateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
