package com.prirator.tm.components.oneway.net.codec.decoder;

import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * @description
 *      Cuts whole head-and-body frames out of the stream. The head holds the body length at
 *      {@code lengthFieldOffset} in {@code lengthFieldLength} bytes, followed by {@code headTailLength} more head bytes
 *      (the version); the frame passed on keeps its head. Connector uses (max, 4, 4, 1): 4-byte magic, 4-byte length,
 *      1-byte version, then the body.
 */
public class HeadAndBodyBasedFrameDecoder extends LengthFieldBasedFrameDecoder {

    public HeadAndBodyBasedFrameDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int headTailLength) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, headTailLength, 0);
    }
}
