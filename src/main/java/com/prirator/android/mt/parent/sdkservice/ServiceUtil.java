package com.prirator.android.mt.parent.sdkservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.prirator.android.components.mt.sdk.android.ContextHolder;
import com.prirator.android.components.mt.sdk.android.service.MTCoreService;
import com.prirator.android.components.mt.sdk.android.service.MessageService;

/**
 * Binds the app to the SDK service (MTCoreService) and registers SDKCallback with it.
 */
public class ServiceUtil {

    private static final String TAG = ServiceUtil.class.getSimpleName();

    /**
     * True once the SDK service has reported the binding; the splash may go on without waiting for the
     * connection then.
     */
    public static volatile boolean mBindSuccessful = false;

    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "SDK service bound");
            // As with a remote service, the app's callback is registered (again) once the binding is reported: a
            // configured SDK then says so once more, for the screens that came up after it first did.
            ContextHolder.getMessageService().setBizInvokeCallback(SDKCallback.getInstance());
            mBindSuccessful = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "SDK service unbound");
            mBindSuccessful = false;
        }
    };

    /**
     * Starts and binds the SDK service and returns it with SDKCallback registered. The service runs in this
     * process, so the SDK is usable as soon as this returns; the binding itself is reported later through
     * mBindSuccessful.
     */
    public static MessageService bindService(Context context) {
        Intent intent = new Intent(context, MTCoreService.class);
        context.startService(intent);
        context.bindService(intent, CONNECTION, Context.BIND_AUTO_CREATE);
        MessageService service = MessageService.getInstance(context);
        service.setBizInvokeCallback(SDKCallback.getInstance());
        return service;
    }

    public static void unbindService(Context context) {
        try {
            context.unbindService(CONNECTION);
        } catch (IllegalArgumentException e) {
            // was not bound
        }
        mBindSuccessful = false;
    }
}
