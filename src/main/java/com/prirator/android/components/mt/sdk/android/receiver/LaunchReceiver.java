/*
 * A singleton receiver for boot-completed and time-tick broadcasts (the latter arrives once a
 * minute). Each one only triggers MTCoreService.isRunning(). The instance is created eagerly, and
 * getFilters returns the shared filter to register it with.
 */
package com.prirator.android.components.mt.sdk.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prirator.android.components.mt.sdk.android.service.MTCoreService;

public class LaunchReceiver extends BroadcastReceiver {

    private static final LaunchReceiver instance = new LaunchReceiver();

    private LaunchReceiver() {
    }

    private static final IntentFilter FILTERS = new IntentFilter();

    static {
        FILTERS.addAction("android.intent.action.BOOT_COMPLETED");
        FILTERS.addAction("android.intent.action.TIME_TICK");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any return value is not used, so each broadcast is useful only for what the call itself
        // does.
        MTCoreService.isRunning();
    }


    public static synchronized LaunchReceiver getInstance() {
        return instance;
    }

    public static IntentFilter getFilters() {
        return FILTERS;
    }
}
