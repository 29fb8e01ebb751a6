/*
 * Asks the server for the user's system notifications and turns each new one into a stored row
 * plus an app callback. Rows are keyed by the user, the fixed cmd, the contact type, the user as
 * contact and the notice id, and isProcessed on that key decides whether a notice is skipped. A
 * row is added before the callback and marked processed only after it.
 */
package com.prirator.android.components.mt.sdk.android.service.processor.remote;

import android.os.RemoteException;
import android.util.Log;

import com.prirator.android.components.mt.sdk.android.db.ISystemNotifyService;
import com.prirator.android.components.mt.sdk.android.db.gen.SystemNotify;
import com.prirator.android.components.mt.sdk.android.db.impl.DefaultSystemNotifyService;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Fetches the user's system notifications. Each one goes to onSystemNotify once: it is stored when it first
 * arrives and marked processed after delivery, so a later fetch skips it.
 */
public class GetSysNtyProcessor extends AbstractProcessor<Void, Void, Messages.Packet> {

    /** cmd of the stored rows */
    public static final String CMD_SYS_NTY = "SYS_NTY";
    /** contactType of the stored rows: the notification is the user's own */
    private static final Long CONTACT_SELF = 0L;

    @Override
    public Void request(Void request) {
        String key = IDGenerator.getLocalMessageId();
        // The timeout is armed before sending so that a failed send can end it at once through
        // timeoutNow.
        addDefaultTimeoutProcess(key, Operation.GET_SYS_NTY);
        if (!send(Messages.Packet.newBuilder().setCommand(Messages.Command.GET_SYS_NTY), key)) {
            getMessageService().timeoutNow(key);
        }
        return null;
    }

    @Override
    public void response(Messages.Packet response) {
        // With a non-zero code nothing is stored or delivered.
        if (!operationComplete(response.getRequestId()) || response.getCode() != 0) {
            return;
        }
        final String userId = getSessionManager().getUserId();
        ISystemNotifyService service = DefaultSystemNotifyService.getInstance();
        for (Messages.SystemNotice notice : response.getSystemNoticeList()) {
            // A notice stored by an earlier fetch but not yet marked processed is not skipped here
            // and goes through the add and the callback again.
            if (service.isProcessed(userId, CMD_SYS_NTY, CONTACT_SELF, userId, notice.getId())) {
                continue;
            }
            SystemNotify row = new SystemNotify();
            row.setUserId(userId);
            row.setCmd(CMD_SYS_NTY);
            row.setContactType(CONTACT_SELF);
            row.setContactId(userId);
            row.setRelatedId(notice.getId());
            row.setBody(notice.getBody());
            service.add(row);
            try {
                if (getBizInvokeCallback() != null) {
                    getBizInvokeCallback().privateSystemNotify(notice.getBody());
                }
            } catch (RemoteException e) {
                Log.w("mt-sysnty", "app callback failed", e);
                // Skips processed(row), leaving the stored row unprocessed so a later fetch offers
                // it again.
                continue;
            }
            service.processed(row);
        }
    }
}
