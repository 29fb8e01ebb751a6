package com.prirator.android.mt.parent.bridge;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bridges that have a life cycle and passes the application's create and quit on to
 * each of them, in the order they were added.
 */
public class BridgeLifeCycleSetKeeper {

    private static final BridgeLifeCycleSetKeeper INSTANCE = new BridgeLifeCycleSetKeeper();

    private final List<BridgeLifeCycleListener> mListeners = new ArrayList<BridgeLifeCycleListener>();

    private BridgeLifeCycleSetKeeper() {
    }

    public static BridgeLifeCycleSetKeeper getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a bridge once; adding it again does nothing.
     */
    public synchronized void trustBridgeLifeCycle(BridgeLifeCycleListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void initOnApplicationCreate(Context context) {
        for (BridgeLifeCycleListener listener : mListeners) {
            listener.initOnApplicationCreate(context);
        }
    }

    public synchronized void clearOnApplicationQuit() {
        for (BridgeLifeCycleListener listener : mListeners) {
            listener.clearOnApplicationQuit();
        }
    }
}
