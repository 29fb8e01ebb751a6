/*
 * Replays the JSON list that the session holds for one command to the app's callback, without
 * contacting the server. request reads the session's copy and the callback on the calling thread.
 * It then queues a task that picks the callback method by command, and returns; the app hears of
 * the list from that task.
 */
package com.prirator.android.components.mt.sdk.android.service.processor.local;

import android.os.RemoteException;
import android.util.Log;

import com.prirator.android.components.mt.sdk.android.service.AbstractBizInvokeCallbackAdapter;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Publishes again the list that the last fetch of the given command brought in this session: groups
 * (GROUP_LIST), discussions (DISCUSSION_LIST) or conversations (FETCH_MESSAGE). With nothing fetched yet there are
 * no groups or discussions to publish, and the conversation list is empty.
 */
public class LocalCachedListProcessor extends AbstractProcessor<Void, Void, Void> {

    /**
     * Set at construction; only GROUP_LIST, DISCUSSION_LIST and FETCH_MESSAGE have a case in the
     * switch below.
     */
    private final Messages.Command source;

    public LocalCachedListProcessor(Messages.Command source) {
        this.source = source;
    }

    @Override
    public Void request(Void request) {
        // Read before the task is queued, so the task publishes the list as it stood when request
        // ran.
        final String json = getSessionManager().getSynced(source);
        final AbstractBizInvokeCallbackAdapter callback = getBizInvokeCallback();
        if (callback == null) {
            return null;
        }
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (source) {
                        case GROUP_LIST:
                            if (json != null) {
                                callback.privateGroupsChanged(json);
                            }
                            break;
                        case DISCUSSION_LIST:
                            if (json != null) {
                                callback.privateDiscussionsChanged(json);
                            }
                            break;
                        case FETCH_MESSAGE:
                            // A missing conversation list goes out as the empty JSON array, so the
                            // app still gets an answer for this command.
                            callback.privateLocalConversationList(json == null ? "[]" : json);
                            break;
                        default:
                            // Thrown inside the queued task rather than by request itself; the
                            // RemoteException catch below does not take it.
                            throw new IllegalStateException("no local list for " + source);
                    }
                } catch (RemoteException e) {
                    Log.w("mt-local", "app callback failed", e);
                }
            }
        });
        return null;
    }
}
