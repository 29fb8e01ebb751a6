/*
 * Frames each outgoing protobuf message or byte array as a nine-byte head followed by the body.
 * toBytes from the length-field encoder does the conversion and the size limit.
 */
package com.prirator.tm.components.oneway.net.codec.encoder;

import com.prirator.tm.components.oneway.Configuration;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * @description
 *      Writes a message as head (4-byte magic, 4-byte body length, 1-byte version) and body.
 */
public class HeadAndBodyMessageEncoder extends MessageToByteEncoder<Object> {

    public static final int MAGIC = 0x4D54_4F57; // "MTOW"
    public static final byte VERSION = 1;

    private final Configuration configuration;

    public HeadAndBodyMessageEncoder(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
        byte[] body = LengthFieldMessageEncoder.toBytes(configuration, msg);
        out.writeInt(MAGIC);
        // The length counts only the body, not the nine head bytes: a 20-byte body gives a 29-byte
        // frame.
        out.writeInt(body.length);
        out.writeByte(VERSION);
        out.writeBytes(body);
    }
}
