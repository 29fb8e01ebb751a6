package com.prirator.android.mt.parent.bridge;

import android.content.Context;

/**
 * A bridge that is set up with the application context when the app starts and released when it
 * quits.
 */
public interface BridgeLifeCycleListener {

    void initOnApplicationCreate(Context context);

    void clearOnApplicationQuit();
}
