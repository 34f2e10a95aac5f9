/*
 * Writes a FileProtocol as one frame in the layout MessageFileDecoder reads, into a fresh unpooled
 * buffer that is passed on to the next handler.
 */
package com.cyroza.im.filetransmit.realtransmit.pb;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

/**
 * 协议编码器
 */
public class MessageFileEncoder extends MessageToMessageEncoder<FileProtocol> {

    @Override
    protected void encode(ChannelHandlerContext ctx, FileProtocol msg, List<Object> out) throws Exception {
        ByteBuf out_b = Unpooled.buffer();

        out_b.writeByte(FileProtocol.START_TAG);// 起始字节
        // Total frame size is body plus 98. It is written as 16 bits, so body plus 98 must stay
        // within 65535 for the decoder to read it back.
        out_b.writeShort(msg.body.length + 96 + 2); // totalLength
        out_b.writeShort(msg.command);//消息类型，即协议号command
        out_b.writeLong(msg.uid);//uid
        out_b.writeByte(msg.clientId);//clientId
        out_b.writeByte(msg.version);//version
        out_b.writeByte(msg.clientType);//clientType

        out_b.writeByte(msg.result);//result
        out_b.writeLong(msg.time);//time
        out_b.writeLong(msg.receiveId);//recevieId
        out_b.writeLong(msg.ip);//ip

        out_b.writeInt(msg.port);//port
        out_b.writeInt(msg.traceId);//traceid
        out_b.writeByte(msg.ack);//ack
        // Written as is, so app must be exactly 32 bytes or every later field lands at the wrong
        // offset for the decoder.
        out_b.writeBytes(msg.app);//app
        // Always 15 zero bytes; msg.supply is not sent.
        out_b.writeBytes(new byte[15]);//supply 15个长度
        out_b.writeBytes(msg.body);//body

        out_b.writeByte(FileProtocol.END_TAG);
        out.add(out_b);
    }
}
