/*
 * Holds one subscriber and registers it with the default EventBus at most once. EVENTBUS_OPEN
 * guards both enable and disable, and disable also drops the subscriber reference. getInstance
 * builds a new config on every call.
 */
package com.prirator.android.lib.eventbus;

import de.greenrobot.event.EventBus;

public class EventBusConfig {

    private Object object;
    private EventBusConfig(Object object) {
        this.object = object;
    }

    public static EventBusConfig getInstance(Object object) {
        return new EventBusConfig(object);
    }

    private boolean EVENTBUS_OPEN = false;
    public void enable() {
        if (!EVENTBUS_OPEN) {
            EventBus.getDefault().register(object);
            EVENTBUS_OPEN = true;
        }
    }

    public void disable() {
        if (EVENTBUS_OPEN) {
            EventBus.getDefault().unregister(object);
            EVENTBUS_OPEN = false;
            object = null;
        }
    }
}
