package com.cyroza.module.im;

import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.ecp.Host;
import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.utils.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Gateway;
import server.StandIn;
import server.im.FrameClient;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IMWorkManagerTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // The instance is kept because the gateway inside it issues the IM tokens for both users.
        standIn = StandIn.start();
    }

    /**
     * The supplier's app logs in to the IM server with the token from its login record and finds there what
     * the agent (another client) wrote while it was away; its own text comes back with the server's sequence
     * id and is stored as sent; the agent gets it, and the agent's answer is stored as unread.
     */
    @Test
    public void chatWithTheAgent() throws Exception {
        Host.bindIMService(RuntimeEnvironment.getApplication());
        // what LoginActivity keeps after the gateway's APP_LOGIN
        UserInfo me = new UserInfo();
        me.setImId("10001");
        me.setUserId("10001");
        me.setUserName("华北家电供应商");
        // The token comes from the gateway for IM user 10001, the same way the agent's does.
        me.setToken(Gateway.imToken(standIn.gateway.imUser("10001")));
        // Validity is in milliseconds since the epoch: 86_400_000 ms puts it 24 hours from now.
        me.setValidity(String.valueOf(System.currentTimeMillis() + 86_400_000L));
        PreferenceUtil.getInstance().setString("ticket.im.info", GsonUtil.objectToJson(me));

        IMWorkManager im = IMWorkManager.getInstance();
        // Try-with-resources closes the agent's connection even when an assert fails.
        try (FrameClient agent = new FrameClient(20001, Gateway.imToken(standIn.gateway.imUser("20001")),
                IMEnvironment.getInstance().getImAppID())) {
            // This is sent before im.login, so the message waits on the server and reaches the app
            // only once it logs in. It is stored with -4 (unread).
            ProtoIM.ImMsg early = agent.sendText(10001, "您好，我是客服小王");
            im.login(true);
            Host.until(() -> XMessageDao.getMessageByMsgId(early.getMsgId()) != null);
            assertEquals(-4, XMessageDao.getMessageByMsgId(early.getMsgId()).getStatus());
            // Sending waits for the connection, since the echo with the sequence id only comes
            // over it.
            Host.until(im::isConnected);

            XMessage hello = XMessage.createSendMessage(1);
            hello.setGroupType(1);
            hello.setGroupId(im.getSingleGroupId(20001));
            hello.setGroupName("客服小王");
            hello.setMsgBody("你好，PO20261101什么时候发货？");
            im.sendMessage(hello);
            // sending (-1) until the server's echo
            Host.until(() -> XMessageDao.getMessageByMsgId(hello.getMsgId()).getStatus() != -1);
            XMessage sent = XMessageDao.getMessageByMsgId(hello.getMsgId());
            assertEquals(0, sent.getStatus());
            // Sequence ids increase within the conversation: the early message took 1, this one
            // gets 2, and the agent's answer gets 3.
            assertEquals(2, sent.getMsgSeqId());

            ProtoIM.ImMsg got = agent.nextMessage();
            assertEquals(hello.getMsgBody(), got.getMsgBody());
            assertEquals(10001, got.getFromUid());

            ProtoIM.ImMsg answer = agent.sendText(10001, "明天发货");
            Host.until(() -> XMessageDao.getMessageByMsgId(answer.getMsgId()) != null);
            XMessage stored = XMessageDao.getMessageByMsgId(answer.getMsgId());
            assertEquals("明天发货", stored.getMsgBody());
            assertEquals("10001_20001", stored.getGroupId());
            assertEquals(3, stored.getMsgSeqId());
            assertEquals(-4, stored.getStatus());
        }
    }
}
