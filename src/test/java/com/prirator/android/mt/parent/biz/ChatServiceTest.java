/*
 * Checks the older chat path end to end. Each test logs the app in on the login screen first. The
 * two socket tests then open a raw socket to StandIn's TCP port and log in there as another user,
 * speaking the length-prefixed protobuf Packet framing by hand through write and read. Messages
 * sent with ChatService are read off that socket, and answers and friend requests written on it
 * are expected to appear in the lists MTApplication's model returns. One test sends to an id the
 * server does not know and expects the message marked failed.
 */
package com.prirator.android.mt.parent.biz;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendNotify;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.adapter.ChatItemAdapter;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older chat: a message sent as ChatService sends it goes through the SDK and the stand-in's long connection
 * to the other user (here a second client logged in on the connection), and that user's answer comes back into
 * the app's conversation; the other user's friend request comes into the request list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    @Test
    public void textMessageGoesToTheOtherUserAndTheAnswerComesBack() throws Exception {
        Screens.logInOnLoginScreen("13800000001", "Abc12345");
        try (Socket other = new Socket("127.0.0.1", StandIn.tcp().getPort())) {
            // With a 20-second read timeout, a packet that never comes makes readInt throw instead
            // of blocking the test forever.
            other.setSoTimeout(20000);
            DataInputStream in = new DataInputStream(other.getInputStream());
            DataOutputStream out = new DataOutputStream(other.getOutputStream());
            // The second user must be logged in on its socket before the app sends, or the server
            // would have no connection to relay to.
            logInOtherUser(in, out);

            // sendTextMessage takes only the text, so the receiver is the current conversation set
            // just before.
            MTApplication.getModel().setCurrentConversation("13800000004");
            ChatService.getInstance().sendTextMessage("明天家长会几点？");

            // The relayed message arrives as a CHAT_MESSAGE packet whose content is JSON. From the
            // receiver's side, both fromUserId and contactId name the app's user.
            JSONObject received = JSONObject.parseObject(read(in, Messages.Command.CHAT_MESSAGE).getContent());
            assertEquals("明天家长会几点？", received.getString("msg"));
            assertEquals("13800000001", received.getString("fromUserId"));
            assertEquals("13800000001", received.getString("contactId"));
            // The awaits below read this same list object again, so they rely on the model
            // updating it in place as sends finish and answers arrive.
            final List<MessageData> messages = MTApplication.getModel()
                    .getConversationMessageList(Messages.RecentContactType.PERSON, "13800000004");
            StandIn.await("sent", () -> messages.get(0).getSendStatus() == AbstractMessageData.Status.SEND_SUCCESSFUL);

            // The answer is addressed with contactId set to the app's user and contactType PERSON.
            // Its own localMessageId, r1, keeps it apart from the next answer, which reuses the
            // object.
            JSONObject reply = new JSONObject();
            reply.put("localMessageId", "r1");
            reply.put("contactId", "13800000001");
            reply.put("contactType", Messages.RecentContactType.PERSON.getNumber());
            reply.put("msgType", "CHAT");
            reply.put("msg", "下午三点");
            reply.put("timestamp", System.currentTimeMillis() + 1000);
            write(out, Messages.Packet.newBuilder().setCommand(Messages.Command.CHAT_MESSAGE).setRequestId("reply")
                    .setContent(reply.toJSONString()).build());
            // The server acknowledges the sender with code 0 in a CHAT_MESSAGE packet on the same
            // socket; read passes over anything else.
            assertEquals(0, read(in, Messages.Command.CHAT_MESSAGE).getCode());
            StandIn.await("answer", () -> messages.size() == 2);
            assertEquals("下午三点", messages.get(1).getMsg());
            assertEquals("13800000004", messages.get(1).getFromUserId());

            // a voice answer shows on the other user's side, his head first, as his text does
            reply.put("localMessageId", "r2");
            // A media meta with multiMediaType 3 and one media of 4 seconds is added to the same
            // answer, now r2; the row below must show 4\" as its length.
            reply.put("msgMeta", JSONObject.parse("{\"customMeta\":{\"multiMediaType\":3,\"multiMedias\":[{\"second\":4}]}}"));
            write(out, Messages.Packet.newBuilder().setCommand(Messages.Command.CHAT_MESSAGE).setRequestId("voice")
                    .setContent(reply.toJSONString()).build());
            assertEquals(0, read(in, Messages.Command.CHAT_MESSAGE).getCode());
            StandIn.await("voice answer", () -> messages.size() == 3);
            Context context = RuntimeEnvironment.getApplication();
            // Builds a row from the shared ChatItemAdapter instance and checks that its first
            // child is the thumbnail image.
            ViewGroup row = (ViewGroup) ChatItemAdapter.getInstance(context).getView(5, null, new ListView(context));
            assertEquals("4\"", ((TextView) row.findViewById(R.id.chat_msg_audio)).getText().toString());
            assertEquals(R.id.img_chat_thumbnail, row.getChildAt(0).getId());
        }
    }

    /** The stand-in knows no such user (40004): the message is marked failed, ready to be sent again. */
    @Test
    public void messageToAnUnknownUserFails() throws Exception {
        Screens.logInOnLoginScreen("13800000001", "Abc12345");
        // The id has no account on the server, so no second socket is needed; the send's answer
        // alone sets SEND_FAIL on the first message.
        MTApplication.getModel().setCurrentConversation("19900000000");
        ChatService.getInstance().sendTextMessage("在吗");

        final List<MessageData> messages = MTApplication.getModel()
                .getConversationMessageList(Messages.RecentContactType.PERSON, "19900000000");
        StandIn.await("failed", () -> messages.get(0).getSendStatus() == AbstractMessageData.Status.SEND_FAIL);
    }

    /** Another user's friend request reaches the friend-request list (the system conversation) the older screens read. */
    @Test
    public void friendRequestOfAnotherUserReachesTheRequestList() throws Exception {
        Screens.logInOnLoginScreen("13800000001", "Abc12345");
        try (Socket other = new Socket("127.0.0.1", StandIn.tcp().getPort())) {
            other.setSoTimeout(20000);
            DataInputStream in = new DataInputStream(other.getInputStream());
            DataOutputStream out = new DataOutputStream(other.getOutputStream());
            logInOtherUser(in, out);
            // The ADD_FRIEND content names the target user, the sender's friend group g1, and the
            // greeting carried as ext.
            JSONObject action = new JSONObject();
            action.put("targetFriendUserId", "13800000001");
            action.put("srcFriendGroupId", "g1");
            action.put("ext", "我是赵强的爸爸");
            write(out, Messages.Packet.newBuilder().setCommand(Messages.Command.ADD_FRIEND).setRequestId("add")
                    .setContent(action.toJSONString()).build());
            // The code-0 answer only means the server took the request; the push to the app is
            // awaited separately.
            assertEquals(0, read(in, Messages.Command.ADD_FRIEND).getCode());

            // read afresh each time: the push may come while the list is first asked for
            StandIn.await("request", () -> requests().size() == 1);
            // The notify field holds JSON that parses into AddFriendNotify; the source user is the
            // second client's account.
            AddFriendNotify notify = JSONObject.parseObject(requests().get(0).getNotify(), AddFriendNotify.class);
            assertEquals("13800000004", notify.getSrcUserId());
            assertEquals("我是赵强的爸爸", notify.getExt());
        }
    }

    /**
     * Asks the model each time, with a null contact type and the app user's own id, so an await
     * sees a list filled after its first read.
     */
    private static List<ConversationData> requests() {
        return MTApplication.getModel().getConversationMessageList(null, MTApplication.getModel().getUserId());
    }

    /** The other user (13800000004) logs in on its own connection to the stand-in. */
    private static void logInOtherUser(DataInputStream in, DataOutputStream out) throws Exception {
        // Logs in with a LOGIN packet carrying username and password, and fails the test unless
        // the answer's code is 0.
        write(out, Messages.Packet.newBuilder().setCommand(Messages.Command.LOGIN).setRequestId("login")
                .setLogin(Messages.LoginRequest.newBuilder().setUsername("13800000004").setPassword("Abc12345")).build());
        assertEquals(0, read(in, Messages.Command.LOGIN).getCode());
    }

    private static void write(DataOutputStream out, Messages.Packet packet) throws Exception {
        // Each frame is a four-byte big-endian length from writeInt followed by the packet bytes;
        // flush sends the frame at once.
        byte[] bytes = packet.toByteArray();
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** The next packet of the command (heartbeats and others are passed over). */
    private static Messages.Packet read(DataInputStream in, Messages.Command command) throws Exception {
        while (true) {
            // Reads whole frames and drops those of other commands, so it blocks until a match,
            // the socket timeout, or end of stream, where readInt throws EOFException.
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            Messages.Packet packet = Messages.Packet.parseFrom(bytes);
            if (packet.getCommand() == command) {
                return packet;
            }
        }
    }
}
