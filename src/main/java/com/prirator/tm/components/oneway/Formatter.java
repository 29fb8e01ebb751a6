package com.prirator.tm.components.oneway;

/**
 * @description
 *      报文格式: how a message is framed on the wire
 */
public enum Formatter {
    /**
     * 4-byte big-endian body length, then the body.
     */
    LENGTH_FIELD_BASED,
    /**
     * A head of 4-byte magic, 4-byte body length and 1-byte version, then the body.
     */
    HEAD_BODY_BASED
}
