package com.dorvaza.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus.
 */
public class EventBusHelper {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
