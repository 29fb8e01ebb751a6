package com.prirator.android.components.mt.sdk.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.prirator.android.components.mt.sdk.android.ContextHolder;

/**
 * <p>SDK核心服务</p>
 * Keeps the SDK (MessageService) running in the app's process; binding returns the MessageService itself.
 */
public class MTCoreService extends Service {

    private static volatile boolean running;

    /**
     * Whether the service is running. When it is not and the SDK has a context (it ran before in this process),
     * the service is started again, so the boot and time-tick broadcasts keep it alive.
     */
    public static boolean isRunning() {
        Context context = ContextHolder.getContext();
        if (!running && context != null) {
            context.startService(new Intent(context, MTCoreService.class));
        }
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        MessageService.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return MessageService.getInstance(this);
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
