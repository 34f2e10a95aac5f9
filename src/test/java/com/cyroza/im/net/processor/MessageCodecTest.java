/*
 * Round-trips a chat message through the socket encoder and decoder on Netty EmbeddedChannels. A
 * Data request is packed by PacketFactory and encoded into one buffer. The decoder gets that
 * buffer split in two parts. The decoded Protocol header is checked, and its protobuf body is
 * unpacked and parsed from JSON back into an XMessage to compare every field set here.
 */
package com.cyroza.im.net.processor;

import com.alibaba.fastjson.JSON;
import com.cyroza.im.cache.IMServiceCache;
import com.cyroza.im.data.Data;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.protobuf.PacketFactory;
import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.im.protobuf.Protocol;
import com.cyroza.im.protobuf.UnpackFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest {

    /** A chat message packed for the socket is written as a frame and read back, arriving in two parts, unchanged. */
    @Test
    public void messageFrameReadsBack() throws Exception {
        // The cache supplies the uid and app written into the packet header, and the decoded
        // header must show these same values.
        IMServiceCache.setContext(RuntimeEnvironment.getApplication());
        IMServiceCache.putIMUid(10001L);
        IMServiceCache.putAppId(100000008);
        XMessage msg = new XMessage();
        msg.setMsgId("m-1");
        msg.setMsgType(1);
        msg.setSenderId(10001L);
        msg.setGroupId("10001_20001");
        msg.setGroupType(1);
        msg.setMsgBody("你好");
        msg.setAltUidStr(XMessage.toAltUidsJson(1, "20001,"));
        Data request = new Data(101, msg);
        // The trace id is set on the request, so it must travel in the header and come back as
        // 4242.
        request.setTraceid(4242L);

        EmbeddedChannel out = new EmbeddedChannel(new MessageEncoder());
        out.writeOutbound(PacketFactory.getProtocolPack(request));
        ByteBuf frame = out.readOutbound();
        EmbeddedChannel in = new EmbeddedChannel(new MessageDecoder());
        // readBytes copies the first 80 bytes into a new buffer and advances the frame's reader
        // index. The later write therefore carries only the rest. A decoder that emitted a message
        // from the partial input fails the null check.
        in.writeInbound(frame.readBytes(80));
        assertNull(in.readInbound());
        in.writeInbound(frame);
        Protocol back = in.readInbound();

        assertEquals(0x0201, back.command);
        assertEquals(10001L, back.uid);
        assertEquals(100000008, back.app);
        assertEquals(4242L, back.traceId);
        // The body parses as an ImMsg. UnpackFactory turns it into Data whose payload is JSON for
        // an XMessage.
        XMessage got = JSON.parseObject(UnpackFactory.getMessage(back, ProtoIM.ImMsg.parseFrom(back.body)).getData(), XMessage.class);
        assertEquals("m-1", got.getMsgId());
        assertEquals(1, got.getMsgType());
        assertEquals(10001L, got.getSenderId());
        assertEquals("10001_20001", got.getGroupId());
        assertEquals(1, got.getGroupType());
        assertEquals("你好", got.getMsgBody());
        // The alt-uid JSON built from the group type and the trailing-comma id list is compared as
        // one string.
        assertEquals(msg.getAltUidStr(), got.getAltUidStr());
    }
}
