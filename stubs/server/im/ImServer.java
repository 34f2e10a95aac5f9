/*
 * Stand-in for the IM back end (not reachable here): its socket server on the address im.example
 * resolves to (TCP_PORT), speaking the frames of the client's IMConnect (see Frames), and its HTTP API
 * (ImHttp), which the stand-in's HTTPS server serves under /gomeplus-im-api/. A user logs in with the IM
 * token the gateway issued (Gateway.imToken), checked against the gateway's user data; a login of the same
 * user from another device kicks the earlier connection. Messages get
 * server sequence ids and times, are echoed to the sender (ack 1) and pushed to the other members that
 * are online; the others find them in the conversation list (pull) at their next login.
 */
package server.im;

import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.im.protobuf.Protocol;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import server.Gateway;
import server.StandIn;

public class ImServer {
    /** The host name of the IM servers, as the app names them (IMEnvironment). */
    public static final String HOST = "im.example";
    /** The port of the IM socket, handed out by the address lookup with the address HOST resolves to. */
    public static final int TCP_PORT = 9100;

    // commands of the frames (the client's MessageProcessorQueue and PacketFactory)
    static final int CMD_HEARTBEAT = 1;
    static final int CMD_LOGIN = 2;
    static final int CMD_LOGOUT = 3;
    static final int CMD_USER_KICK = 4;
    static final int CMD_ONLINE_STATE = 5;
    static final int CMD_NOTICE = 0x0100;
    static final int CMD_GROUP_BY_ID = 0x0102;
    static final int CMD_NOTICE_ACK = 0x0103;
    static final int CMD_ROBOT_MSG = 0x0104;
    static final int CMD_MSG = 0x0201;
    static final int CMD_READ_REPORT = 0x0205;
    static final int CMD_READ_REPORT_SYNC = 0x0206;
    static final int CMD_LIST_READERS = 0x0207;
    static final int CMD_READ_SEQ = 0x0208;
    static final int CMD_REVOKE = 0x020A;
    static final int CMD_UNREAD_NUM = 0x020C;

    // results the client tells apart
    static final int RESULT_OK = 0;
    static final int RESULT_FAILED = -1;
    static final int RESULT_BAD_TOKEN = -2;
    static final int RESULT_SEND_FAILED = -5;

    private final StandIn standIn;
    final ImData data;
    /** The HTTP API, for the stand-in's HTTPS server. */
    public final HttpHandler http;
    /** The media file server (upload and download over HTTP), for the stand-in's HTTPS server. */
    public final HttpHandler media;
    /** The large-file socket server. */
    final FileServer files;
    private final ServerSocket server;
    /** uid -> the connection it logged in on last */
    private final Map<Long, Session> online = new ConcurrentHashMap<>();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final Random random = new Random();

    public ImServer(StandIn standIn) throws IOException {
        this.standIn = standIn;
        this.data = new ImData(this::name);
        this.http = new ImHttp(this);
        this.media = new ImMedia(this);
        this.files = new FileServer(this);
        this.server = new ServerSocket(TCP_PORT, 50, address());
        Thread accept = new Thread(this::accept, "im-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** The address HOST resolves to (hosts file of the run). */
    static InetAddress address() throws IOException {
        return InetAddress.getByName(HOST);
    }

    /** Back to no conversations; open connections are closed. */
    public void reset() {
        data.reset();
        files.reset();
        ImMedia.clear();
        for (Session s : sessions) {
            s.close();
        }
        online.clear();
    }

    /** The gateway's user with this IM id, or null. */
    JSONObject user(long uid) {
        return standIn.gateway.imUser(String.valueOf(uid));
    }

    String name(long uid) {
        JSONObject user = user(uid);
        return user == null ? String.valueOf(uid) : user.getString("name");
    }

    /** The IM token the gateway issued to the user with this IM id, or null for an unknown id. */
    String token(long uid) {
        JSONObject user = user(uid);
        return user == null ? null : Gateway.imToken(user);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                Session s = new Session(socket);
                sessions.add(s);
                Thread t = new Thread(s, "im-stand-in-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                System.out.println("[im] accept: " + e);
            }
        }
    }

    /** One client connection: its frames are handled in order on its own thread. */
    private final class Session implements Runnable {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        long uid;
        int app;
        int state;
        String device;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        @Override
        public void run() {
            try {
                while (true) {
                    handle(this, Frames.read(in));
                }
            } catch (IOException e) {
                // the client went away or broke the frame layout
            } finally {
                close();
                if (uid != 0) {
                    online.remove(uid, this);
                }
                sessions.remove(this);
            }
        }

        synchronized void send(Protocol p) {
            try {
                Frames.write(out, p);
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void reply(Session s, Protocol request, int ack, int result, MessageLite body) {
        s.send(Frames.frame(request.command, s.uid, request.app, request.traceId, ack, result, body));
    }

    /** Sends a frame (ack 0) to uid if it is online. */
    private void push(long uid, int command, MessageLite body) {
        Session s = online.get(uid);
        if (s != null) {
            s.send(Frames.frame(command, uid, s.app, random.nextInt(Integer.MAX_VALUE), 0, RESULT_OK, body));
        }
    }

    private void handle(Session s, Protocol f) throws IOException {
        switch (f.command) {
            case CMD_LOGIN:
                login(s, f);
                return;
            case CMD_HEARTBEAT:
                reply(s, f, 0, RESULT_OK, ProtoIM.Heartbeat.newBuilder().setUid(s.uid).build());
                return;
            default:
                if (s.uid == 0) {
                    throw new IOException("request " + f.command + " before login");
                }
        }
        switch (f.command) {
            case CMD_MSG:
            case CMD_ROBOT_MSG: {
                ProtoIM.ImMsg msg = ProtoIM.ImMsg.parseFrom(f.body);
                ProtoIM.ImMsg earlier = data.earlier(s.uid, msg.getGroupId(), msg.getMsgId());
                if (earlier != null) {
                    // sent again (the client resends what it has not seen echoed): the same echo, stored once
                    reply(s, f, 1, RESULT_OK, earlier);
                    return;
                }
                ProtoIM.ImMsg stored = data.post(s.uid, msg);
                if (stored == null) {
                    reply(s, f, 1, RESULT_SEND_FAILED, msg);
                    return;
                }
                reply(s, f, 1, RESULT_OK, stored);
                for (long other : data.others(stored.getGroupId(), s.uid)) {
                    push(other, f.command, stored);
                }
                return;
            }
            case CMD_NOTICE_ACK: {
                ProtoIM.NoticeAckMsg ack = ProtoIM.NoticeAckMsg.parseFrom(f.body);
                // a chat message is acked by its sequence id, a notice by its id
                boolean ok = ack.getMsgId().isEmpty()
                        ? data.received(s.uid, ack.getGroupId(), ack.getReceiveSeqId())
                        : data.noticeAcked(s.uid, ack.getMsgId());
                reply(s, f, 0, ok ? RESULT_OK : RESULT_FAILED, null);
                return;
            }
            case CMD_READ_SEQ: {
                ProtoIM.SubmitReadSeqMsg read = ProtoIM.SubmitReadSeqMsg.parseFrom(f.body);
                boolean ok = data.read(s.uid, read.getGroupId(), read.getReadSeqId());
                reply(s, f, 0, ok ? RESULT_OK : RESULT_FAILED, null);
                return;
            }
            case CMD_READ_REPORT: {
                ProtoIM.ReadReportMsg report = ProtoIM.ReadReportMsg.parseFrom(f.body);
                long sender = data.readReport(s.uid, report.getGroupId(), report.getMsgId());
                reply(s, f, 0, RESULT_OK, null);
                if (sender != 0) {
                    push(sender, CMD_READ_REPORT_SYNC, ProtoIM.ReadReportSyncMsg.newBuilder()
                            .setGroupId(report.getGroupId()).setMsgId(report.getMsgId()).setReadUid(s.uid).build());
                }
                return;
            }
            case CMD_LIST_READERS: {
                ProtoIM.ListMsgReader q = ProtoIM.ListMsgReader.parseFrom(f.body);
                reply(s, f, 0, RESULT_OK, data.readers(s.uid, q.getGroupId(), q.getMsgId()));
                return;
            }
            case CMD_UNREAD_NUM: {
                ProtoIM.ListMsgUnReadNum q = ProtoIM.ListMsgUnReadNum.parseFrom(f.body);
                reply(s, f, 0, RESULT_OK, data.unreadCounts(s.uid, q.getGroupId(), q.getMsgIdList()));
                return;
            }
            case CMD_GROUP_BY_ID: {
                ProtoIM.GetGroupByIdMsg q = ProtoIM.GetGroupByIdMsg.parseFrom(f.body);
                reply(s, f, 0, RESULT_OK, data.conversation(s.uid, q.getGroupId()));
                return;
            }
            case CMD_REVOKE: {
                ProtoIM.RevokeMsg revoke = ProtoIM.RevokeMsg.parseFrom(f.body);
                List<ProtoIM.NoticeMsg> notices = new ArrayList<>();
                int result = data.revoke(s.uid, revoke.getNickName(), revoke.getGroupId(), revoke.getMsgId(), notices);
                reply(s, f, 0, result, null);
                for (ProtoIM.NoticeMsg notice : notices) {
                    for (long other : data.others(revoke.getGroupId(), s.uid)) {
                        push(other, CMD_NOTICE, notice);
                    }
                }
                return;
            }
            case CMD_ONLINE_STATE:
                s.state = ProtoIM.ChangeOnlineState.parseFrom(f.body).getState();
                reply(s, f, 0, RESULT_OK, null);
                return;
            case CMD_LOGOUT:
                online.remove(s.uid, s);
                reply(s, f, 0, RESULT_OK, null);
                return;
            default:
                // channels and the rest are not served here
                reply(s, f, 0, RESULT_FAILED, null);
        }
    }

    /** Login with the IM token the gateway issued for that IM id; result -2 (token error) otherwise. */
    private void login(Session s, Protocol f) throws InvalidProtocolBufferException {
        ProtoIM.UserLogin login = ProtoIM.UserLogin.parseFrom(f.body);
        String token = token(login.getUid());
        if (login.getUid() != f.uid || token == null || !token.equals(login.getToken())) {
            s.send(Frames.frame(CMD_LOGIN, f.uid, f.app, f.traceId, 0, RESULT_BAD_TOKEN, null));
            return;
        }
        if (s.uid != 0) {
            online.remove(s.uid, s);
        }
        s.uid = login.getUid();
        s.app = f.app;
        s.device = login.getDeviceId();
        Session before = online.put(s.uid, s);
        if (before != null && before != s && !s.device.equals(before.device)) {
            // signed in on another device: the earlier connection is told so (KickUser) and gets nothing more
            before.send(Frames.frame(CMD_USER_KICK, s.uid, before.app, random.nextInt(Integer.MAX_VALUE), 0, RESULT_OK,
                    ProtoIM.KickUser.newBuilder().setUid(s.uid).setDeviceId(s.device).build()));
        }
        reply(s, f, 0, RESULT_OK, ProtoIM.UserLoginResponse.newBuilder().setChannelId(UUID.randomUUID().toString()).build());
    }
}
