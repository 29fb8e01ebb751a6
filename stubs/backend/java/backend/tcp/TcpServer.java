package backend.tcp;

import backend.Data;
import backend.Parent;
import backend.Transmissions;

import com.alibaba.fastjson.JSONObject;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in backend's long connection (the MT SDK's server side), on 127.0.0.1 only. Framing as the app's
 * oneway Connector sets it up (LENGTH_FIELD_BASED): a 4-byte big-endian length, then one Messages.Packet.
 * <ul>
 * <li>HEARTBEAT is echoed; NTP answers the server clock.</li>
 * <li>LOGIN checks the account (mobile or account name) and password against {@link Data}, and the captcha when the
 * app sends one; errors: 10001 wrong account or password, 10021 wrong captcha, 10022 expired captcha, 20005 all the
 * account's children have been deleted (it names child ids that the data no longer has). Success
 * answers the parent's id, the identity {"eduToken": a fresh token the HTTP side accepts, "userId"} and the profile;
 * an older session of the same account is kicked out (KICKOUT, its token revoked).</li>
 * <li>LOGOUT revokes the session's token. UPDATE_SIGNATURE changes the signature in the data; the parent's other
 * sessions hear of it, as of head photo and children changes made over HTTP ({@link Data.Listener}).</li>
 * <li>GET_SYS_NTY answers the notices added with {@link #addSystemNotice} ({@link #sendSystemNotice} also tells
 * the parent's sessions to fetch them); {@link #push}, {@link #send} and {@link #pullLog} send business messages
 * and log requests to a parent's sessions; {@link #dropConnections} drops them all.</li>
 * <li>UPDATE_USER_SETTING keeps the parent's settings (a UserSettingData: friend and group rules); USER_SETTING
 * answers them ("{}" before any).</li>
 * </ul>
 * <pre>
 *   Data data = Data.load();
 *   TcpServer tcp = new TcpServer();
 *   tcp.start(TcpServer.DEFAULT_PORT, data);   // 0 = any free port, see getPort()
 *   ...
 *   tcp.stop();
 * </pre>
 */
public class TcpServer implements Data.Listener {

    /** The port src/main/assets/mt-sdk-publish.conf points the app's mt.sdk.servers at. */
    public static final int DEFAULT_PORT = 18932;

    public static final int CODE_ACCOUNT_OR_PASSWORD = 10001;
    public static final int CODE_TOKEN_INVALID = 10005;
    public static final int CODE_STUDENT_DELETED = 20005;
    public static final int CODE_NO_SUCH_USER = 40004;

    private static class Session {
        volatile Parent parent;
        volatile String token;
    }

    private final Map<Channel, Session> sessions = new ConcurrentHashMap<Channel, Session>();
    private final Map<String, List<Messages.SystemNotice>> systemNotices = new ConcurrentHashMap<String, List<Messages.SystemNotice>>();
    private final AtomicLong nextNoticeId = new AtomicLong(1);
    private final AtomicLong nextMessageId = new AtomicLong(1);
    /** friends whose messages may not disturb (enable DISABLE), by parent id */
    private final Map<String, Map<String, String>> friendNoDisturb = new ConcurrentHashMap<String, Map<String, String>>();
    /** conversation settings (JSON of ConversationSetting) by parent id, then by contact id */
    private final Map<String, Map<String, String>> conversationSettings = new ConcurrentHashMap<String, Map<String, String>>();
    /** the user settings (JSON of UserSettingData) by parent id */
    private final Map<String, String> userSettings = new ConcurrentHashMap<String, String>();
    /** the channel whose request is being handled on this thread; it gets an answer, not a push */
    private final ThreadLocal<Channel> handling = new ThreadLocal<Channel>();

    private Data data;
    private EventLoopGroup boss;
    private EventLoopGroup workers;
    private Channel serverChannel;

    public synchronized void start(int port, Data data) throws InterruptedException {
        if (serverChannel != null) {
            throw new IllegalStateException("already started");
        }
        this.data = data;
        data.addListener(this);
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        final PacketHandler handler = new PacketHandler();
        ServerBootstrap bootstrap = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline()
                                .addLast(new LengthFieldBasedFrameDecoder(4 * 1024 * 1024, 0, 4, 0, 4))
                                .addLast(new ProtobufDecoder(Messages.Packet.getDefaultInstance()))
                                .addLast(new LengthFieldPrepender(4))
                                .addLast(new ProtobufEncoder())
                                .addLast(handler);
                    }
                });
        serverChannel = bootstrap.bind(new InetSocketAddress("127.0.0.1", port)).sync().channel();
    }

    public synchronized void stop() {
        if (serverChannel == null) {
            return;
        }
        data.removeListener(this);
        serverChannel.close().syncUninterruptibly();
        for (Channel channel : sessions.keySet()) {
            channel.close();
        }
        sessions.clear();
        boss.shutdownGracefully();
        workers.shutdownGracefully();
        serverChannel = null;
    }

    public synchronized int getPort() {
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    /** "127.0.0.1:port", the value for the app's mt.sdk.servers setting. */
    public String getHostAndPort() {
        return "127.0.0.1:" + getPort();
    }

    /**
     * Sends a business message (Communication) to every logged-in session of the parent; the type is one of the
     * app's APP_CMD names, the content its transmission JSON. Returns how many sessions it went to.
     */
    public int push(Parent parent, String type, String content) {
        return pushTo(parent, Messages.Packet.newBuilder().setCommand(Messages.Command.COMMUNICATE)
                .setCommunicate(Messages.Communicate.newBuilder().setType(type).setContent(content)).build(), null);
    }

    /**
     * Sends the APP_CMD message of this type about an item of the data (see {@link Transmissions#build}) to the
     * parent's sessions; returns how many it went to, -1 when the data has no such item for the parent.
     */
    public int send(Parent parent, String type, String itemId) {
        String content = Transmissions.build(data, parent, type, itemId);
        return content == null ? -1 : push(parent, type, content);
    }

    /**
     * Adds a system notice for the parent and tells the parent's sessions that there is one to fetch (a
     * GET_SYS_NTY packet without a requestId); returns its id.
     */
    public String sendSystemNotice(Parent parent, String body) {
        String id = addSystemNotice(parent, body);
        pushTo(parent, Messages.Packet.newBuilder().setCommand(Messages.Command.GET_SYS_NTY).build(), null);
        return id;
    }

    /** Drops every connection (as a network loss would); the server goes on listening. */
    public void dropConnections() {
        for (Channel channel : sessions.keySet()) {
            channel.close();
        }
    }

    /** Asks the parent's sessions to upload their log (the app's onPullLog). */
    public int pullLog(Parent parent, String logId) {
        return pushTo(parent, Messages.Packet.newBuilder().setCommand(Messages.Command.PULL_LOG).setContent(logId).build(), null);
    }

    /** Adds a system notice for the parent, served by GET_SYS_NTY; returns its id. */
    public String addSystemNotice(Parent parent, String body) {
        String id = "sn" + nextNoticeId.getAndIncrement();
        List<Messages.SystemNotice> list = systemNotices.get(parent.getId());
        if (list == null) {
            list = new CopyOnWriteArrayList<Messages.SystemNotice>();
            systemNotices.put(parent.getId(), list);
        }
        list.add(Messages.SystemNotice.newBuilder().setId(id).setBody(body).build());
        return id;
    }

    /** Number of logged-in sessions of the parent. */
    public int sessionsOf(Parent parent) {
        return channelsOf(parent).size();
    }

    // ------------------------------------------------------------------ changes made through the HTTP side

    @Override
    public void parentEvent(Parent parent, String type, JSONObject body) {
        Messages.Packet.Builder packet = Messages.Packet.newBuilder();
        if (Data.EVENT_HEAD.equals(type)) {
            packet.setCommand(Messages.Command.HEAD_CHANGED)
                    .setHeadType(Messages.HeadType.valueOf(body.getString("headType")))
                    .setHeadId(body.getString("headId"));
        } else if (Data.EVENT_SIGNATURE.equals(type)) {
            packet.setCommand(Messages.Command.UPDATE_SIGNATURE).setSignature(body.getString("signature"));
        } else if (Data.EVENT_STUDENT_INFO.equals(type)) {
            packet.setCommand(Messages.Command.STUDENT_INFO_CHANGE);
        } else {
            return;
        }
        pushTo(parent, packet.build(), handling.get());
    }

    private int pushTo(Parent parent, Messages.Packet packet, Channel except) {
        int count = 0;
        for (Channel channel : channelsOf(parent)) {
            if (channel != except) {
                channel.writeAndFlush(packet);
                count++;
            }
        }
        return count;
    }

    private List<Channel> channelsOf(Parent parent) {
        List<Channel> channels = new ArrayList<Channel>();
        for (Map.Entry<Channel, Session> e : sessions.entrySet()) {
            Parent p = e.getValue().parent;
            if (p != null && p.getId().equals(parent.getId()) && e.getKey().isActive()) {
                channels.add(e.getKey());
            }
        }
        return channels;
    }

    // ------------------------------------------------------------------ requests

    @ChannelHandler.Sharable
    private class PacketHandler extends SimpleChannelInboundHandler<Messages.Packet> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            sessions.put(ctx.channel(), new Session());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            sessions.remove(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.out.println("[backend.tcp] " + ctx.channel().remoteAddress() + ": " + cause);
            ctx.close();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Messages.Packet packet) {
            Channel channel = ctx.channel();
            Session session = sessions.get(channel);
            if (session == null) {
                return;
            }
            handling.set(channel);
            try {
                Messages.Packet answer = handle(channel, session, packet);
                if (answer != null) {
                    channel.writeAndFlush(answer);
                }
            } finally {
                handling.remove();
            }
        }
    }

    private Messages.Packet handle(Channel channel, Session session, Messages.Packet packet) {
        Messages.Packet.Builder answer = Messages.Packet.newBuilder().setCommand(packet.getCommand()).setCode(0);
        if (packet.hasRequestId()) {
            answer.setRequestId(packet.getRequestId());
        }
        switch (packet.getCommand()) {
            case HEARTBEAT:
                return packet;
            case NTP:
                return answer.setTime(System.currentTimeMillis()).build();
            case LOGIN:
                return login(channel, session, packet.getLogin(), answer);
            case LOGOUT:
                if (session.token != null) {
                    data.revokeToken(session.token);
                }
                session.parent = null;
                session.token = null;
                return null;
            default:
                break;
        }
        Parent parent = session.parent;
        if (parent == null) {
            return answer.setCode(CODE_TOKEN_INVALID).build();
        }
        switch (packet.getCommand()) {
            case UPDATE_SIGNATURE:
                data.setSignature(parent, packet.getSignature());
                return answer.setSignature(parent.getSignature()).build();
            case GET_SYS_NTY:
                List<Messages.SystemNotice> notices = systemNotices.get(parent.getId());
                if (notices != null) {
                    answer.addAllSystemNotice(notices);
                }
                return answer.build();
            case FRIEND_GROUPS:
            case FRIENDS:
                // Parents have no chat contacts in this school system (lists of friend groups / friends).
                return answer.setContent("[]").build();
            case GROUP_LIST:
            case DISCUSSION_LIST:
                // ... nor chat groups or discussions (an MTGroups object without groups).
                return answer.setContent("{}").build();
            case USER_SETTING: {
                String setting = userSettings.get(parent.getId());
                return answer.setContent(setting == null ? "{}" : setting).build();
            }
            case UPDATE_USER_SETTING:
                userSettings.put(parent.getId(), packet.getContent());
                return answer.build();
            case FETCH_MESSAGE:
                // No chat messages are kept for parents.
                return answer.setContent("[]").setTime(System.currentTimeMillis()).build();
            case CHAT_MESSAGE:
                return chat(parent, packet, answer);
            case ADD_FRIEND: {
                JSONObject action = JSONObject.parseObject(packet.getContent());
                Parent target = data.parentById(action.getString("targetFriendUserId"));
                if (target == null) {
                    return answer.setCode(CODE_NO_SUCH_USER).build();
                }
                JSONObject notify = new JSONObject(true);
                notify.put("svrMsgId", "m" + nextMessageId.getAndIncrement());
                notify.put("srcUserId", parent.getId());
                notify.put("srcUserName", displayName(parent));
                notify.put("srcFriendGroupId", action.getString("srcFriendGroupId"));
                notify.put("ext", action.getString("ext"));
                notify.put("timestamp", System.currentTimeMillis());
                pushTo(target, Messages.Packet.newBuilder().setCommand(Messages.Command.ADD_FRIEND)
                        .setContent(notify.toJSONString()).build(), null);
                return answer.build();
            }
            case ADD_FRIEND_ANSWER: {
                JSONObject friendAnswer = JSONObject.parseObject(packet.getContent());
                Parent asker = data.parentById(friendAnswer.getString("srcFriendUserId"));
                if (asker == null) {
                    return answer.setCode(CODE_NO_SUCH_USER).build();
                }
                pushTo(asker, Messages.Packet.newBuilder().setCommand(Messages.Command.ADD_FRIEND_ANSWER)
                        .setContent(packet.getContent())
                        .setUser(Messages.UserInfo.newBuilder().setUserId(parent.getId())).build(), null);
                return answer.build();
            }
            case CONVERSATION_SETTING: {
                JSONObject setting = JSONObject.parseObject(packet.getContent());
                Map<String, String> settings = conversationSettings.get(parent.getId());
                if (settings == null) {
                    settings = new ConcurrentHashMap<String, String>();
                    conversationSettings.put(parent.getId(), settings);
                }
                settings.put(setting.getString("contactId"), packet.getContent());
                return answer.build();
            }
            case FRIEND_NO_DISTURB: {
                JSONObject setting = JSONObject.parseObject(packet.getContent());
                Map<String, String> settings = friendNoDisturb.get(parent.getId());
                if (settings == null) {
                    settings = new ConcurrentHashMap<String, String>();
                    friendNoDisturb.put(parent.getId(), settings);
                }
                settings.put(setting.getString("friendId"), setting.getString("enable"));
                return answer.build();
            }
            case FETCH_GROUP_MESSAGE:
                return answer.setContent("[]").build();
            default:
                return null;
        }
    }

    /**
     * A chat message from the parent to another user: the contact's sessions get it with the server's id and time,
     * the sender's name, and the sender as the contact. The older chat's other requests: ADD_FRIEND and
     * ADD_FRIEND_ANSWER go to the other user's sessions the same way (an AddFriendNotify; the answer with the
     * answerer as user); CONVERSATION_SETTING and FRIEND_NO_DISTURB are kept per parent; FETCH_GROUP_MESSAGE answers
     * no messages, as parents have no chat groups here. 40004: no such user.
     */
    private Messages.Packet chat(Parent from, Messages.Packet packet, Messages.Packet.Builder answer) {
        JSONObject message = JSONObject.parseObject(packet.getContent());
        Parent to = data.parentById(message.getString("contactId"));
        if (to == null) {
            return answer.setCode(CODE_NO_SUCH_USER).build();
        }
        String id = "m" + nextMessageId.getAndIncrement();
        message.put("svrMsgId", id);
        message.put("fromUserId", from.getId());
        message.put("fromUserName", displayName(from));
        message.put("contactId", from.getId());
        message.put("read", false);
        message.remove("sendStatus");
        pushTo(to, Messages.Packet.newBuilder().setCommand(Messages.Command.CHAT_MESSAGE)
                .setContent(message.toJSONString()).build(), null);
        return answer.setContent(id).setTime(System.currentTimeMillis()).build();
    }

    private String displayName(Parent parent) {
        synchronized (data) {
            return parent.getRealName() != null ? parent.getRealName() : parent.getMobile();
        }
    }

    private Messages.Packet login(Channel channel, Session session, Messages.LoginRequest login, Messages.Packet.Builder answer) {
        String username = login.getUsername().trim();
        if (login.getNeedIdentify()) {
            int captcha = data.checkCaptcha(username, login.getIdentityCode());
            if (captcha != 0) {
                return answer.setCode(captcha).build();
            }
        }
        Parent parent = data.findParentByLogin(username);
        if (parent == null || !data.checkPassword(parent, login.getPassword())) {
            return answer.setCode(CODE_ACCOUNT_OR_PASSWORD).build();
        }
        synchronized (data) {
            if (!parent.getChildIds().isEmpty() && data.childrenOf(parent).isEmpty()) {
                // every child the account was made for has been removed from the school's records
                return answer.setCode(CODE_STUDENT_DELETED).build();
            }
        }
        kickOutOthers(parent, channel);
        if (session.token != null) {
            data.revokeToken(session.token);
        }
        String token = data.issueToken(parent);
        session.parent = parent;
        session.token = token;

        JSONObject identity = new JSONObject(true);
        identity.put("eduToken", token);
        identity.put("userId", parent.getId());
        String headId;
        String userName;
        String realName;
        String signature;
        synchronized (data) {
            headId = parent.getHeadId();
            userName = parent.getUserName() != null ? parent.getUserName() : parent.getMobile();
            realName = parent.getRealName();
            signature = parent.getSignature();
        }
        Messages.UserInfo.Builder user = Messages.UserInfo.newBuilder()
                .setUserId(parent.getId())
                .setUserName(userName == null ? "" : userName)
                .setNickName(realName == null ? "" : realName)
                .setRealName(realName == null ? "" : realName)
                .setSignature(signature)
                .setHeadType(headId.isEmpty() ? Messages.HeadType.SYSTEM : Messages.HeadType.CUSTOM)
                .setHeadId(headId);
        System.out.println("[backend.tcp] login " + parent);
        return answer.setLoginResult(Messages.LoginResult.newBuilder().setUserId(parent.getId())
                .setIdentity(identity.toJSONString())).setUser(user).build();
    }

    /**
     * One session per account: older sessions are told (KICKOUT), lose their token and are logged out.
     */
    private void kickOutOthers(Parent parent, Channel current) {
        for (Channel channel : channelsOf(parent)) {
            if (channel == current) {
                continue;
            }
            Session old = sessions.get(channel);
            if (old == null) {
                continue;
            }
            if (old.token != null) {
                data.revokeToken(old.token);
            }
            old.parent = null;
            old.token = null;
            channel.writeAndFlush(Messages.Packet.newBuilder().setCommand(Messages.Command.KICKOUT)
                    .setKickout(Messages.Kickout.newBuilder().setMessage("您的账号已在其他设备登录")
                            .setEquipment(Messages.Equipment.MOBILE_ANDROID)).build());
        }
    }
}
