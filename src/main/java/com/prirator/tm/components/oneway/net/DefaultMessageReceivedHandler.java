/*
 * Forwards Netty channel events to the configured message handler, logging each one: decoded
 * messages, idle states, activation, deactivation and exceptions. A writer-idle event can also
 * trigger an automatic heartbeat write. The class is sharable, so Connector can add one instance
 * to the pipeline of every new connection.
 */
package com.prirator.tm.components.oneway.net;

import android.util.Log;

import com.prirator.tm.components.oneway.Configuration;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

@ChannelHandler.Sharable
public class DefaultMessageReceivedHandler extends SimpleChannelInboundHandler<Object> {
    /**
     * Logs appear under Connector's tag, not this class's.
     */
    private final String TAG = Connector.class.getSimpleName();
    private Configuration connectConfig;
    /**
     * Read once in the constructor, so later changes to the configured heartbeat message are not
     * picked up.
     */
    private Object heartbeat = null;


    public DefaultMessageReceivedHandler(Configuration connectConfig) {
        this.connectConfig = connectConfig;
        heartbeat = connectConfig.getHeartbeatMsg();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        Log.d(TAG, "channelRead0");
        // SimpleChannelInboundHandler releases the message after this returns, so a handler that
        // keeps a reference-counted message must retain it.
        connectConfig.getMessageHandler().messageReceived(ctx.channel(), msg);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        Log.d(TAG, "userEventTriggered");
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            if (IdleState.WRITER_IDLE == e.state()) { //write空闲，按配置发送一个心跳包。
                if (connectConfig.isAutoSendHeartbeat()) {
                    ctx.channel().writeAndFlush(heartbeat);
                }
                connectConfig.getMessageHandler().onWrite_IDLE(ctx.channel());
            } else if (IdleState.READER_IDLE == e.state()) {
                connectConfig.getMessageHandler().onRead_IDLE(ctx.channel());
            } else if (IdleState.ALL_IDLE == e.state()) {
                connectConfig.getMessageHandler().onAll_IDLE(ctx.channel());
            }
        }
        // Every event, idle or not, is still passed further down the pipeline.
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG, "channelActive");
        connectConfig.getMessageHandler().onChannelActive(ctx.channel());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG, "channelInactive");
        ctx.close();
        connectConfig.getMessageHandler().onChannelInactive(ctx.channel());
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        Log.d(TAG, "exceptionCaught");
        // Closing on error completes the channel's close future, which ends the Connector worker's
        // wait and runs its cleanup.
        ctx.close();
        connectConfig.getMessageHandler().onException(ctx.channel(), cause);
    }
}
