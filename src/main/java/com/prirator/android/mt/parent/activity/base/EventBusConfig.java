/*
 * Wraps one subscriber object and registers or unregisters it with the default greenrobot
 * EventBus. A flag makes repeated enable or disable calls take effect only once.
 */
package com.prirator.android.mt.parent.activity.base;

import de.greenrobot.event.EventBus;

/**
 * 
 * 文件名：EventBusConfig.java
 * </p>
 * <p>
 * 功能说明：EventBus配置类
 * </p>
 *
 */
public class EventBusConfig {

    private Object object;

    /**
     * 是否打开EventBus
     */
    private boolean EVENTBUS_OPEN;

    private EventBusConfig(Object object) {
        this.object = object;
    }

    /**
     * 获得
     * 
     * @param object
     * @return
     */
    public static EventBusConfig getInstance(Object object) {
        // Each call returns a new wrapper, not a shared instance.
        EventBusConfig eventBusConfig = new EventBusConfig(object);
        return eventBusConfig;
    }

    /**
     * EventBus-开启
     */
    public void enable() {
        if (!EVENTBUS_OPEN) {
            EventBus.getDefault().register(object);
            EVENTBUS_OPEN = true;
        }
    }

    /**
     * EventBus-关闭
     */
    public void disable() {
        if (EVENTBUS_OPEN) {
            EventBus.getDefault().unregister(object);
            EVENTBUS_OPEN = false;
        }
    }

}
