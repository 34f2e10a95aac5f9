/*
 * Part of the stand-in for the IM back end (not reachable here): a second IM client without the app's
 * SDK, speaking the same frames on a plain socket (a user on another device, e.g. the agent). It logs in
 * with the gateway's IM token, sends text messages and acks what the server pushes to it.
 */
package server.im;

import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.im.protobuf.Protocol;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class FrameClient implements Closeable {
    private final long uid;
    private final int app;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    /** frames received and not yet taken */
    private final List<Protocol> frames = new ArrayList<>();
    private final AtomicLong traceIds = new AtomicLong(1_000_000);

    /** Connects to the IM socket and logs in as uid with token; an IOException when the server refuses. */
    public FrameClient(long uid, String token, int app) throws IOException {
        this.uid = uid;
        this.app = app;
        socket = new Socket(ImServer.address(), ImServer.TCP_PORT);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        Thread reader = new Thread(this::readLoop, "im-frame-client-" + uid);
        reader.setDaemon(true);
        reader.start();
        Protocol reply = request(ImServer.CMD_LOGIN, ProtoIM.UserLogin.newBuilder().setUid(uid).setToken(token)
                .setDeviceId("frame-client-" + uid).build());
        if (reply.result != ImServer.RESULT_OK) {
            close();
            throw new IOException("login refused: " + reply.result);
        }
    }

    private void readLoop() {
        try {
            while (true) {
                Protocol p = Frames.read(in);
                if (p.command == ImServer.CMD_MSG && p.ack == 0) {
                    // a pushed message is acked by its sequence id, as the app's SDK does
                    ProtoIM.ImMsg msg = ProtoIM.ImMsg.parseFrom(p.body);
                    write(ImServer.CMD_NOTICE_ACK, traceIds.incrementAndGet(), ProtoIM.NoticeAckMsg.newBuilder().setUid(uid)
                            .setGroupId(msg.getGroupId()).setMsgId("").setReceiveSeqId(msg.getMsgSeqId()).build());
                }
                synchronized (frames) {
                    frames.add(p);
                    frames.notifyAll();
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private synchronized void write(int command, long traceId, MessageLite body) throws IOException {
        Frames.write(out, Frames.frame(command, uid, app, traceId, 0, 0, body));
    }

    /** Sends a request and waits (10 s) for the frame that answers it (same trace id). */
    private Protocol request(int command, MessageLite body) throws IOException {
        long traceId = traceIds.incrementAndGet();
        write(command, traceId, body);
        return next(f -> f.traceId == traceId && f.command == command);
    }

    /** Sends a text message to a single chat with another user; returns the server's echo. */
    public ProtoIM.ImMsg sendText(long to, String text) throws IOException {
        return sendText(to, 1, text);
    }

    /** Sends a message of the given type (1 text, 100001 receipt) with a text body; returns the server's echo. */
    public ProtoIM.ImMsg sendText(long to, int msgType, String text) throws IOException {
        String groupId = Math.min(uid, to) + "_" + Math.max(uid, to);
        Protocol echo = request(ImServer.CMD_MSG, ProtoIM.ImMsg.newBuilder().setMsgId(UUID.randomUUID().toString())
                .setMsgType(msgType).setMsgBody(text).setFromUid(uid).setGroupId(groupId).setGroupType(1).setExtra("").build());
        if (echo.result != ImServer.RESULT_OK) {
            throw new IOException("message refused: " + echo.result);
        }
        return ProtoIM.ImMsg.parseFrom(echo.body);
    }

    /**
     * Sends a message with an attachment (a picture or voice on the media server, a file on the large-file
     * server) to a single chat; returns the server's echo.
     */
    public ProtoIM.ImMsg sendAttach(long to, int msgType, ProtoIM.ImMsgAttach attach) throws IOException {
        String groupId = Math.min(uid, to) + "_" + Math.max(uid, to);
        Protocol echo = request(ImServer.CMD_MSG, ProtoIM.ImMsg.newBuilder().setMsgId(UUID.randomUUID().toString())
                .setMsgType(msgType).setMsgBody("").setFromUid(uid).setGroupId(groupId).setGroupType(1).setExtra("")
                .addAttch(attach).build());
        if (echo.result != ImServer.RESULT_OK) {
            throw new IOException("message refused: " + echo.result);
        }
        return ProtoIM.ImMsg.parseFrom(echo.body);
    }

    /** The next message the server pushed to this client (10 s). */
    public ProtoIM.ImMsg nextMessage() throws IOException {
        Protocol p = next(f -> f.command == ImServer.CMD_MSG && f.ack == 0);
        try {
            return ProtoIM.ImMsg.parseFrom(p.body);
        } catch (InvalidProtocolBufferException e) {
            throw new IOException(e);
        }
    }

    private interface Match {
        boolean test(Protocol p);
    }

    private Protocol next(Match match) throws IOException {
        long end = System.currentTimeMillis() + 10_000;
        synchronized (frames) {
            try {
                for (long left; (left = end - System.currentTimeMillis()) > 0; frames.wait(left)) {
                    for (Iterator<Protocol> it = frames.iterator(); it.hasNext(); ) {
                        Protocol p = it.next();
                        if (match.test(p)) {
                            it.remove();
                            return p;
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new IOException("no answer from the IM server");
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
