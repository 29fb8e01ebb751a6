/*
 * Runs the post-login loading sequence as one request. It first reads the last chat time from the
 * database. Next it fires the local processors for friends, groups, discussions and conversations,
 * then the remote sync processors, each only when its MTRuntime option is set. It ends by
 * scheduling the message fetch after a configured delay. It always returns null and passes null to
 * every processor it invokes.
 */
package com.prirator.android.components.mt.sdk.android.service.processor.local;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.CMD;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractMessageProcessor;

import java.util.concurrent.TimeUnit;

/**
 * <p>登陆成功之后做一些准备工作</p>
 */

public class LocalAfterLoginSuccessfulProcessor extends AbstractMessageProcessor<Void, Void, Void> {

    @Override
    public Void request(Void request) {
        /**
         * 加载最后一次聊天时间
         */
        loadLastChatTimeFromDB();

        /**
         * 加载本地好友
         */
        if (MTRuntime.optionsLocalFriends()) {
            // Local loads are issued before any remote request, so cached data is requested before
            // server sync starts.
            CMD.LOCAL_GET_FRIEND_GROUPS.getProcessor().request(null);
        }

        /**
         * 加载本地群
         */
        if (MTRuntime.optionsLocalGroups()) {
            CMD.LOCAL_GET_GROUPS.getProcessor().request(null);
        }

        /**
         * 加载讨论组
         */
        if (MTRuntime.optionsLocalDiscussions()) {
            CMD.LOCAL_GET_DISCUSSIONS.getProcessor().request(null);
        }

        /**
         * 加载会话
         */
        if (MTRuntime.optionsLocalConversations()) {
            CMD.LOCAL_GET_CONVERSATION_LIST.getProcessor().request(null);
        }

        /**
         * 请求同步服务器设置
         */
        if (MTRuntime.optionsRemoteSettings()) {
            CMD.REQ_GET_USER_SETTING.getProcessor().request(null);
        }

        /**
         * 请求同步服务器好友
         */
        if (MTRuntime.optionsRemoteFriends()) {
            // Friend groups are requested before friends within the same sync.
            CMD.REQ_FRIEND_GROUPS.getProcessor().request(null);
            CMD.REQ_FRIENDS.getProcessor().request(null);
        }

        /**
         * 请求同步服务器群
         */
        if (MTRuntime.optionsRemoteGroups()) {
            CMD.REQ_GROUP_LIST.getProcessor().request(null);
        }

        /**
         * 请求同步服务器讨论组
         */
        if (MTRuntime.optionsRemoteDiscussions()) {
            CMD.REQ_DISCUSSION_LIST.getProcessor().request(null);
        }
        // Gated by its own option like the other remote requests, and issued just before the
        // delayed message fetch is scheduled.
        if (MTRuntime.optionsRemoteSys()) {
            CMD.REQ_GET_SYS_NTY.getProcessor().request(null);
        }
        /**
         * 请求同步服务器消息
         */
        if (MTRuntime.optionsRemoteMessages()) {
            // The fetch is deferred by optionsRemoteMessagesDelay seconds, e.g. 3 schedules it
            // three seconds later, while this method returns right away.
            asyncExecute(MTRuntime.optionsRemoteMessagesDelay(), TimeUnit.SECONDS, new Runnable() {
                @Override
                public void run() {
                    CMD.REQ_FETCH_MESSAGE.getProcessor().request(null);
                }
            });
        }
        return null;
    }
}
