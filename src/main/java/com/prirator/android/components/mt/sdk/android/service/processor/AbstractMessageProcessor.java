package com.prirator.android.components.mt.sdk.android.service.processor;

import com.prirator.android.components.mt.sdk.android.ContextHolder;
import com.prirator.android.components.mt.sdk.support.cache.SharedPrefLoginInfo;

/**
 * Processors of the user's messages; they keep the time of the last message fetched, per user, on the device.
 */
public abstract class AbstractMessageProcessor<Q, R, P> extends AbstractProcessor<Q, R, P> {

    private static final String KEY_LAST_CHAT_TIME = "last_chat_time";

    private SharedPrefLoginInfo userInfo() {
        return new SharedPrefLoginInfo(ContextHolder.getContext(), "mt_sdk_" + getSessionManager().getUserId());
    }

    /**
     * 加载最后一次聊天时间 into the session (0 when the user has fetched nothing yet).
     */
    protected void loadLastChatTimeFromDB() {
        getSessionManager().setLastChatTime(userInfo().getLong(KEY_LAST_CHAT_TIME, 0));
    }

    protected void saveLastChatTime(long time) {
        getSessionManager().setLastChatTime(time);
        userInfo().saveLong(KEY_LAST_CHAT_TIME, time);
    }
}
