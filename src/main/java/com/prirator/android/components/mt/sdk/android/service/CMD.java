/*
 * Binds each SDK command to one processor object, which is built once when the enum is loaded and
 * then shared by every caller. MessageService reaches a command's work through getProcessor() and
 * calls request on it, so any state a processor keeps is shared by all requests of that command.
 * Several constants reuse one processor class and differ only by the Messages.Command passed to
 * its constructor.
 */
package com.prirator.android.components.mt.sdk.android.service;

import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.local.LocalAfterLoginSuccessfulProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.local.LocalCachedListProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.local.LocalCleanAccountProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.local.LocalGetFriendGroupsProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.FetchMessageProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.GetSysNtyProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.LoginProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.LogoutProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.NtpProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.RemoteSyncProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.SendMessageProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.UserRequestProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.UpdateSignatureProcessor;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * <p>SDK命令</p>
 * Each command and the processor that carries it out. REQ_* and the login commands go to the server; LOCAL_* work
 * on what the device holds.
 */
public enum CMD {
    NTP(new NtpProcessor()),
    LOGIN(new LoginProcessor()),
    LOGOUT(new LogoutProcessor()),
    UPDATE_SIGNATURE(new UpdateSignatureProcessor()),
    REQ_GET_SYS_NTY(new GetSysNtyProcessor()),
    /**
     * The five REQ_ sync constants from here each get their own RemoteSyncProcessor instance, set
     * apart only by the protocol command it syncs.
     */
    REQ_GET_USER_SETTING(new RemoteSyncProcessor(Messages.Command.USER_SETTING)),
    REQ_FRIEND_GROUPS(new RemoteSyncProcessor(Messages.Command.FRIEND_GROUPS)),
    REQ_FRIENDS(new RemoteSyncProcessor(Messages.Command.FRIENDS)),
    REQ_GROUP_LIST(new RemoteSyncProcessor(Messages.Command.GROUP_LIST)),
    REQ_DISCUSSION_LIST(new RemoteSyncProcessor(Messages.Command.DISCUSSION_LIST)),
    REQ_FETCH_MESSAGE(new FetchMessageProcessor()),
    SEND_MESSAGE(new SendMessageProcessor()),
    /**
     * These UserRequestProcessor instances differ only in their command; group message fetching
     * goes through this shared path rather than through FetchMessageProcessor.
     */
    REQ_ADD_FRIEND(new UserRequestProcessor(Messages.Command.ADD_FRIEND)),
    REQ_ADD_FRIEND_ANSWER(new UserRequestProcessor(Messages.Command.ADD_FRIEND_ANSWER)),
    REQ_CONVERSATION_SETTING(new UserRequestProcessor(Messages.Command.CONVERSATION_SETTING)),
    REQ_FETCH_GROUP_MESSAGE(new UserRequestProcessor(Messages.Command.FETCH_GROUP_MESSAGE)),
    REQ_FRIEND_NO_DISTURB(new UserRequestProcessor(Messages.Command.FRIEND_NO_DISTURB)),
    REQ_UPDATE_USER_SETTING(new UserRequestProcessor(Messages.Command.UPDATE_USER_SETTING)),
    LOCAL_AFTER_LOGIN_SUCCESSFUL(new LocalAfterLoginSuccessfulProcessor()),
    LOCAL_CLEAN_ACCOUNT(new LocalCleanAccountProcessor()),
    LOCAL_GET_FRIEND_GROUPS(new LocalGetFriendGroupsProcessor()),
    /**
     * Each LocalCachedListProcessor is chosen by the same Messages.Command its REQ_ counterpart
     * uses; the conversation list uses FETCH_MESSAGE, not a list command.
     */
    LOCAL_GET_GROUPS(new LocalCachedListProcessor(Messages.Command.GROUP_LIST)),
    LOCAL_GET_DISCUSSIONS(new LocalCachedListProcessor(Messages.Command.DISCUSSION_LIST)),
    LOCAL_GET_CONVERSATION_LIST(new LocalCachedListProcessor(Messages.Command.FETCH_MESSAGE));

    /**
     * Set once by the constructor and final, so every getProcessor call on a constant returns the
     * same instance.
     */
    private final AbstractProcessor processor;

    CMD(AbstractProcessor processor) {
        this.processor = processor;
    }

    /**
     * Callers cast the result to the concrete class where they need more than request, as
     * MessageService does for LOGIN and SEND_MESSAGE.
     */
    public AbstractProcessor getProcessor() {
        return processor;
    }
}
