/*
 * Parses each frame body into a message with the parser of the configured prototype and passes it
 * down the pipeline, except a heartbeat, which is reported to the message handler and dropped. The
 * static parse and isHeartbeat are shared with the head-and-body decoder, so both framings treat
 * bodies and heartbeats alike.
 */
package com.prirator.tm.components.oneway.net.codec.decoder;

import com.google.protobuf.MessageLite;
import com.prirator.tm.components.oneway.Configuration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * @description
 *      Turns one frame body (the length prefix is already stripped) into the configured protobuf message. A message
 *      equal to the configured heartbeat goes to Handler.onHeartbeat and no further.
 */
public class LengthFieldBasedMessageDecoder extends MessageToMessageDecoder<ByteBuf> {

    private final Configuration configuration;

    public LengthFieldBasedMessageDecoder(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf body, List<Object> out) throws Exception {
        MessageLite message = parse(configuration, body);
        if (isHeartbeat(configuration, message)) {
            configuration.getMessageHandler().onHeartbeat();
            return;
        }
        out.add(message);
    }

    static MessageLite parse(Configuration configuration, ByteBuf body) throws Exception {
        // Copies the readable bytes, because the parser takes an array.
        byte[] bytes = ByteBufUtil.getBytes(body);
        return configuration.getMessagePrototype().getParserForType().parseFrom(bytes);
    }

    /**
     * A message counts as a heartbeat only when a handler is set; with no handler, an equal
     * message goes on like any other.
     */
    static boolean isHeartbeat(Configuration configuration, Object message) {
        return configuration.getHeartbeatMsg() != null && configuration.getHeartbeatMsg().equals(message)
                && configuration.getMessageHandler() != null;
    }
}
