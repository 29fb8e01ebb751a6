/*
 * Sends a new signature and, once the server agrees, hands the app the signature that the server
 * sends back.
 */
package com.prirator.android.components.mt.sdk.android.service.processor.remote;

import android.os.RemoteException;
import android.util.Log;

import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Changes the user's signature on the server. The confirmed signature goes to onMySignatureChanged; a refusal or
 * no answer ends in onOperationTimeout(UPDATE_SIGNATURE).
 */
public class UpdateSignatureProcessor extends AbstractProcessor<String, Void, Messages.Packet> {

    @Override
    public Void request(String signature) {
        String key = IDGenerator.getLocalMessageId();
        // The signature travels with the timeout entry as well as in the packet.
        addTimeoutProcess(key, Operation.UPDATE_SIGNATURE, signature);
        // A null signature is sent as the empty string.
        if (!send(Messages.Packet.newBuilder().setCommand(Messages.Command.UPDATE_SIGNATURE)
                .setSignature(signature == null ? "" : signature), key)) {
            getMessageService().timeoutNow(key);
        }
        return null;
    }

    @Override
    public void response(Messages.Packet response) {
        // The code is checked before operationComplete, so a refusal leaves the operation open and
        // its armed timeout reports it later.
        if (response.getCode() != 0) {
            Log.i("mt-signature", "refused: " + response.getCode());
            return;
        }
        if (!operationComplete(response.getRequestId())) {
            return;
        }
        try {
            if (getBizInvokeCallback() != null) {
                // The value comes from the answer, not from the request's argument.
                getBizInvokeCallback().privateMySignatureChanged(response.getSignature());
            }
        } catch (RemoteException e) {
            Log.w("mt-signature", "app callback failed", e);
        }
    }
}
