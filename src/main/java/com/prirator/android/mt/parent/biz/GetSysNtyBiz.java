/*
 * Asks the SDK service to fetch system notices asynchronously; the results arrive through SDK
 * callbacks, not as a return value.
 */
package com.prirator.android.mt.parent.biz;

import android.os.RemoteException;

import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.util.LogUtils;

/**
 * 拉取登录期间未收到的系统通知（通知、作业的撤回、删除、完成），结果由 SDK 回调
 */
public class GetSysNtyBiz {

    private static final String TAG = GetSysNtyBiz.class.getSimpleName();

    public static void fetchSysNty() {
        // With no service bound the call is skipped silently, with no retry.
        if (MtSdkServiceManager.getSdkService() == null) {
            return;
        }
        try {
            MtSdkServiceManager.getSdkService().asyncGetSysNty();
        } catch (RemoteException e) {
            // The RemoteException is logged and swallowed, so the caller never sees the failure.
            LogUtils.LOGE(TAG, "fetchSysNty", e);
        }
    }
}
