/*
 * Holds one decoded or to-be-encoded socket frame as public fields, with the header in order and
 * the body kept as raw protobuf bytes. The decoder and encoder read and write these fields
 * directly. This class only carries them and crosses process boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor must list the fields in exactly the same order and with
 * matching widths, or every later field is read from the wrong bytes.
 */
package com.cyroza.im.protobuf;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One frame of the IM socket (MessageDecoder/MessageEncoder, big-endian):
 * start(1) | length(2, whole frame = body + 66) | command(2) | uid(8) | clientId(1) | version(1) |
 * clientType(1) | result(1) | time(8) | traceId(8) | ack(1) | app(4) | supply(27) | body(n) | end(1).
 * The body is a ProtoIM/ProtoChannel message. Parcelable because IMAidlCallback.onProtocol carries it.
 */
public class Protocol implements Parcelable {

    /**
     * Frame delimiters; a server speaking this protocol must use the same two bytes.
     */
    public static final byte START_TAG = 0x02;
    public static final byte END_TAG = 0x03;

    public byte start = START_TAG;
    /**
     * Counts the whole frame, header included. With a 34-byte body, length is 34 + 66 = 100.
     */
    public short length;
    public short command;
    public long uid;
    public byte clientId;
    public byte version;
    public byte clientType;
    public byte result;
    public long time;
    public long traceId;
    public byte ack;
    public int app;
    /**
     * 27 bytes, matching the supply slot of the frame header.
     */
    public byte[] supply = new byte[27];
    /**
     * Starts as an empty array rather than null, so the parcel round trip and toString see a real
     * array.
     */
    public byte[] body = new byte[0];
    /**
     * Kept apart from body.length and carried through the parcel as it stands.
     */
    public int bodyLength;
    public byte end = END_TAG;

    public Protocol() {
    }

    public long getTraceId() {
        return traceId;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Protocol{command=" + command + ", uid=" + uid + ", result=" + result + ", time=" + time
                + ", traceId=" + traceId + ", ack=" + ack + ", app=" + app + ", bodyLength=" + body.length + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in Protocol(Parcel). A field added or moved in
        // one place must be changed in the other too.
        dest.writeByte(start);
        // Parcel has no short writer, so both shorts are widened to int and cast back on reading.
        // Values that began as shorts lose nothing.
        dest.writeInt(length);
        dest.writeInt(command);
        dest.writeLong(uid);
        dest.writeByte(clientId);
        dest.writeByte(version);
        dest.writeByte(clientType);
        dest.writeByte(result);
        dest.writeLong(time);
        dest.writeLong(traceId);
        dest.writeByte(ack);
        dest.writeInt(app);
        // The byte arrays are written with their lengths, so createByteArray rebuilds them at the
        // same size.
        dest.writeByteArray(supply);
        dest.writeByteArray(body);
        dest.writeInt(bodyLength);
        dest.writeByte(end);
    }

    protected Protocol(Parcel in) {
        start = in.readByte();
        length = (short) in.readInt();
        command = (short) in.readInt();
        uid = in.readLong();
        clientId = in.readByte();
        version = in.readByte();
        clientType = in.readByte();
        result = in.readByte();
        time = in.readLong();
        traceId = in.readLong();
        ack = in.readByte();
        app = in.readInt();
        supply = in.createByteArray();
        body = in.createByteArray();
        bodyLength = in.readInt();
        end = in.readByte();
    }

    /**
     * Parcelable requires a static CREATOR field; Android uses it to rebuild Protocol objects from
     * a parcel.
     */
    public static final Creator<Protocol> CREATOR = new Creator<Protocol>() {
        @Override
        public Protocol createFromParcel(Parcel in) {
            return new Protocol(in);
        }

        @Override
        public Protocol[] newArray(int size) {
            return new Protocol[size];
        }
    };
}
