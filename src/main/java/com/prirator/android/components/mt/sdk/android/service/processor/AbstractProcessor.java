package com.prirator.android.components.mt.sdk.android.service.processor;

import com.prirator.android.components.mt.sdk.android.ContextHolder;
import com.prirator.android.components.mt.sdk.android.db.impl.DefaultAccountService;
import com.prirator.android.components.mt.sdk.android.service.AbstractBizInvokeCallbackAdapter;
import com.prirator.android.components.mt.sdk.android.service.MessageService;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.SessionManager;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.concurrent.TimeUnit;

/**
 * One SDK command (see CMD): request does the work or sends it to the server; the server's answer to a request
 * that this processor sent comes to response.
 *
 * @param <Q> what request takes
 * @param <R> what request returns
 * @param <P> the answer response takes (Messages.Packet for commands that go to the server)
 */
public abstract class AbstractProcessor<Q, R, P> {

    public abstract R request(Q request);

    /**
     * Only processors that send to the server get answers.
     */
    public void response(P response) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " sends nothing to the server");
    }

    protected MessageService getMessageService() {
        return ContextHolder.getMessageService();
    }

    protected SessionManager getSessionManager() {
        return getMessageService().getSessionManager();
    }

    /**
     * The app's callback, or null before the app has bound.
     */
    protected AbstractBizInvokeCallbackAdapter getBizInvokeCallback() {
        return getMessageService().getBizInvokeCallback();
    }

    protected DefaultAccountService getAccountService() {
        return DefaultAccountService.getInstance();
    }

    protected void asyncExecute(Runnable task) {
        TaskUtil.execute(task);
    }

    protected void asyncExecute(long delay, TimeUnit unit, Runnable task) {
        TaskUtil.schedule(task, delay, unit);
    }

    /**
     * Unless operationComplete(key) comes first, the app gets onOperationTimeout(operation) after the operation's
     * default time.
     */
    protected void addDefaultTimeoutProcess(String key, Operation operation) {
        addTimeoutProcess(key, operation, null);
    }

    protected void addTimeoutProcess(String key, Operation operation, String originalData) {
        getMessageService().addTimeout(key, operation, originalData);
    }

    /**
     * Ends the wait for the operation; false when it had already ended (timed out or completed).
     */
    protected boolean operationComplete(String key) {
        return getMessageService().completeOperation(key);
    }

    /**
     * Sends a request to the server with key as its requestId; the answer comes to this processor's response.
     * False when there is no connection.
     */
    @SuppressWarnings("unchecked")
    protected boolean send(Messages.Packet.Builder packet, String key) {
        return getMessageService().sendRequest(packet.setRequestId(key).build(),
                (AbstractProcessor<?, ?, Messages.Packet>) this);
    }
}
