/*
 * Part of the stand-in for the IM back end (not reachable here): reads and writes the frames of the IM
 * socket on plain streams, in the layout of the client's MessageDecoder/MessageEncoder (big-endian):
 * start | length(2, whole frame) | command(2) | uid(8) | clientId | version | clientType | result |
 * time(8) | traceId(8) | ack | app(4) | supply(27) | body | end, with the client's own Protocol class
 * and its START_TAG/END_TAG.
 */
package server.im;

import com.cyroza.im.protobuf.Protocol;
import com.google.protobuf.MessageLite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Frames {
    /** start + length + 62 header bytes + end */
    static final int EMPTY_FRAME = 66;

    private Frames() {
    }

    /** The next frame of the stream; an IOException when the stream ends or breaks the layout. */
    static Protocol read(DataInputStream in) throws IOException {
        Protocol p = new Protocol();
        p.start = in.readByte();
        if (p.start != Protocol.START_TAG) {
            throw new IOException("bad start tag " + p.start);
        }
        p.length = in.readShort();
        if (p.length < EMPTY_FRAME) {
            throw new IOException("bad frame length " + p.length);
        }
        p.command = in.readShort();
        p.uid = in.readLong();
        p.clientId = in.readByte();
        p.version = in.readByte();
        p.clientType = in.readByte();
        p.result = in.readByte();
        p.time = in.readLong();
        p.traceId = in.readLong();
        p.ack = in.readByte();
        p.app = in.readInt();
        in.readFully(p.supply);
        p.body = new byte[p.length - EMPTY_FRAME];
        in.readFully(p.body);
        p.bodyLength = p.body.length;
        p.end = in.readByte();
        if (p.end != Protocol.END_TAG) {
            throw new IOException("bad end tag " + p.end);
        }
        return p;
    }

    static void write(DataOutputStream out, Protocol p) throws IOException {
        out.writeByte(Protocol.START_TAG);
        out.writeShort(p.body.length + EMPTY_FRAME);
        out.writeShort(p.command);
        out.writeLong(p.uid);
        out.writeByte(p.clientId);
        out.writeByte(p.version);
        out.writeByte(p.clientType);
        out.writeByte(p.result);
        out.writeLong(p.time);
        out.writeLong(p.traceId);
        out.writeByte(p.ack);
        out.writeInt(p.app);
        out.write(new byte[27]);
        out.write(p.body);
        out.writeByte(Protocol.END_TAG);
        out.flush();
    }

    static Protocol frame(int command, long uid, int app, long traceId, int ack, int result, MessageLite body) {
        Protocol p = new Protocol();
        p.command = (short) command;
        p.uid = uid;
        p.app = app;
        p.traceId = traceId;
        p.ack = (byte) ack;
        p.result = (byte) result;
        p.time = System.currentTimeMillis();
        p.body = body == null ? new byte[0] : body.toByteArray();
        return p;
    }
}
