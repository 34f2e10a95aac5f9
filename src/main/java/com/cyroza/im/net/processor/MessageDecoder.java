/*
 * Turns raw bytes from a Netty channel into Protocol objects using one fixed frame layout: a start
 * tag, a two-byte total length, 64 bytes of header fields (27 of them supply bytes), the body and
 * an end tag. Returning without adding to out leaves the bytes buffered until more arrive. A bad
 * start tag, length or end tag closes the connection.
 */
package com.cyroza.im.net.processor;

import com.cyroza.im.protobuf.Protocol;
import com.cyroza.im.utils.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class MessageDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        try {

            int length = in.readableBytes();
            // 66 is the smallest possible frame: a start tag, 64 header bytes and an end tag with
            // an empty body. Nothing has been read yet, so returning just waits for more data.
            if (length < 66) {
                Logger.e("MessageDecoder decode pb length:" + length);
                return;
            }

            // The mark lets an incomplete frame be rewound to its start tag and read again once
            // the rest has arrived.
            in.markReaderIndex();
            byte start = in.readByte();

            if (start != Protocol.START_TAG) {
                ctx.close();
                Logger.e("MessageDecoder decode pb start tag:" + start);
                return;
            }

            // This is a signed short, so a length above 32767 reads as negative and is rejected
            // below like any other too-small value.
            short packLength = in.readShort();

            if (packLength < 66) {
                ctx.close();
                Logger.e("MessageDecoder decode pb pack length:" + packLength);
                return;
            }

            // the whole packet has not arrived yet
            if (packLength > length) {
                in.resetReaderIndex();
                return;
            }

            short command = in.readShort();
            long uid = in.readLong();
            byte clientId = in.readByte();
            byte version = in.readByte();
            byte clientType = in.readByte();
            byte result = in.readByte();
            long time = in.readLong();
            long traceId = in.readLong();
            byte ack = in.readByte();
            int app = in.readInt();
            byte[] supply = new byte[27];
            in.readBytes(supply);
            // packet length minus the 64 header bytes and the two tag bytes
            int bodyLength = packLength - 64 - 2;
            // A packLength of 100 gives a 34-byte body. Bytes past this frame stay in the buffer
            // for the next decode call.
            byte[] body = new byte[bodyLength];
            in.readBytes(body);

            byte end = in.readByte();

            if (end != Protocol.END_TAG) {
                ctx.close();
                Logger.e("MessageDecoder decode pb end tag:" + end);
                return;
            }

            Protocol protocol = new Protocol();
            protocol.start = start;
            protocol.length = packLength;
            protocol.command = command;
            protocol.uid = uid;
            protocol.clientId = clientId;
            protocol.version = version;
            protocol.clientType = clientType;
            protocol.result = result;
            protocol.time = time;
            protocol.traceId = traceId;
            protocol.ack = ack;
            protocol.app = app;
            protocol.supply = supply;
            protocol.body = body;
            protocol.bodyLength = bodyLength;
            protocol.end = end;
            out.add(protocol);
        } catch (Exception e) {
            // A failure is only printed: nothing is added to out and the channel is not closed
            // here.
            e.printStackTrace();
        }
    }
}
