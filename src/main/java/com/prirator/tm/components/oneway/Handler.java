package com.prirator.tm.components.oneway;

import io.netty.channel.Channel;

/**
 * @description
 *      连接事件与消息回调
 */
public interface Handler<T> {

    /**
     * The peer answered a heartbeat; the answer is not passed to messageReceived.
     */
    void onHeartbeat();

    void onAll_IDLE(Channel channel);

    void onRead_IDLE(Channel channel);

    void onWrite_IDLE(Channel channel);

    void onChannelInactive(Channel channel);

    void onChannelActive(Channel channel);

    void onException(Channel channel, Throwable throwable);

    void messageReceived(Channel channel, T t);

    /**
     * The connection loop has ended (connect failed or the channel closed).
     */
    void onChannelClose();
}
