/*
 * Holds the settings for one connection, each with a default. It covers the TCP options and
 * connect timeout, heartbeat behaviour and idle timeouts, and the framing Formatter with its
 * maximum packet length. It also holds the protobuf prototype used for frame bodies and the
 * handlers that receive connection events. Heartbeat interval, read timeout, heartbeat message,
 * formatter, message prototype and message handler have setters. The other values are only read
 * through getters.
 */
package com.prirator.tm.components.oneway;

import com.google.protobuf.MessageLite;

import io.netty.channel.ChannelHandler;

/**
 * @description
 *      连接配置: socket options, heartbeat, framing and the message type carried
 */
public class Configuration {

    /**
     * TCP_NODELAY on by default, so small writes such as heartbeats are not held back by Nagle's
     * algorithm.
     */
    private boolean soTcpNoDelay = true;
    /** milliseconds */
    private int connectTimeout = 10000;
    /**
     * Socket send and receive buffers default to 64 * 1024 = 65,536 bytes each.
     */
    private int soSendBuf = 64 * 1024;
    private int soReceiveBuf = 64 * 1024;

    private boolean activeHeartbeat = true;
    private boolean autoSendHeartbeat = true;
    /** milliseconds between heartbeats (writer idle) */
    private long heartbeatInterval = 30000;
    /** seconds without reading before READER_IDLE, 0 = off */
    private int readTimeout = 0;
    /** seconds without reading or writing before ALL_IDLE, 0 = off */
    private int allTimeout = 0;
    /**
     * Null until setHeartbeatMsg is called.
     */
    private Object heartbeatMsg;

    private Formatter formatter = Formatter.LENGTH_FIELD_BASED;
    /**
     * Upper bound for a frame, 4 * 1024 * 1024 = 4,194,304 bytes.
     */
    private int maxPacketLength = 4 * 1024 * 1024;
    /** prototype of the protobuf message that a frame body holds */
    private MessageLite messagePrototype;

    /** null: Connector uses DefaultMessageReceivedHandler */
    private ChannelHandler channelHandler;
    /**
     * Declared as the raw Handler type, so its message type is not checked here; null until
     * setMessageHandler.
     */
    private Handler messageHandler;

    public boolean isSoTcpNoDelay() {
        return soTcpNoDelay;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSoSendBuf() {
        return soSendBuf;
    }

    public int getSoReceiveBuf() {
        return soReceiveBuf;
    }

    public boolean isActiveHeartbeat() {
        return activeHeartbeat;
    }

    public boolean isAutoSendHeartbeat() {
        return autoSendHeartbeat;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    /**
     * Stored as given with no range check; the unit is milliseconds.
     */
    public void setHeartbeatInterval(long heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Seconds, unlike heartbeatInterval, which is in milliseconds; 0 turns the reader-idle timeout
     * off.
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getAllTimeout() {
        return allTimeout;
    }

    public Object getHeartbeatMsg() {
        return heartbeatMsg;
    }

    public void setHeartbeatMsg(Object heartbeatMsg) {
        this.heartbeatMsg = heartbeatMsg;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    public int getMaxPacketLength() {
        return maxPacketLength;
    }

    public MessageLite getMessagePrototype() {
        return messagePrototype;
    }

    public void setMessagePrototype(MessageLite messagePrototype) {
        this.messagePrototype = messagePrototype;
    }

    public ChannelHandler getChannelHandler() {
        return channelHandler;
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }
}
