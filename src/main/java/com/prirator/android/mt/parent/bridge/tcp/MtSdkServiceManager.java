package com.prirator.android.mt.parent.bridge.tcp;

import android.content.Context;

import com.prirator.android.components.mt.sdk.android.service.MessageService;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.BridgeLifeCycleListener;
import com.prirator.android.mt.parent.sdkservice.ServiceUtil;

/**
 * The app's handle on the MT SDK (long connection, login). As a bridge it binds the SDK when the application
 * starts, so the connection is on its way while the splash shows, and stops it when the application quits.
 */
public class MtSdkServiceManager implements BridgeLifeCycleListener {

    private static volatile MessageService sdkService;

    /**
     * Binds the SDK if it is not bound to this application yet. Safe to call again and again.
     */
    public static synchronized void bindSDKService() {
        Context context = MTApplication.getContext();
        if (sdkService == null || sdkService != MessageService.getInstance(context)) {
            sdkService = ServiceUtil.bindService(context);
        }
    }

    /**
     * The SDK, or null before bindSDKService.
     */
    public static MessageService getSdkService() {
        return sdkService;
    }

    @Override
    public void initOnApplicationCreate(Context context) {
        bindSDKService();
    }

    @Override
    public void clearOnApplicationQuit() {
        synchronized (MtSdkServiceManager.class) {
            ServiceUtil.unbindService(MTApplication.getContext());
            MessageService.shutdown();
            sdkService = null;
        }
    }
}
