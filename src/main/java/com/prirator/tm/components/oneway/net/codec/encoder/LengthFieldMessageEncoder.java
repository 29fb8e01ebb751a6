/*
 * Serialises each outgoing message and prefixes its byte count. toBytes is shared with the
 * head-and-body encoder, so both accept the same types and apply the same configured maximum
 * packet length.
 */
package com.prirator.tm.components.oneway.net.codec.encoder;

import com.google.protobuf.MessageLite;
import com.prirator.tm.components.oneway.Configuration;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * @description
 *      Writes a protobuf message (or raw bytes) as a 4-byte big-endian length followed by the body, the framing that
 *      Connector's LengthFieldBasedFrameDecoder(max, 0, 4, 0, 4) reads back.
 */
public class LengthFieldMessageEncoder extends MessageToByteEncoder<Object> {

    private final Configuration configuration;

    public LengthFieldMessageEncoder(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
        byte[] body = toBytes(configuration, msg);
        // Netty writes the int big-endian: a 300-byte body is preceded by 00 00 01 2C.
        out.writeInt(body.length);
        out.writeBytes(body);
    }

    /**
     * A byte array is written as it is; any other type, null included, raises EncoderException, so
     * nothing is written for it.
     */
    static byte[] toBytes(Configuration configuration, Object msg) {
        byte[] body;
        if (msg instanceof MessageLite) {
            body = ((MessageLite) msg).toByteArray();
        } else if (msg instanceof byte[]) {
            body = (byte[]) msg;
        } else {
            throw new EncoderException("cannot encode " + (msg == null ? "null" : msg.getClass().getName()));
        }
        // The limit applies to the body alone, and a body exactly at the maximum passes.
        if (body.length > configuration.getMaxPacketLength()) {
            throw new EncoderException("packet of " + body.length + " bytes exceeds " + configuration.getMaxPacketLength());
        }
        return body;
    }
}
