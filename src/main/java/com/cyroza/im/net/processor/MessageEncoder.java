/*
 * Writes a Protocol in the same frame layout MessageDecoder reads: start tag, total length, header
 * fields, supply bytes, body and end tag.
 */
package com.cyroza.im.net.processor;

import com.cyroza.im.protobuf.Protocol;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

public class MessageEncoder extends MessageToMessageEncoder<Protocol> {

    @Override
    protected void encode(ChannelHandlerContext ctx, Protocol pack, List<Object> out) throws Exception {
        ByteBuf in = Unpooled.buffer();
        in.writeByte(Protocol.START_TAG);
        // The total counts the body, 64 header bytes and the two tags, so a 10-byte body gives 76.
        in.writeShort(pack.body.length + 64 + 2);
        in.writeShort(pack.command);
        in.writeLong(pack.uid);
        in.writeByte(pack.clientId);
        in.writeByte(pack.version);
        in.writeByte(pack.clientType);
        in.writeByte(pack.result);
        in.writeLong(pack.time);
        in.writeLong(pack.traceId);
        in.writeByte(pack.ack);
        in.writeInt(pack.app);
        // Supply always goes out as 27 zero bytes; pack.supply is never written.
        in.writeBytes(new byte[27]);
        in.writeBytes(pack.body);
        in.writeByte(Protocol.END_TAG);
        out.add(in);

    }

}
