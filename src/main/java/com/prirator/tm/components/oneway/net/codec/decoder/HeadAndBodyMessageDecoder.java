package com.prirator.tm.components.oneway.net.codec.decoder;

import com.google.protobuf.MessageLite;
import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.net.codec.encoder.HeadAndBodyMessageEncoder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * @description
 *      Checks the head of a whole frame (magic and version, see HeadAndBodyMessageEncoder) and turns the body into
 *      the configured protobuf message. A wrong magic or version raises CorruptedFrameException, which closes the
 *      channel through the handler's exceptionCaught.
 */
public class HeadAndBodyMessageDecoder extends MessageToMessageDecoder<ByteBuf> {

    private final Configuration configuration;

    public HeadAndBodyMessageDecoder(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf frame, List<Object> out) throws Exception {
        int magic = frame.readInt();
        if (magic != HeadAndBodyMessageEncoder.MAGIC) {
            throw new CorruptedFrameException("bad magic: " + Integer.toHexString(magic));
        }
        int length = frame.readInt();
        byte version = frame.readByte();
        if (version != HeadAndBodyMessageEncoder.VERSION) {
            throw new CorruptedFrameException("unsupported version: " + version);
        }
        MessageLite message = LengthFieldBasedMessageDecoder.parse(configuration, frame.readSlice(length));
        if (LengthFieldBasedMessageDecoder.isHeartbeat(configuration, message)) {
            configuration.getMessageHandler().onHeartbeat();
            return;
        }
        out.add(message);
    }
}
