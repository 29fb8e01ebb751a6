/*
 * Clears local account data asynchronously under a tracked operation. A fresh local id keys a
 * default timeout for ACCOUNT_CLEAN. A background task then cleans, completes the operation under
 * that same key and notifies the callback.
 */
package com.prirator.android.components.mt.sdk.android.service.processor.local;

import android.os.RemoteException;

import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.android.components.mt.sdk.util.IDGenerator;

public class LocalCleanAccountProcessor extends AbstractProcessor<Void, Void, Void> {
    @Override
    public Void request(Void request) {
        final String key = IDGenerator.getLocalMessageId();
        // Registered before the task starts, so operationComplete always finds the key. If clean()
        // throws, neither completion nor the callback happens.
        addDefaultTimeoutProcess(key, Operation.ACCOUNT_CLEAN);
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                getAccountService().clean();
                operationComplete(key);
                try {
                    if (getBizInvokeCallback() != null) {
                        // A RemoteException here is ignored; the operation is already marked
                        // complete.
                        getBizInvokeCallback().privateCleanAccountsSuccessful();
                    }
                } catch (RemoteException ignore) {

                }
            }
        });
        return null;
    }
}
