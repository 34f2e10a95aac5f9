/*
 * Turns the inbound byte stream into FileProtocol frames. A frame is a start tag, a 16-bit total
 * length, further fixed header fields (97 header bytes in all), the body and an end tag, so total
 * = body + 98. Netty calls decode again as bytes arrive and keeps any unread bytes until a whole
 * frame is there. A bad tag or a too-short length closes the channel, and exceptions are logged
 * and swallowed.
 */
package com.cyroza.im.filetransmit.realtransmit.pb;

import com.cyroza.im.utils.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * 协议解码器
 */
public class MessageFileDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext channelHandlerContext, ByteBuf in, List<Object> out) throws Exception {
        try {
            int readable = in.readableBytes();
            // 数据长度，至少是98（消息头加结束符）
            if (readable < 98) {
                return;
            }
            // Marked so an incomplete frame can be rewound; on the error paths below the bytes
            // stay consumed, since the channel is closed.
            in.markReaderIndex();
            // byte  1
            byte start = in.readByte();
            if (start != FileProtocol.START_TAG) {// 起始符校验出错
                channelHandlerContext.close();
                return;
            }

            // The length covers the whole frame, both tags included, and is read unsigned (0 to
            // 65535). The signed short copy only feeds message.length, where values above 32767
            // show as negative.
            int frameLength = in.readUnsignedShort();// short  2
            short length = (short) frameLength;
            if (frameLength < 96 + 2) {// 长度小于消息头加结束符，数据出错
                channelHandlerContext.close();
                return;
            }
            // Compared with readable, which was taken before the start byte was read, because both
            // count from the start tag. Example: a 10-byte body gives 108, so 107 readable bytes
            // means wait.
            if (frameLength > readable) {// 消息未接收完整，等待更多数据
                in.resetReaderIndex();
                return;
            }
            short command = in.readShort();//short 2
            long uid = in.readLong();//long 8
            byte clientId = in.readByte();//byte 1
            byte version = in.readByte();//byte 1
            byte clientType = in.readByte();//byte 1
            byte result = in.readByte();//byte 1
            long time = in.readLong();//long 8
            long receiveId = in.readLong();//long 8
            long ip = in.readLong();//long 8
            int port = in.readInt();//int 4
            int traceId = in.readInt();//int 4
            byte ack = in.readByte();//byte 1
            byte[] app = new byte[32];//app 32
            in.readBytes(app);

            byte[] supply = new byte[15];//supply 15
            in.readBytes(supply);

            // Everything except the 97 header bytes and the end tag, e.g. 108 - 98 = 10.
            int remainLength = frameLength - 96 - 2; // 剩余数据长度

            byte[] body = new byte[remainLength];//消息实体
            in.readBytes(body);

            byte end = in.readByte();//byte 1
            if (end != FileProtocol.END_TAG) {// 结束符出错
                channelHandlerContext.close();
                return;
            }

            FileProtocol message = new FileProtocol();
            message.start = start;
            message.length = length;
            message.command = command;
            message.uid = uid;
            message.clientId = clientId;
            message.version = version;
            message.clientType = clientType;
            message.result = result;
            message.time = time;
            message.receiveId = receiveId;
            message.ip = ip;
            message.port = port;
            message.traceId = traceId;
            message.ack = ack;
            message.app = app;
            message.supply = supply;
            message.body = body;
            message.bodyLength = remainLength;
            message.end = end;
            out.add(message);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(" exception e: ",e);
        }


    }
}
