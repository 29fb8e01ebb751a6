/*
 * Keeps one Netty TCP client connection to a server picked from the configured list. Each
 * connection runs on a single worker thread, which builds a pipeline of logging, optional idle
 * detection, a framing codec chosen by the Formatter and a final handler. The worker then blocks
 * until the channel closes, resets state and reports onChannelClose. send, isConnected and
 * currentHostAndPort all read the channelFuture that this worker sets.
 */
package com.prirator.tm.components.oneway.net;

import android.util.Log;

import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.Formatter;
import com.prirator.tm.components.oneway.net.codec.decoder.HeadAndBodyBasedFrameDecoder;
import com.prirator.tm.components.oneway.net.codec.decoder.HeadAndBodyMessageDecoder;
import com.prirator.tm.components.oneway.net.codec.decoder.LengthFieldBasedMessageDecoder;
import com.prirator.tm.components.oneway.net.codec.encoder.HeadAndBodyMessageEncoder;
import com.prirator.tm.components.oneway.net.codec.encoder.LengthFieldMessageEncoder;
import com.prirator.tm.components.oneway.util.BestHost;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Connector {
    private final String TAG = Connector.class.getSimpleName();
    private Bootstrap bootstrap;
    ChannelFuture channelFuture;
    private Configuration configuration;
    private InetSocketAddress currentServer;
    /**
     * Set by connect and cleared when the worker exits or close tears down an existing connection.
     */
    private volatile boolean isRunning;
    private final ArrayList<Server> servers = new ArrayList<Server>();
    private EventLoopGroup group;
    private ChannelHandler channelHandler;
    private ScheduledExecutorService threadPool;

    public Connector(Configuration config, Server... servers) {
        this.configuration = config;
        threadPool = Executors.newScheduledThreadPool(1);
        channelHandler = config.getChannelHandler();
        // The same handler instance is added to the pipeline on every reconnect, so a handler
        // supplied by the configuration must be sharable or Netty rejects adding it again.
        if (config.getChannelHandler() == null) {
            channelHandler = new DefaultMessageReceivedHandler(config);
        }
        for (Server server : servers) {
            this.servers.add(server);
        }
    }

    private void init() {
        try {
            Log.d(TAG, "initConnector: ");
            // Tears down any previous channel and its event loop group before a fresh group and
            // bootstrap are built, so a reconnect does not leave the old loop running.
            close();
            group = new NioEventLoopGroup(1);
            this.bootstrap = new Bootstrap();
            bootstrap.group(this.group).channel(NioSocketChannel.class) //
              .option(ChannelOption.TCP_NODELAY, this.configuration.isSoTcpNoDelay())
              .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, this.configuration.getConnectTimeout())
              .option(ChannelOption.SO_SNDBUF, this.configuration.getSoSendBuf())
              .option(ChannelOption.SO_RCVBUF, this.configuration.getSoReceiveBuf())
              .handler(new ChannelInitializer<SocketChannel>() {
                  @Override
                  public void initChannel(SocketChannel ch) throws Exception {
                      ChannelPipeline pipeline = ch.pipeline();
                      pipeline.addLast("log", new LoggingHandler(LogLevel.DEBUG));
                      if (configuration.isActiveHeartbeat()) {
                          // This constructor takes seconds, so the millisecond heartbeat interval
                          // is truncated: 30000 becomes 30 and 1500 becomes 1. A value under 1000
                          // becomes 0, which disables writer-idle events and with them automatic
                          // heartbeats.
                          pipeline.addLast("timeout", new IdleStateHandler( //
                            configuration.getReadTimeout(), (int) (configuration.getHeartbeatInterval() / 1000),
                            configuration.getAllTimeout()));
                      }
                      if (configuration.getFormatter() == Formatter.LENGTH_FIELD_BASED) {
                          // Reads a 4-byte length at offset 0 and strips those bytes, so 00 00 00
                          // 05 followed by five bytes reaches the next decoder as a five-byte
                          // body; frames over the maximum are rejected.
                          pipeline.addLast("binary-decode", new LengthFieldBasedFrameDecoder(configuration.getMaxPacketLength(),
                            0, 4, 0, 4));
                          pipeline.addLast("message-decode", new LengthFieldBasedMessageDecoder(configuration));
                          pipeline.addLast("encode", new LengthFieldMessageEncoder(configuration));
                      } else if (configuration.getFormatter() == Formatter.HEAD_BODY_BASED) {
                          pipeline.addLast("binary-decode", new HeadAndBodyBasedFrameDecoder(configuration.getMaxPacketLength(),
                            4, 4, 1));
                          pipeline.addLast("message-decode", new HeadAndBodyMessageDecoder(configuration));
                          pipeline.addLast("encode", new HeadAndBodyMessageEncoder(configuration));
                      }
                      // Sits last so it sees decoded messages; when neither formatter matches, no
                      // codec is installed and it receives raw inbound data.
                      pipeline.addLast(channelHandler);
                  }
              });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void connect() {
        // A call while a worker is connecting or connected returns at once.
        if (isRunning) {
            return;
        }
        isRunning = true;
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    init();
                    currentServer = currentServer();
                    Log.d(TAG, "connect: currentServer:" + currentServer.getHostName() + ":" + currentServer.getPort());
                    // The first sync waits for the connect attempt, the second holds the worker
                    // until the channel closes, so the thread stays busy for the whole session.
                    channelFuture = bootstrap.connect(currentServer).sync();
                    Log.d(TAG, "connect: result:" + isConnected(channelFuture));
                    channelFuture.channel().closeFuture().sync();
                } catch (InterruptedException e) {
                    // Only interruption is reported here, with a null channel; other exceptions
                    // propagate out of the task.
                    configuration.getMessageHandler().onException(null, e);
                } finally {
                    // Runs on every exit, so connect can be called again and the handler learns
                    // the session ended.
                    isRunning = false;
                    currentServer = null;
                    group.shutdownGracefully();
                    configuration.getMessageHandler().onChannelClose();
                }
            }
        });
    }

    public void close() {
        try {
            // Does nothing before a connection attempt has produced a future; closing the channel
            // ends the worker's wait on closeFuture.
            if (bootstrap != null && channelFuture != null) {
                isRunning = false;
                channelFuture.channel().close();
                if (group != null) {
                    group.shutdownGracefully();
                }
                currentServer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without an open, active channel; true only means the write was queued, since
     * writeAndFlush completes asynchronously.
     */
    public boolean send(final Object object) {
        if (isConnected() && channelFuture != null) {
            channelFuture.channel().writeAndFlush(object);
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        if (channelFuture == null || channelFuture.channel() == null) {
            return false;
        }
        return channelFuture.channel().isActive() && channelFuture.channel().isOpen();
    }

    private boolean isConnected(ChannelFuture future) {
        if (future == null || future.channel() == null) {
            return false;
        }
        return future.channel().isActive() && future.channel().isOpen();
    }

    public boolean isCurrentChannel(Channel c) {
        // channelFuture must already be set by a connection attempt.
        return channelFuture.channel() == c;
    }

    public String[] currentHostAndPort() {
        if (isConnected()) {
            final InetSocketAddress inetSocketAddress = (InetSocketAddress) channelFuture.channel().remoteAddress();
            // Port is returned as a decimal string; null means not connected.
            return new String[]{inetSocketAddress.getHostName(), "" + inetSocketAddress.getPort()};
        } else {
            return null;
        }
    }

    private InetSocketAddress currentServer() {
        Server server = BestHost.getInstance().getBestServer(servers);
        return new InetSocketAddress(server.getIp(), server.getPort());
    }
}
