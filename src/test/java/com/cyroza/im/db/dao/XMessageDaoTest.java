package com.cyroza.im.db.dao;

import com.cyroza.im.manager.IMManager;
import com.cyroza.im.model.XMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XMessageDaoTest {

    /** A chat message is kept in the user's database (opened by the SDK's login parameters) and read back. */
    @Test
    public void messageIsSavedAndReadBack() {
        // The DAO calls below work on the database that doParam opens, so it has to return true
        // first.
        assertTrue(IMManager.getManager().doParam(20001L, 100000008, "https://im.example/", "token", Long.MAX_VALUE));
        XMessage msg = new XMessage();
        msg.setMsgId("m-1");
        msg.setMsgType(1);
        msg.setSenderId(10001L);
        msg.setGroupId("10001_20001");
        msg.setGroupType(1);
        msg.setMsgBody("你好");
        msg.setMsgSeqId(7);
        // Status -4 counts as unread, which makes the unread count below 1.
        msg.setStatus(-4);
        // saveOrUpdate returns 1 for a new msgId and 2 when a row with that msgId already exists.
        assertEquals(1, XMessageDao.saveOrUpdate(msg));

        XMessage back = XMessageDao.getMessageByMsgId("m-1");
        assertEquals("你好", back.getMsgBody());
        assertEquals("10001_20001", back.getGroupId());
        assertEquals(10001L, back.getSenderId());
        assertEquals(7, back.getMsgSeqId());
        assertEquals(1, XMessageDao.getAllUnReadMsgCount());

        // the same message again is an update, not a second row
        msg.setStatus(-3);
        // With status -3 the message no longer counts as unread, so the count falls to 0.
        assertEquals(2, XMessageDao.saveOrUpdate(msg));
        assertEquals(0, XMessageDao.getAllUnReadMsgCount());
    }
}
