/*
 * Implements every callback of Handler for messages of type T with an empty body, so a concrete
 * subclass overrides only the events it needs and silently ignores the rest.
 */
package com.prirator.tm.components.oneway;

import io.netty.channel.Channel;

public abstract class HandlerAdapter<T> implements Handler<T> {

    @Override
    public void onHeartbeat() {

    }

    @Override
    public void onAll_IDLE(Channel channel) {

    }

    @Override
    public void onRead_IDLE(Channel channel) {

    }

    @Override
    public void onWrite_IDLE(Channel channel) {

    }

    @Override
    public void onChannelInactive(Channel channel) {

    }

    @Override
    public void onChannelActive(Channel channel) {

    }

    @Override
    public void onException(Channel channel, Throwable throwable) {

    }

    @Override
    public void messageReceived(Channel channel, T t) {

    }
}
