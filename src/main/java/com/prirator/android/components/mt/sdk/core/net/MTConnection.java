package com.prirator.android.components.mt.sdk.core.net;

import android.util.Log;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.Formatter;
import com.prirator.tm.components.oneway.HandlerAdapter;
import com.prirator.tm.components.oneway.net.ConnectHandler;
import com.prirator.tm.components.oneway.net.Connector;
import com.prirator.tm.components.oneway.net.Server;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's long connection: a oneway Connector carrying Messages.Packet in length-field frames, with heartbeats
 * and reconnects. Connection events and packets go to the Listener; whether to go on reconnecting after a failure
 * is the ConnectHandler's decision.
 */
public class MTConnection extends HandlerAdapter<Messages.Packet> {

    private static final String TAG = "mt-connection";

    /** longest pause between two reconnects, seconds */
    private static final int MAX_RETRY_DELAY = 30;

    public interface Listener {
        void onConnected();

        void onDisconnected();

        void onPacket(Messages.Packet packet);
    }

    private final List<Server> servers;
    private final Connector connector;
    private final Listener listener;
    private final ConnectHandler connectHandler;

    /** the channel of the current connection, from channelActive to channelInactive */
    private volatile Channel channel;
    private volatile boolean stopped;
    private volatile int retry;
    private volatile ScheduledFuture<?> pendingRetry;

    public MTConnection(Listener listener, ConnectHandler connectHandler) {
        this.listener = listener;
        this.connectHandler = connectHandler;
        this.servers = MTRuntime.getServers();

        Configuration configuration = new Configuration();
        configuration.setFormatter(Formatter.LENGTH_FIELD_BASED);
        configuration.setMessagePrototype(Messages.Packet.getDefaultInstance());
        configuration.setMessageHandler(this);
        configuration.setHeartbeatMsg(Messages.Packet.newBuilder().setCommand(Messages.Command.HEARTBEAT).build());
        long heartbeat = MTRuntime.getHeartbeatInterval();
        configuration.setHeartbeatInterval(heartbeat);
        // Three missed heartbeat answers count as a dead connection (onRead_IDLE closes it).
        configuration.setReadTimeout((int) (heartbeat * 3 / 1000));
        connector = new Connector(configuration, servers.toArray(new Server[servers.size()]));
    }

    public void connect() {
        if (stopped) {
            return;
        }
        if (servers.isEmpty()) {
            Log.e(TAG, "no server: set mt.sdk.servers");
            connectHandler.onFailed(null, 0);
            return;
        }
        connector.connect();
    }

    /**
     * Ends the connection for good.
     */
    public void close() {
        stopped = true;
        cancelRetry();
        connector.close();
        Channel c = channel;
        if (c != null) {
            c.close();
        }
    }

    public boolean isConnected() {
        Channel c = channel;
        return c != null && c.isActive();
    }

    /**
     * Writes to the channel that channelActive reported (Connector's own future is set only after connect returns,
     * which is later than the first packets go out). False without a connection.
     */
    public boolean send(Messages.Packet packet) {
        Channel c = channel;
        if (c == null || !c.isActive()) {
            return false;
        }
        c.writeAndFlush(packet);
        return true;
    }

    /**
     * 网络可用: connect now if not connected, without waiting for a scheduled retry.
     */
    public void onNetWorkActive() {
        if (stopped || isConnected()) {
            return;
        }
        cancelRetry();
        connect();
    }

    @Override
    public void onChannelActive(Channel channel) {
        Log.i(TAG, "connected to " + channel.remoteAddress());
        this.channel = channel;
        cancelRetry();
        if (retry > 0) {
            InetSocketAddress address = (InetSocketAddress) channel.remoteAddress();
            connectHandler.onReconnected(address.getHostString(), address.getPort());
        }
        retry = 0;
        listener.onConnected();
    }

    @Override
    public void onChannelInactive(Channel channel) {
        Log.i(TAG, "disconnected from " + channel.remoteAddress());
        if (this.channel == channel) {
            this.channel = null;
        }
        listener.onDisconnected();
    }

    @Override
    public void messageReceived(Channel channel, Messages.Packet packet) {
        listener.onPacket(packet);
    }

    @Override
    public void onRead_IDLE(Channel channel) {
        Log.w(TAG, "no answer to heartbeats, closing " + channel.remoteAddress());
        channel.close();
    }

    @Override
    public void onException(Channel channel, Throwable throwable) {
        Log.w(TAG, "connection error", throwable);
    }

    /**
     * The connection loop has ended: try again after a pause that grows with each failure (1, 2, 4 ... 30 s), while
     * the ConnectHandler agrees.
     */
    @Override
    public void onChannelClose() {
        if (stopped) {
            return;
        }
        Server first = servers.get(0);
        retry++;
        if (!connectHandler.continueRetry(first.getIp(), first.getPort(), retry)) {
            connectHandler.onFailed(first.getIp(), first.getPort());
            return;
        }
        long delay = Math.min(MAX_RETRY_DELAY, 1L << Math.min(retry - 1, 5));
        pendingRetry = TaskUtil.schedule(new Runnable() {
            @Override
            public void run() {
                pendingRetry = null;
                connect();
            }
        }, delay, TimeUnit.SECONDS);
    }

    private void cancelRetry() {
        ScheduledFuture<?> future = pendingRetry;
        if (future != null) {
            future.cancel(false);
            pendingRetry = null;
        }
    }
}
