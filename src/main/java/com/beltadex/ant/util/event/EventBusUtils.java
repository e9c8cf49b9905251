package com.beltadex.ant.util.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's use of the default EventBus. Registering twice or unregistering an object that is not
 * registered does nothing (EventBus itself would throw or log).
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
