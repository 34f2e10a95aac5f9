package com.cyroza.im.filetransmit.realtransmit.pb;

/**
 * One frame of the large-file socket (MessageFileDecoder/MessageFileEncoder, big-endian):
 * start(1) | length(2, whole frame = body + 98) | command(2) | uid(8) | clientId(1) | version(1) |
 * clientType(1) | result(1) | time(8) | receiveId(8) | ip(8) | port(4) | traceId(4) | ack(1) |
 * app(32) | supply(15) | body(n) | end(1). The body is a FileUpload message.
 */
public class FileProtocol {

    /**
     * Frame delimiters; the file server must use the same two bytes.
     */
    public static final byte START_TAG = 0x02;
    public static final byte END_TAG = 0x03;

    public byte start = START_TAG;
    /**
     * The fixed fields add up to 98 bytes (1+2+2+8+1+1+1+1+8+8+8+4+4+1+32+15+1), so a 100-byte
     * body gives length 198.
     */
    public short length;
    public short command;
    public long uid;
    public byte clientId;
    public byte version;
    public byte clientType;
    public byte result;
    public long time;
    public long receiveId;
    public long ip;
    public int port;
    public int traceId;
    public byte ack;
    /**
     * Always 32 bytes: the encoder writes it as it is and the decoder reads exactly 32.
     */
    public byte[] app = new byte[32];
    /**
     * Fifteen bytes in the frame layout.
     */
    public byte[] supply = new byte[15];
    public byte[] body = new byte[0];
    /**
     * Kept apart from body; toString reports body.length.
     */
    public int bodyLength;
    public byte end = END_TAG;

    public byte getResult() {
        return result;
    }

    public int getTraceId() {
        return traceId;
    }

    @Override
    public String toString() {
        return "FileProtocol{command=" + command + ", uid=" + uid + ", result=" + result
                + ", traceId=" + traceId + ", bodyLength=" + body.length + '}';
    }
}
