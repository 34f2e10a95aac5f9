/*
 * Sends chat messages, loads message history and keeps read positions in step with the server, all
 * through one lazily created instance. Outgoing text is saved through XMessageDao and
 * XConversationDao, and listeners are told through Muc. A Data packet of type 101 is then handed
 * to Sender on a background thread. Voice, image, video and location messages are filled and saved
 * first, then passed to AttachUploadUtils. History loading merges database rows into the shared
 * Muc.getInstance().messages list and asks the server for more when the sequence ids suggest rows
 * are missing. Read positions are stored as pending XReadSeq records that are deleted once the
 * server confirms, and messages with status -1 are resent one at a time through DelaySend, each
 * confirmed resend starting the next.
 */
package com.cyroza.im.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.data.Data;
import com.cyroza.im.db.dao.XConversationDao;
import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.db.dao.XReadSeqDao;
import com.cyroza.im.filetransmit.FileTransmitManagerInstance;
import com.cyroza.im.manager.attach.ImageCache;
import com.cyroza.im.manager.attach.resend.DelaySend;
import com.cyroza.im.manager.base.ILoadMessageCallBack;
import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.base.Muc;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XJsonNotice;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.XReadSeq;
import com.cyroza.im.utils.AttachUploadUtils;
import com.cyroza.im.utils.DataBeanUtils;
import com.cyroza.im.utils.HttpListener;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.NetUtils;
import com.cyroza.im.utils.PreferenceCache;
import com.cyroza.im.utils.SenderUtil;
import com.cyroza.im.utils.Utils;
import com.cyroza.im.utilsim.FillImageMsgUtils;
import com.cyroza.im.utilsim.IMFileOperateUtils;
import com.cyroza.im.utilslib.guva.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @class describe 本类主要处理消息的发送，加载更多历史纪录
 */
public class CommonSender {

    private static final String TAG = "CommonSender";
    /**
     * Single shared instance, created on the first call to getCommonSender; the constructor is
     * private, so that method is the only way to obtain it.
     */
    private static CommonSender commonSender;

    private CommonSender() {

    }

    /**
     * Creates the instance on first use and checks for null again while holding the lock on
     * Sender.class, so two callers that both pass the first check do not each build one.
     */
    public static CommonSender getCommonSender() {
        if (commonSender == null) {
            synchronized (Sender.class) {
                if (commonSender == null) {
                    commonSender = new CommonSender();
                }
            }
        }
        return commonSender;
    }

    /**
     * 发送IM消息
     */
    protected int send(final Data data, final XMessage xmsg) {
        // Hands the real send to Sender on the cached background executor and returns -1 at once.
        // The return value never reflects whether the message went out, and sendTextMessage and
        // reSendMessage pass this -1 on to their callers.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Sender.getSender().sendIMMessage(data, xmsg);
            }
        });
        return -1;
    }

    /**
     * 发送消息
     *
     * @param message
     */
    public void sendMessage(XMessage message) {
        // Serialises pushData into pushDataStr before dispatch, so every branch, including the
        // ones that continue on a background thread, already carries the string form.
        if (message.getPushData() != null) {
            message.setPushDataStr(JSON.toJSONString(message.getPushData()));
        }
        // Chooses the path by msgType: 2 goes to voice, 3 to image, 4 to video and 5 to location.
        // Every other value, including 1, is sent as plain text without an attachment upload.
        switch (message.getMsgType()) {
            case 2:
                sendVoiceInSubThread(message);
                break;
            case 3:
                sendImageInSubThread(message, null);
                break;
            case 4:
                sendVideoInSubThread(message, null);
                break;
            case 5:
                sendLocationInSubThread(message);
                break;
            default:
                sendTextMessage(message);
        }
    }

    /**
     * 发送IM文本消息
     */
    public int sendTextMessage(XMessage xmsg) {
        // Builds a type 101 packet with a fresh trace id that wraps the message. The status is set
        // to -1 before the save, so the stored row and the listeners both see that value.
        Data data = new Data();
        data.setType(101);
        data.setTraceid(Utils.getPBTraceId());
        xmsg.setStatus(-1);
        data.setData(xmsg);
        // Listeners are told before the database write, so they receive the message even when the
        // save below fails and nothing is sent.
        Muc.getInstance().fireMessageChangeListener(xmsg);
        // The save result decides the outcome. Only a positive value updates the conversation list
        // and queues the send; zero or a negative value returns -1 without sending.
        long saveRet = XMessageDao.saveOrUpdate(xmsg);
        Logger.d("dbdbdb insert to db:" + saveRet + " body:" + xmsg.getMsgBody() + " traceid:" + data.getTraceid() + " msgid:" + xmsg.getMsgId());
        if (saveRet > 0) {
            //更新会话列表
            XConversationDao.saveOrUpdate(xmsg);
            return send(data, xmsg);
        } else {
            return -1;
        }

    }


    /**
     * 发送语音
     */
    public void sendVoiceInSubThread(final XMessage message) {
        // Runs sendVoice on the cached executor, so the caller does not wait on database writes or
        // on the start of the upload.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                sendVoice(message);
            }
        });
    }

    private void sendVoice(XMessage message) {
        // The attachment id comes from the local file name. For a path such as /x/y/1234.amr,
        // lastIndexOf("/") picks 1234.amr and removing .amr leaves 1234; a path without a slash
        // keeps its whole name.
        String imagePath = message.getOriginalPath();
        String afterAttachId = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        afterAttachId = afterAttachId.replace(".amr", "");
        message.setAttachType(2);
        message.setAttachId(afterAttachId);
        message.setAttachName("");
        message.setAttachSize(0);
        // At this stage attachUrl holds the local path, with attachType 2, an empty name and size
        // 0, before the message is saved and handed to the uploader.
        message.setAttachUrl(imagePath);// 本地地址
        message.setAttachPlayTime(message.getAttachPlayTime());
        Muc.getInstance().fireMessageChangeListener(message);
        XMessageDao.saveOrUpdate(message);
        XConversationDao.saveOrUpdate(message);
        // Any exception from starting the upload is printed and swallowed, so the message stays
        // saved in the state set above.
        try {
            readyToUpLoadAttachFile(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频发送前的准备工作
     *
     * @param message
     */
    public void sendVideoInSubThread(final XMessage message, final HttpListener lp) {
        // Runs sendVideo on the background executor; lp may be null and is registered as the
        // progress listener for the original video path.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                sendVideo(message, lp);
            }
        });
    }

    private void sendVideo(XMessage message, HttpListener lp) {
        // The attachment id already on the message is kept as it is; only the type, name, size,
        // upload time and local url are set here.
        String afterAttachId = message.getAttachId();
        String originalvideo = message.getOriginalvideo();
        message.getOriginalPath();
        // The progress listener is keyed by the originalvideo path, the same string stored as
        // attachUrl below.
        ImageCache.getInstance().addImageProgressListener(originalvideo, lp);
        message.setAttachType(4);
        message.setAttachId(afterAttachId);
        message.setAttachName("");
        File file = new File(originalvideo);
        // The cast applies to file.length() before the division, so the size is stored in whole
        // kilobytes rounded down: 5,242,880 bytes gives 5120. A file that does not exist has
        // length 0 and gives 0.
        message.setAttachSize((int) file.length() / 1024);
        message.setAttachUploadTime(System.currentTimeMillis());
        message.setAttachPlayTime(message.getAttachPlayTime());
        message.setAttachUrl(originalvideo);// 本地地址
        Muc.getInstance().fireMessageChangeListener(message);
        XMessageDao.saveOrUpdate(message);
        XConversationDao.saveOrUpdate(message);
        try {
            readyToUpLoadAttachFile(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送位置消息前的准备工作
     *
     * @param message
     */
    public void sendLocationInSubThread(final XMessage message) {
        // Location messages take the same path as images: sendImage compresses the file and fills
        // the message from it, with no progress listener.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                sendImage(message, null);
            }
        });
    }

    /**
     * 在子线程中发送图片
     *
     * @param message
     */
    public void sendImageInSubThread(final XMessage message, final HttpListener lp) {
        // Queues sendImage on the cached executor; lp becomes the upload progress listener once
        // the image has been filled.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                sendImage(message, lp);
            }
        });

    }

    /**
     * 发送图片
     *
     * @param message
     */
    private synchronized void sendImage(XMessage message, HttpListener lp) {
        // The method is synchronized on the singleton, so image and location sends from several
        // background tasks fill, save and start their uploads one message at a time. When
        // compressImageAndFillMsg fails, it has already marked the message failed, and nothing is
        // saved or uploaded here.
        if (!compressImageAndFillMsg(message)) {
            return;
        }
        // The listener key is attachUrl, which compressImageAndFillMsg has just filled in.
        ImageCache.getInstance().addImageProgressListener(message.getAttachUrl(), lp);
        XMessageDao.saveOrUpdate(message);
        XConversationDao.saveOrUpdate(message);
        Muc.getInstance().fireMessageChangeListener(message);
        readyToUpLoadAttachFile(message);
    }


    /**
     * 获取群信息
     */
    public void getListGroupInfoFromServer(String groupId, final IMCallBack callBack) {
        // Requests group information with a type 111 packet carrying the current IM uid and the
        // group id. conversationGroupQuit expects the reply in callBack to be an XConversation.
        Data data = new Data();
        data.setType(111);
        data.setTraceid(Utils.getPBTraceId());
        Map map = new HashMap();
        map.put("uid", PreferenceCache.getIMUid());
        map.put("groupid", groupId);
        data.setData(map);
        Sender.getSender().sendRequest(data, callBack);
    }

    /**
     * 删除该会话
     *
     * @param grpId
     */
    public void delListGroupById(String grpId) {
        // 设置已删除
        XConversation con = Muc.getInstance().mapGroupList.get(grpId);
        // Expects grpId to be in mapGroupList, because con is dereferenced directly. The
        // conversation is marked deleted in memory and its count in mapConverListNums is set to 0.
        con.setIsDel(1);
        Muc.getInstance().mapGroupList.put(grpId, con);
        Muc.getInstance().mapConverListNums.put(grpId, 0);

        // 同时更新交互消息消息状态为已读
        XMessageDao.markAllRecvMessageAsRead(grpId);
        // Received messages are marked read in the database first. The newest read sequence is
        // then reported to the server, and last of all the conversation row is soft-deleted at its
        // current maxSeq.
        sendLastMessageSeq(grpId);

        // 同时更新数据库删除会话
        XConversationDao.softDeleteConversation(grpId, con.getMaxSeq());
    }


    /**
     * 删除群消息
     *
     * @param groupId
     */
    public void clearGroupMessageById(String groupId, boolean promptSender) {

        // 发送已经阅读的消息号
        sendLastMessageSeq(groupId);

        // The read sequence has already been sent using the message rows still in XMessageDao;
        // those rows are deleted only at the end of this block.
        XConversation con = Muc.getInstance().mapGroupList.get(groupId);
        if (null != con) {
            // Setting initSeq and readSeq to maxSeq clears the history range: with a maxSeq of
            // 120, all three values become 120.
            con.setInitSeq(con.getMaxSeq());
            con.setReadSeq(con.getMaxSeq());
            con.setLastMessage("");
            con.setLastMessageID("");
            con.setMsgDraft("");
            // The draft time takes the conversation's sendTime, status becomes 0 and msgType 1,
            // and the last message text, id, draft and extras are emptied.
            con.setDraftTime(con.getSendTime());
            con.setStatus(0);
            con.setMsgType(1);
            con.setExtra("");
            con.setNoticeExtra("");
            con.setAltYou(0);
            XConversationDao.saveOrUpdate(con);
            // Only when promptSender is true are the group's media directory removed and each type
            // 6 message's download paused and deleted. That list is read before
            // deleteMessageByGroupId removes the rows.
            if (promptSender) {
                ImBusiness.getInstence().deleteMediaDirectoryByGrpId(groupId);
                List<XMessage> files = ImBusiness.getInstence().getAllMessageListByType(groupId, 6);
                for (XMessage msg : files) {
                    SenderUtil.pauseAndDelDownLoadFile(msg);
                }
            }
            // 删除群消息数据库
            XMessageDao.deleteMessageByGroupId(groupId);
        }

    }

    /**
     * 删除文件
     *
     * @param file
     */
    private void deleteFile(File file) {
        // Deletes depth first: each child of a directory is removed before the directory itself,
        // because File.delete only removes an empty directory.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
        file.delete();
    }

    /**
     * 离线消息ack
     */
    public void sendNoticeMessageAck(String groupId, String mid, long seq, IMCallBack callBack) {
        // Acknowledges a notice with a type 113 packet; handleNoticeMsg passes -1 as receiveSeqId.
        Data data = new Data();
        data.setType(113);
        data.setTraceid(Utils.getPBTraceId());
        Map map = new HashMap();
        map.put("uid", PreferenceCache.getIMUid());
        map.put("groupid", groupId);
        map.put("messageid", mid);
        map.put("receiveSeqId", seq);
        data.setData(map);
        Sender.getSender().sendRequest(data, callBack);
    }

    /**
     * 发送已读回执
     *
     * @param message
     */
    public void sendReadReportMsg(XMessage message, IMCallBack callBack) {
        // Sends a type 114 read receipt for one message id, naming the original sender as fromuid
        // and the current IM uid as readuid.
        Data data = new Data();
        data.setType(114);
        data.setTraceid(Utils.getPBTraceId());
        Map map = new HashMap();
        map.put("fromuid", message.getSenderId());
        map.put("groupid", message.getGroupId());
        map.put("readuid", PreferenceCache.getIMUid());
        map.put("messageid", message.getMsgId());
        data.setData(map);
        Sender.getSender().sendRequest(data, callBack);
    }

    /**
     * 发送收到并阅读到那些消息的消息，取得未读人数
     *
     * @param groupId
     * @param mIds
     */
    public void sendListMsgUnReadNum(String groupId, List<String> mIds, IMCallBack callBack) {
        // Asks for unread counts with a type 116 packet. Each id becomes its own object, so ids a
        // and b give [{"messageid":"a"},{"messageid":"b"}].
        Data data = new Data();
        data.setType(116);
        data.setTraceid(Utils.getPBTraceId());
        Map map = new HashMap();
        map.put("uid", PreferenceCache.getIMUid());
        map.put("groupid", groupId);
        JSONArray jsonArray = new JSONArray();
        for (String s : mIds) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messageid", s);
            jsonArray.add(jsonObject);
        }
        // An empty mIds leaves params out of the map entirely instead of sending an empty array.
        if (!jsonArray.isEmpty()) {
            map.put("params", jsonArray);
        }
        data.setData(map);
        Sender.getSender().sendRequest(data, callBack);
    }

    /**
     * 获取最新的一页消息数据
     */
    public void getNewMessageList(final String grpId, final ILoadMessageCallBack callBack) {
        //有可能会话列表还没更新过来
        final XConversation con = Muc.getInstance().mapGroupList.get(grpId);
        // Returns without calling callBack when the conversation is not yet in mapGroupList, so
        // the caller receives nothing in that case.
        if (con == null) {
            Logger.d("getNewMessageList conversation is null");
            return;
        }
        long maxSeq = con.getMaxSeq();
        // messageLocal is the shared Muc list itself, not a copy; rows added below change it for
        // every other user of Muc.getInstance().messages.
        List<XMessage> messageLocal = Muc.getInstance().messages;

        // Entries whose sequence id is 0 are left out of the gap check.
        List<XMessage> messageNormal = new ArrayList<>();
        for (int i = 0; i < messageLocal.size(); i++) {
            if (messageLocal.get(i).getMsgSeqId() != 0) {
                messageNormal.add(messageLocal.get(i));
            }
        }
        // 判断是否有新消息
        long timeBegin = 0;
        long beginSeq = maxSeq;
        // Scans neighbouring sequence ids for a jump larger than 1. Each gap moves the starting
        // point to the message just before it, so the last gap in the list wins.
        if (messageNormal.size() > 1) {
            for (int i = 1; i < messageNormal.size(); i++) {
                if (messageNormal.get(i).getMsgSeqId() - messageNormal.get(i - 1).getMsgSeqId() > 1) {
                    timeBegin = messageNormal.get(i - 1).getSendTime();
                    beginSeq = messageNormal.get(i - 1).getMsgSeqId();
                }
            }
        }

        // If the newest kept message is below the conversation's maxSeq, loading starts from that
        // message instead and overrides any gap. Example: ids 5, 6, 9, 10 with maxSeq 12 first
        // pick 6 for the gap from 6 to 9, then 10 because 12 minus 10 is above 0, so beginSeq ends
        // as 10.
        if (messageNormal.size() > 0 && maxSeq - messageNormal.get(messageNormal.size() - 1).getMsgSeqId() > 0) {
            timeBegin = messageNormal.get(messageNormal.size() - 1).getSendTime();
            beginSeq = messageNormal.get(messageNormal.size() - 1).getMsgSeqId();
        }

        // timeBegin stays 0 when no message is kept, or when there is no gap and the newest
        // message already equals maxSeq. The method then returns without calling callBack.
        if (timeBegin == 0) {
            return;
        }

        //获取本地数据库中timebegin时间到这一次最后一条消息时间
        List<XMessage> messageList = XMessageDao.getListByBeginTimeAndEndTime(grpId, -1, timeBegin);
        // Rows from timeBegin onward are appended unless they are deleted or hidden. Duplicates
        // are then removed and the list is sorted by time before the first callback.
        for (XMessage xMessage : messageList) {
            if (!xMessage.isDelete() && !SenderUtil.isMessageHidden(xMessage)) {
                messageLocal.add(xMessage);
            }
        }
        // 排序
        DataBeanUtils.removeRepeatMessage(messageLocal);
        DataBeanUtils.sortMessageListByTime(messageLocal);

        //第一次显示
        callBack.onSuccess(messageLocal, true);

        // size counts database rows that have a positive sequence id and a status other than -2 or
        // -1. Deleted and hidden rows that meet this test are counted as well, even though they
        // were not shown.
        int size = 0;
        for (XMessage xMessage : messageList) {
            if (xMessage.getMsgSeqId() > 0 && xMessage.getStatus() != -2 && xMessage.getStatus() != -1) {
                size++;
            }
        }

        // 如果获取的消息多，再跟服务器确认
        long count = maxSeq - beginSeq;
        // count is the number of ids expected above beginSeq, 2 in the example above. When fewer
        // qualifying rows were found, the server is asked for count messages starting at maxSeq,
        // and the ids of deleted rows are passed so they are not added back.
        if (count > size) {
            List<String> delMessage = new ArrayList<>();
            for (XMessage xMessage : messageList) {
                if (xMessage.isDelete()) {
                    delMessage.add(xMessage.getMsgId());
                }
            }
            getMessagesFromServer(grpId, maxSeq, (int) count, delMessage, callBack);
        }
    }

    /**
     * 获取某一会话时间段的消息
     *
     * @param groupId
     * @param endseqid
     * @param callBack
     */
    public void getMessageListByTimeZone(String groupId, long beginseqid, long endseqid, final ILoadMessageCallBack callBack) {
        // Loads the stored rows between the two ids and passes them to handleLocalMessage, which
        // merges them and may fetch more from the server.
        List<XMessage> messageLocal = XMessageDao.getListByBeginTimeAndEndTime(groupId,
                beginseqid, endseqid);
        handleLocalMessage(groupId, messageLocal, callBack);
    }

    /**
     * 获取某一会话时间段的消息
     *
     * @param groupId
     * @param endTime
     * @param callBack
     */
    public void getMessageListBySize(String groupId, long endTime, int limit, final ILoadMessageCallBack callBack) {
        // Same flow as getMessageListByTimeZone, except that the DAO is asked for at most limit
        // rows up to endTime.
        List<XMessage> messageLocal = XMessageDao.getListByTimeAndSize(groupId,
                endTime, limit);
        handleLocalMessage(groupId, messageLocal, callBack);
    }

    /**
     * 获取某一会话时间段的消息
     *
     * @param groupId
     * @param endTime
     * @param callBack
     */
    public void getMessageListBySize2(String groupId, long endTime, int limit, final ILoadMessageCallBack callBack) {
        // Uses the second DAO query and handleLocalMessage2, which also counts hidden and deleted
        // rows before deciding whether to contact the server.
        List<XMessage> messageLocal = XMessageDao.getListByTimeAndSize2(groupId,
                endTime, limit);
        handleLocalMessage2(groupId, messageLocal, callBack);
    }

    /**
     * 获取最近一类型消息
     *
     * @param type      消息类型
     * @param beginseq
     * @param endseq
     * @return
     */
    public List<XMessage> getMessageTypeByTime(int type, long beginseq, long endseq) {
        // Returns the DAO result as is, with no filtering, deduplication or sorting.
        List<XMessage> messages = XMessageDao.getMessageTypeByTime(type,
                beginseq, endseq);
        return messages;
    }


    /**
     * 获取某一会话两seqid之间的消息
     */
    public void getMessageListBySeqId(String groupId, long beginSeqId, long endSeqId, final ILoadMessageCallBack callBack) {
        // Rows that are not deleted and have whetherHide equal to 0 are appended to the shared Muc
        // list, which is then deduplicated and sorted before the first callback.
        List<XMessage> messageLocal = XMessageDao.getListByBeginSeqAndEndSeq(
                groupId, beginSeqId, endSeqId);
        List<XMessage> localMessages = Muc.getInstance().messages;
        for (XMessage message : messageLocal) {
            if (!message.isDelete() && message.getWhetherHide() == 0) {
                localMessages.add(message);
            }
        }
        DataBeanUtils.removeRepeatMessage(localMessages);
        DataBeanUtils.sortMessageListByTime(localMessages);
        //第一次更新UI
        callBack.onSuccess(localMessages, true);
        // beginSeqId is the higher id here. For 100 and 80 the range is 20; if fewer than 20 rows
        // came back, deleted ones included, 20 messages are requested from the server starting at
        // 100.
        if ((beginSeqId - endSeqId) > messageLocal.size()) {
            List<String> delMessage = new ArrayList<>();
            for (XMessage xMessage : messageLocal) {
                if (xMessage.isDelete()) {
                    delMessage.add(xMessage.getMsgId());
                }
            }
            getMessagesFromServer(groupId, beginSeqId, (int) (beginSeqId - endSeqId), delMessage, callBack);
        }
    }

    /**
     * 处理本地消息 // 如果缓存已经拿不到啦 获取更老的一页消息数据
     */
    private void handleLocalMessage(String groupId, List<XMessage> messageLocal, final ILoadMessageCallBack callBack) {
        // Returns without calling callBack when the conversation is unknown; otherwise its maxSeq
        // is the starting upper bound.
        XConversation con = Muc.getInstance().mapGroupList.get(groupId);
        if (con == null) {
            Logger.d("handleLocalMessage conversation is null");
            return;
        }
        long maxSeq = con.getMaxSeq();
        List<XMessage> messages = Muc.getInstance().messages;

        // The first entry in the shared list with a positive sequence id and a status other than
        // -2 or -1 lowers the bound to one below it. If that entry has seq 50, the server range
        // ends at 49.
        for (int i = 0; i < messages.size(); i++) {
            XMessage message = messages.get(i);
            if (message.getMsgSeqId() > 0 && message.getStatus() != -2 && message.getStatus() != -1) {
                maxSeq = message.getMsgSeqId() - 1;
                break;
            }
        }

        // 获取最老的数据
        if (messageLocal != null && messageLocal.size() > 0) {
            // Walking messageLocal from its end and inserting each kept row at index 0 puts the
            // rows in front of the existing list in their original order. Deleted and hidden rows
            // are skipped.
            for (int i = messageLocal.size() - 1; i >= 0; i--) {
                if (!messageLocal.get(i).isDelete() && !SenderUtil.isMessageHidden(messageLocal.get(i))) {
                    messages.add(0, messageLocal.get(i));
                }
            }
            //消息从大到小显示
            callBack.onSuccess(messages, true);

            // 如果获取的消息多，再跟服务器确认，防止返回seqid有断带的情况
            List<XMessage> messageNormal = new ArrayList<>();
            for (int i = 0; i < messageLocal.size(); i++) {
                XMessage message = messageLocal.get(i);
                if (message.getMsgSeqId() > 0 && message.getStatus() != -2 && message.getStatus() != -1) {
                    messageNormal.add(message);
                }
            }
            if (messageNormal.size() > 0) {
                // The first qualifying row's sequence id is taken as minSeq. With a bound of 49
                // and a minSeq of 30, count is 49 minus 30 plus 1, which is 20, and 20 messages
                // from 49 are requested only when fewer than 20 qualifying rows exist locally.
                long minSeq = messageNormal.get(0).getMsgSeqId();
                List<String> delMessage = new ArrayList<>();
                for (XMessage xMessage : messageLocal) {
                    if (xMessage.isDelete()) {
                        delMessage.add(xMessage.getMsgId());
                    }
                }
                long count = maxSeq - minSeq + 1;
                if (count > messageNormal.size()) {
                    getMessagesFromServer(groupId, maxSeq, (int) count, delMessage, callBack);
                }
            }
        } else {
            // With no rows from the database, the shared list is returned unchanged and the flag
            // is false.
            callBack.onSuccess(messages, false);
        }
    }

    /**
     * 处理本地消息 // 如果缓存已经拿不到啦 获取更老的一页消息数据
     */
    private void handleLocalMessage2(String groupId, List<XMessage> messageLocal, final ILoadMessageCallBack callBack) {
        // Reads the conversation straight from mapGroupList, so groupId must already be present
        // there.
        long maxSeq = Muc.getInstance().mapGroupList.get(groupId).getMaxSeq();
        List<XMessage> messages = Muc.getInstance().messages;

        for (int i = 0; i < messages.size(); i++) {
            XMessage message = messages.get(i);
            if (message.getMsgSeqId() > 0 && message.getStatus() != -2 && message.getStatus() != -1) {
                maxSeq = message.getMsgSeqId() - 1;
                break;
            }
        }

        // 获取最老的数据
        if (messageLocal != null && messageLocal.size() > 0) {
            for (int i = messageLocal.size() - 1; i >= 0; i--) {
                if (!messageLocal.get(i).isDelete() && !SenderUtil.isMessageHidden(messageLocal.get(i))) {
                    messages.add(0, messageLocal.get(i));
                }
            }
            //消息从大到小显示
            callBack.onSuccess(messages, true);

            // 如果获取的消息多，再跟服务器确认，防止返回seqid有断带的情况

            List<XMessage> messageNormal = new ArrayList<>();
            for (int i = 0; i < messageLocal.size(); i++) {
                XMessage message = messageLocal.get(i);
                if (message.getMsgSeqId() > 0 && message.getStatus() != -2 && message.getStatus() != -1) {
                    messageNormal.add(message);
                    Logger.d("localMessage...." + "msgid:" + message.getMsgId() + " body:" + message.getMsgBody() + " type:" + message.getMsgType() + " seqid:" + message.getMsgSeqId());
                }
            }
            if (messageNormal.size() > 0) {
                long minSeq = messageNormal.get(0).getMsgSeqId();
                Logger.d("localMessage...." + "beginseqid:" + maxSeq + " minseqid:" + minSeq + " messageLocal size:" +
                        messageLocal.size() + " messageNormal size:" + messageNormal.size());

                // Hidden and deleted rows in the same range are added to messageNormal so they
                // count toward the expected total. Without them, a range full of hidden rows would
                // look incomplete and would trigger a server fetch.
                List<XMessage> hideMsgs = XMessageDao.getHiddenAndDelMsgByGrp(groupId, maxSeq, minSeq);
                if (!hideMsgs.isEmpty()) {
                    Logger.d("localMessage...." + "hidden&del size:" + hideMsgs.size());
                    messageNormal.addAll(hideMsgs);
                }

                long count = maxSeq - minSeq + 1;
                if (count > messageNormal.size()) {
                    List<String> delMessage = new ArrayList<>();
                    // Only the deleted rows from that hidden set supply ids to exclude from the
                    // server result; deleted rows in messageLocal are not added here.
                    for (XMessage xMessage : hideMsgs) {
                        if (xMessage.isDelete()) {
                            delMessage.add(xMessage.getMsgId());
                        }
                    }
                    getMessagesFromServer(groupId, maxSeq, (int) count, delMessage, callBack);
                }
            }
        } else {
            callBack.onSuccess(messages, false);
        }
    }

    /**
     * 从离线服务器获取消息
     */
    private void getMessagesFromServer(final String grpId, final long beginseqid, int loadsize, final List<String> delMessage, final ILoadMessageCallBack callBack) {
        Logger.d("getListMessageForPage localMessage...." + "  beginSeqId:" + beginseqid + " loadSize:" + loadsize);
        ImBusiness.getInstence().getListMessageForPage(grpId, beginseqid, loadsize, new IMCallBack() {
            @Override
            public void Complete(int resultCode, Object object) {
                // Server results are merged into the shared Muc list. A result is skipped when a
                // local message with the same id already has type 209, when its id is in
                // delMessage, or when its whetherHide is not 0.
                List<XMessage> list = (List<XMessage>) object;
                List<XMessage> localMessages = Muc.getInstance().messages;
                int existflag;
                for (XMessage xMessage : list) {
                    existflag = 0;
                    for (int i = 0; i < localMessages.size(); i++) {
                        XMessage localMsg = localMessages.get(i);
                        //判断是否已经有Notic消息且已经转化
                        if (!TextUtils.equals(localMsg.getMsgId(), xMessage.getMsgId())) {
                            continue;
                        }

                        if (209 == localMsg.getMsgType()) {
                            existflag = 1;
                            Logger.e("revoke msg not be updated");
                            break;
                        }
                    }
                    if (existflag == 0 && !delMessage.contains(xMessage.getMsgId()) && xMessage.getWhetherHide() == 0) {
                        localMessages.add(xMessage);
                    }
                }
                // 排序
                DataBeanUtils.removeRepeatMessage(localMessages);
                DataBeanUtils.sortMessageListByTime(localMessages);
                // 回调UI
                callBack.onSuccess(localMessages, true);
            }

            @Override
            public void Error(int resultCode, Object object) {
                // A failed request reaches the caller through onFail with the server's result
                // code. Rows already merged into the shared list and delivered through onSuccess
                // stay there.
                callBack.onFail(resultCode, "网络获取消息失败！！");
                Logger.e("getListMessageForPage commond failed...");
            }
        });
    }

    /**
     * 群分享的时候使用
     */
    public void sendSeqWhenShared(final String groupid, final int groupType) {
        // Reports one past the conversation's readSeq, or 1 for a group that is not in
        // mapGroupList, so a readSeq of 41 sends 42. The outcome only goes to the log.
        final List<XMessage> lists = new ArrayList<>();
        long sequence;
        Map<String, XConversation> mapGroupList = Muc.getInstance().mapGroupList;
        if (mapGroupList.containsKey(groupid)) {
            XConversation xConver = mapGroupList.get(groupid);
            sequence = xConver.getReadSeq() + 1;
        } else {
            sequence = 1;
        }

        // A new XMessage carries the sequence and group id that sendReadSeqMessage puts into the
        // request.
        XMessage xMessage = new XMessage();
        xMessage.setMsgSeqId(sequence);
        xMessage.setGroupId(groupid);
        xMessage.setGroupType(groupType);
        lists.add(xMessage);
        if (!lists.isEmpty()) {
            sendReadSeqMessage(lists, new IMCallBack() {
                @Override
                public void Complete(int resultCode, Object object) {
                    Logger.e(groupid + " sendSeqWhenShared ok");
                }

                @Override
                public void Error(int resultCode, Object object) {
                    Logger.e("CommonSender sendSeqWhenShared error");
                }
            });
        }
    }

    /**
     * 进入聊天界面时发送最新已读消息到服务端
     */
    public void sendLastMessageSeq(final String groupid) {
        // Does nothing when the conversation is missing from mapGroupList.
        XConversation conversation = Muc.getInstance().mapGroupList.get(groupid);
        if (conversation != null) {
            XMessage lastNormalMessage = XMessageDao.getLastNormalMessage(groupid);
            // When no normal message is stored, a new XMessage is built at the conversation's
            // maxSeq so that a read position can still be reported.
            if (lastNormalMessage == null) {
                lastNormalMessage = new XMessage();
                lastNormalMessage.setMsgSeqId(conversation.getMaxSeq());
                lastNormalMessage.setGroupId(groupid);
                lastNormalMessage.setGroupType(conversation.getGroupType());
            }
            long sequence = lastNormalMessage.getMsgSeqId();
            // Skips the send only when the sequence is below the known readSeq; an equal value is
            // sent again. The in-memory readSeq is raised before the request goes out.
            if (sequence < conversation.getReadSeq()) {
                return;
            }
            conversation.setReadSeq(sequence);
            updateConvReadSeqId(lastNormalMessage, new IMCallBack() {
                @Override
                public void Complete(int resultCode, Object object) {
                    // On success, the pending XReadSeq record saved by updateConvReadSeqId is
                    // deleted; on error it stays in place for sendLastMessageSeqWhenConnect to
                    // resend.
                    XReadSeqDao.deleteSeq(groupid, 0);
                    Logger.e("CommonSendersendReadSeqMessage ok");
                }

                @Override
                public void Error(int resultCode, Object object) {
                    Logger.e("CommonSender sendReadSeqMessage error");
                }
            });
        }
    }

    /**
     * 列表进入聊天界面时发送最新已读消息到服务端
     */
    public void sendLastMessageSeqOnBackGround(final String groupid) {
        // Runs the same check and in-memory update as sendLastMessageSeq on the caller's thread,
        // but moves the database writes and the request to the background executor.
        XConversation conversation = Muc.getInstance().mapGroupList.get(groupid);
        if (conversation != null) {
            XMessage lastNormalMessage = XMessageDao.getLastNormalMessage(groupid);
            if (lastNormalMessage == null) {
                lastNormalMessage = new XMessage();
                lastNormalMessage.setMsgSeqId(conversation.getMaxSeq());
                lastNormalMessage.setGroupId(groupid);
                lastNormalMessage.setGroupType(conversation.getGroupType());
            }
            long sequence = lastNormalMessage.getMsgSeqId();
            if (sequence < conversation.getReadSeq()) {
                return;
            }
            conversation.setReadSeq(sequence);
            // A final copy is needed because the anonymous Runnable can only capture effectively
            // final variables, and lastNormalMessage may have been reassigned above.
            final XMessage finalLastMsg = lastNormalMessage;
            XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    updateConvReadSeqId(finalLastMsg, new IMCallBack() {
                        @Override
                        public void Complete(int resultCode, Object object) {
                            XReadSeqDao.deleteSeq(groupid, 0);
                            Logger.e("CommonSendersendReadSeqMessage ok");
                        }

                        @Override
                        public void Error(int resultCode, Object object) {
                            Logger.e("CommonSender sendReadSeqMessage error");
                        }
                    });
                }
            });

        }
    }

    private void updateConvReadSeqId(XMessage lastNormalMessage, IMCallBack iMCallBack) {
        // Writes the read sequence to the conversation row, saves a pending XReadSeq with 0 as the
        // second argument, and then sends the request. That record, matching the getSeqList(0)
        // used on reconnect, is what allows an unconfirmed read position to be sent again.
        XConversationDao.updateConversationReadSeqId(
                lastNormalMessage.getGroupId(),
                lastNormalMessage.getMsgSeqId());
        XReadSeq xReadSeq = new XReadSeq();
        xReadSeq.setGroupId(lastNormalMessage.getGroupId());
        xReadSeq.setGroupType(lastNormalMessage.getGroupType());
        xReadSeq.setReadSeq(lastNormalMessage.getMsgSeqId());
        XReadSeqDao.saveOrUpdateSeq(xReadSeq, 0);
        List<XMessage> list = new ArrayList<>();
        list.add(lastNormalMessage);
        sendReadSeqMessage(list, iMCallBack);
    }

    /**
     * 重连成功之后发送已读
     */
    public void sendLastMessageSeqWhenConnect() {
        // 发送未发送成功的已读
        List<XMessage> lists = new ArrayList<>();
        // Replays each pending read record stored under 0; a null list means there is nothing to
        // send.
        List<XReadSeq> readSeqList = XReadSeqDao.getSeqList(0);
        if (readSeqList == null) {
            return;
        }
        for (XReadSeq readSeq : readSeqList) {
            // The same list object is cleared and reused for each record. This works because
            // sendReadSeqMessage copies the entries into its JSON string before returning, so the
            // next clear does not change a request that has already been built.
            lists.clear();
            XMessage xMessage = new XMessage();
            xMessage.setMsgSeqId(readSeq.getReadSeq());
            xMessage.setGroupId(readSeq.getGroupId());
            lists.add(xMessage);
            sendReadSeqMessage(lists, new IMCallBack() {

                @Override
                public void Complete(int resultCode, Object object) {
                    // A success calls deleteSeq(0), the overload without a group id, rather than
                    // the per-group deleteSeq used in sendLastMessageSeq.
                    XReadSeqDao.deleteSeq(0);
                    Logger.e("CommonSender sendLastMessageSeqWhenConnect ok");
                }

                @Override
                public void Error(int resultCode, Object object) {
                    Logger.e("CommonSender sendLastMessageSeqWhenConnect error");
                }
            });
        }
    }

    /**
     * 被移除群和群解散
     *
     * @param grpId   会话Id
     * @param isQuit  isQuit 为1 退出群组或解散群组
     *                其他值 进入群组
     * @param isOwner 0：本人操作，同时删除本地会话消息
     */
    public void conversationGroupQuit(String grpId, int isQuit, int isOwner) {
        Logger.d("conversationGroupQuit: isQuit:" + (isQuit == 1) + "  isSelf:" + (isOwner == 0));
        // isQuit 1 marks the stored conversation as quit. When isOwner is also 0, it is also
        // marked deleted, its read and init sequences jump to maxSeq, the last message is cleared,
        // and its messages and group folder are removed.
        if (isQuit == 1) {
            //删除会话状态和群成员
            XConversation xc = XConversationDao.get(grpId);
            if (xc != null) {
                xc.setIsQuit(1);
                if (isOwner == 0) {
                    xc.setIsDel(1);
                    xc.setReadSeq(xc.getMaxSeq());
                    xc.setInitSeq(xc.getMaxSeq());
                    xc.setLastMessage("");
                    xc.setLastMessageID("");
                    xc.setMsgType(1);
                    xc.setStatus(0);
                    // 删除群消息数据库
                    XMessageDao.deleteMessageByGroupId(grpId);
                    IMFileOperateUtils.deleteGroupFolder(grpId);
                }
                // In both cases the row is saved and put back into mapGroupList before the
                // conversation list listener fires; a group with no stored row is left untouched.
                XConversationDao.saveOrUpdate(xc);
                Muc.getInstance().mapGroupList.put(grpId, xc);
                Muc.getInstance().conversationListChangeListener();
            }

        } else {
            // Any other isQuit value clears the quit and delete flags on a stored row, then
            // fetches the group from the server.
            XConversation xc = XConversationDao.get(grpId);
            if (xc != null) {
                xc.setIsQuit(0);
                xc.setIsDel(0);
                XConversationDao.saveOrUpdate(xc);
                Muc.getInstance().mapGroupList.put(grpId, xc);
            }
            getListGroupInfoFromServer(grpId, new IMCallBack() {
                @Override
                public void Complete(int resultCode, Object object) {
                    // A reply that is not an XConversation is ignored and no listener is notified.
                    // For a known row, only maxSeq, initSeq and readSeq are copied from the
                    // server; an unknown group is stored as returned.
                    if (object instanceof XConversation) {
                        Logger.d("getListGroupInfoFromServer success");
                        XConversation con = (XConversation) object;
                        XConversation conversation = XConversationDao.get(grpId);
                        if (conversation != null) {
                            conversation.setMaxSeq(con.getMaxSeq());
                            conversation.setInitSeq(con.getInitSeq());
                            conversation.setReadSeq(con.getReadSeq());
                        } else {
                            conversation = con;
                        }
                        XConversationDao.saveOrUpdate(conversation);
                        Muc.getInstance().mapGroupList.put(grpId, conversation);
                        Logger.d("getListGroupInfoFromServer:" + grpId + " initSeq:" + con.getInitSeq() + " readSeq:" + con.getReadSeq() + " maxSeq:" + con.getMaxSeq());
                        Muc.getInstance().conversationListChangeListener();
                    }
                }

                @Override
                public void Error(int resultCode, Object object) {
                    Logger.d("getListGroupInfoFromServer error");
                    // The list listener fires on error as well, so the flags cleared above still
                    // reach the UI.
                    Muc.getInstance().conversationListChangeListener();
                }
            });
        }
    }

    /**
     * 发送消息已读未读
     */
    public void sendReadSeqMessage(List<XMessage> list, IMCallBack callBack) {
        // Builds a type 104 packet. Group g1 at seq 42 gives [{"groupId":"g1","readSeqId":42}],
        // and this is stored as JSON text, whereas sendListMsgUnReadNum stores its JSONArray
        // directly.
        Data data = new Data();
        data.setType(104);
        data.setTraceid(Utils.getPBTraceId());
        Map map = new HashMap();
        map.put("imUid", PreferenceCache.getIMUid());
        JSONArray jsonArray = new JSONArray();
        for (XMessage message : list) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", message.getGroupId());
            jsonObject.put("readSeqId", message.getMsgSeqId());
            jsonArray.add(jsonObject);
        }
        map.put("params", jsonArray.toString());
        data.setData(map);
        Sender.getSender().sendRequest(data, callBack);
    }


    /**
     * 将本地消息更新为撤回消息
     */
    private void revokeUpdateMessage(XMessage message) {
        // Turns a local message into type 209 with an empty body and a notice whose fromUid is the
        // current user, then saves it.
        message.setMsgType(209);
        message.setMsgBody("");
        XJsonNotice xJsonNotice = new XJsonNotice();
        xJsonNotice.setFromUid(PreferenceCache.getIMUid());
        message.setMsgType(209);
        message.setJsonExtra(JSON.toJSONString(xJsonNotice));
        Logger.e("revokeUpdateMessage msgId=" + message.getMsgId() + " attachId=" + message.getAttachId());
        XMessageDao.saveOrUpdate(message);
        XMessage lastMessage = XMessageDao.getLastMessage(message.getGroupId());
        // If the revoked message is the newest in its group, the notice listener receives the
        // stored last message; otherwise the message-coming listener receives the revoked one.
        // Nothing fires when the group has no last message.
        if (lastMessage != null) {
            if (message.getMsgId().equals(lastMessage.getMsgId())) {
                Muc.getInstance().fireNoticeMessageChangeListener(lastMessage);
            } else {
                Muc.getInstance().fireMsgComingListener(message);
            }
        }
    }

    /**
     * 撤销消息
     *
     * @param msg
     * @param listener
     */
    public void revokeMessage(final XMessage msg, String nickName,
                              final IMCallBack listener) {
        // Asks the server to revoke with a type 117 packet. Local state changes only after a reply
        // with result code 0; any other code reaches listener.Error as -1 together with the
        // server's object.
        Data data = new Data();
        data.setType(117);
        data.setTraceid(Utils.getPBTraceId());
        Map params = new HashMap();
        params.put("imUid", PreferenceCache.getIMUid());
        params.put("groupId", msg.getGroupId());
        params.put("messageId", msg.getMsgId());
        params.put("nickName", nickName);
        data.setData(params);
        Sender.getSender().sendRequest(data, new IMCallBack() {
            @Override
            public void Complete(int resultCode, Object object) {
                if (resultCode == 0) {
                    revokeUpdateMessage(msg);
                    listener.Complete(resultCode, msg);
                } else {
                    listener.Error(-1, object);
                }
            }

            @Override
            public void Error(int resultCode, Object object) {
                listener.Error(resultCode, object);
            }
        });
    }

    /**
     * 检测是否有消息重发
     */
    public void beginReSendMessage() {
        // 判断有无网络
        if (!NetUtils.isNetAvailable(Sender.getSender().getContext())) {
            Logger.e("beginReSendMessage check network is not available");
            return;
        }
        // Pauses the calling thread for 200 ms before reading the pending messages; an interrupt
        // is printed and the method carries on.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only the first message with status -1 for the current uid is taken. The rest wait until
        // fireListener reports a success and isReSendNext calls back into this method.
        List<XMessage> failedMessages = XMessageDao.getDelayMessageListByStatus(PreferenceCache.getIMUid(), -1);
        if (!failedMessages.isEmpty()) {
            final XMessage message = failedMessages.get(0);
            if (message == null) {
                return;
            }
            Logger.d("createDelayNode beginsend msgid:" + message.getMsgId() + " body:" + message.getMsgBody() +
                    " seqid:" + message.getMsgSeqId() + " msgtype:" + message.getMsgType());

            // 加入池子里
            DelaySend.getInstance().putMessageInPool(message);
            // 判断是否是语音还是图片还是文本
            if (message.getMsgType() != 1) {
                // 如果图片语音等发送前的准备工作
                XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        // Types 2 to 5 restart their attachment upload on the background thread,
                        // and any other type apart from 1 is resent as a packet there. Type 1 is
                        // resent on the caller's thread below.
                        if (message.getMsgType() == 2
                                || message.getMsgType() == 3
                                || message.getMsgType() == 4
                                || message.getMsgType() == 5) {
                            readyToUpLoadAttachFile(message);
                        } else {
                            reSendMessage(message);
                        }

                    }
                });
            } else {
                reSendMessage(message);
            }
        }
    }

    /**
     * 准备转发消息
     *
     * @param message
     */
    public void sendForwardMessage(final XMessage message, long newSenderId) {
        // When newSenderId is the current user's uid, forwarding runs on the background executor
        // and may re-upload an attachment. For any other uid, the message is sent as text right
        // away on the caller's thread with status -1.
        if (newSenderId == PreferenceCache.getIMUid()) {
            XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    if (message.getMsgType() == 6) {
                        // A type 6 file with a local path and an attachStatus other than SUCCESS
                        // restarts its upload. Otherwise the file message is logged and sent
                        // directly as a packet.
                        if (!TextUtils.isEmpty(message.getOriginalPath()) && message.getAttachStatus() != ProgressState.SUCCESS.ordinal()) {
                            FileTransmitManagerInstance.INSTANCE.restartUploadFile(message);
                        } else {
                            Logger.e("unexpected forward msg executed msgId=" + message.getMsgId() + " attachId=" + message.getAttachId());
                            sendIMMessage_File(message);
                        }
                    } else {
                        // Types 2 to 5 with a local path and an unfinished attachment are set to
                        // status -1 and LOADING and uploaded again. All other cases go through
                        // sendTextMessage, which saves and sends without an upload.
                        if ((message.getMsgType() == 2
                                || message.getMsgType() == 3
                                || message.getMsgType() == 4
                                || message.getMsgType() == 5)
                                && !TextUtils.isEmpty(message.getOriginalPath())
                                && message.getAttachStatus() != ProgressState.SUCCESS.ordinal()) {

                            // 图片语音等重新上传
                            message.setStatus(-1);
                            // 设置图片的attachStatus为正在上传
                            message.setAttachStatus(ProgressState.LOADING.ordinal());
                            readyToUpLoadAttachFile(message);
                        } else {
                            message.setStatus(-1);
                            sendTextMessage(message);
                        }
                    }
                }
            });
        } else {
            message.setStatus(-1);
            sendTextMessage(message);
        }
    }

    /**
     * 重发
     *
     * @param message
     */
    public void fireListenerReSend(final int resultCode, final XMessage message) {
        // Only returns the message to the DelaySend pool; resultCode is not read.
        DelaySend.getInstance().putMessageInPool(message);
    }

    /**
     * 重发失败
     *
     * @param message
     */
    public void fireListenerReSendFailure(final int resultCode, final XMessage message) {
        // Text messages are marked -2 and saved, and their conversation is flagged as failed
        // before each send listener gets Error. Other types go through transferFailedState, keyed
        // by attachUrl.
        if (message.getMsgType() == 1) {
            message.setStatus(-2);
            XMessageDao.saveOrUpdateMessaage(message);
            // 更新会话表示为发送失败
            XConversationDao.updateConversationToFail(message.getGroupId());
            Muc.getInstance().putMapGroupList(message);
            //回调UI已经接受发送失败
            Logger.d("sendMsgCallBack fireListenerReSendFailure 发送消息回执监听个数:" + Sender.getSender().getIMsgListeners().size());
            for (IMCallBack sendMsgCallBack : Sender.getSender().getIMsgListeners()) {
                sendMsgCallBack.Error(resultCode, message);
            }
        } else {
            transferFailedState(message, message.getAttachUrl());
        }
    }

    /**
     * Send message failed
     *
     * @param message
     */
    public void fireListener(final int resultCode, final XMessage message) {
        try {
            // Marks the message -2, saves it and flags the conversation before the listeners'
            // Error calls. An exception in any step is printed and ends the method, so listeners
            // after that point are not called.
            message.setStatus(-2);
            XMessageDao.saveOrUpdateMessaage(message);
            // 更新会话表示为发送失败
            XConversationDao.updateConversationToFail(message.getGroupId());
            Muc.getInstance().putMapGroupList(message);
            //回调UI已经接受发送失败
            Logger.d("sendMsgCallBack fireSuccessListener 发送消息回执监听个数:" + Sender.getSender().getIMsgListeners().size());
            for (IMCallBack sendMsgCallBack : Sender.getSender().getIMsgListeners()) {
                sendMsgCallBack.Error(resultCode, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send message success
     *
     * @param message
     */
    public void fireListener(final int resultCode, final XMessage message, XMessage resp) {
        // Copies ack, sendTime, sequence id, status and unread count from the server response into
        // the sent message before the listeners see it.
        message.setAck(resp.getAck());
        message.setSendTime(resp.getSendTime());
        message.setMsgSeqId(resp.getMsgSeqId());
        message.setStatus(resp.getStatus());
        message.setUnreadNum(resp.getUnreadNum());
        Logger.d("sendReadReportBySuc sync response msgid:" + message.getMsgId() + " unReadNum:" + message.getUnreadNum());
        //回调UI已经接受发送成功
        Logger.d("sendMsgCallBack fireSuccessListener 发送消息回执监听个数:" + Sender.getSender().getIMsgListeners().size());
        for (IMCallBack sendMsgCallBack : Sender.getSender().getIMsgListeners()) {
            sendMsgCallBack.Complete(resultCode, message);
        }
        // After the conversation map is updated, removing the response id from the DelaySend pool
        // shows whether this was a resend. Only then does isReSendNext look for the next pending
        // message, which chains the resends one by one.
        Muc.getInstance().putMapGroupList(message);
        //触发重发消息
        if (DelaySend.getInstance().removeMessageFromPool(resp.getMsgId())) {
            // 开启下一条重发消息
            isReSendNext(0);
        }
    }

    /**
     * 发送文件类型IM消息
     */
    public void sendIMMessage_File(XMessage xmsg) {
        // Unlike sendTextMessage, this saves and then calls Sender directly on the caller's
        // thread, without notifying message listeners or updating the conversation.
        Data data = new Data();
        data.setTraceid(Utils.getPBTraceId());
        data.setType(101);
        data.setData(xmsg);
        XMessageDao.saveOrUpdateMessaage(xmsg);
        Logger.d("send message CommonSender traceid:" + data.getTraceid());
        Sender.getSender().sendIMMessage(data, xmsg);
    }

    /**
     * 失败状态
     */
    public void transferFailedState(XMessage message, String path) {
        // Removes the progress listener under path and sets attachStatus to FAILED. Only for the
        // current user's own message is status set to -2, before the shared transferState step.
        ImageCache.getInstance().removeImageProgressListener(path);
        // 设置附件类型的状态
        message.setAttachStatus(ProgressState.FAILED.ordinal());
        if (message.isSelf(PreferenceCache.getIMUid())) {
            message.setStatus(-2);
        }
        transferState(message);
    }

    /**
     * 暂停文件操作
     */
    public void transferPauseFile(XMessage message) {
        // 设置附件类型的状态
        message.setAttachStatus(ProgressState.PAUSE.ordinal());
        // A pause sets PAUSE and, for the user's own message, status -1, then runs the same
        // transferState step as a failure.
        if (message.isSelf(PreferenceCache.getIMUid())) {
            message.setStatus(-1);
        }
        transferState(message);
    }


    /**
     * 状态回调以及本地存储
     *
     * @param message
     */
    private void transferState(XMessage message) {
        // 回调UI传输状态
        Logger.d("sendMsgCallBack transferFailedState 发送消息回执监听个数:" + Sender.getSender().getIMsgListeners().size());
        // Listeners get Error with -1 for a pause as well as a failure. The row is then saved, the
        // conversation is marked failed only for the user's own messages, and the conversation map
        // is updated.
        for (IMCallBack sendMsgCallBack : Sender.getSender().getIMsgListeners()) {
            sendMsgCallBack.Error(-1, message);
        }
        // 保存到数据库
        XMessageDao.saveOrUpdateMessaage(message);

        // 更新会话表示为发送失败
        if (message.isSelf(PreferenceCache.getIMUid())) {
            XConversationDao.updateConversationToFail(message.getGroupId());
        }
        Muc.getInstance().putMapGroupList(message);

    }


    /**
     * 屏蔽群消息
     *
     * @param wbook  true 屏蔽  false 不屏蔽
     * @param grpId
     * @param callBack
     */
    public void setConversationListReadState(final boolean wbook, final String grpId, final IMCallBack callBack) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // wbook true clears the tip-count flag in the database and in memory, marks
                // received messages read, updates the group alt state, reports the read sequence
                // and completes with 0. false sets the flag and completes with 1. callBack runs on
                // the background thread and must not be null.
                if (wbook) {
                    XConversationDao.updateConversationTipCntFlag(grpId, false);
                    XConversation con = Muc.getInstance().mapGroupList.get(grpId);
                    if (con != null){
                        con.setTipcntFlag(false);
                    }
                    // 消息状态更新为已读
                    ImBusiness.getInstence().markAllRecvMessageAsRead(grpId);

                    //更改是否有人@你的状态
                    ImBusiness.getInstence().setGroupAltState(grpId);
                    sendLastMessageSeq(grpId);
                    callBack.Complete(0, null);
                } else {
                    XConversationDao.updateConversationTipCntFlag(grpId, true);
                    XConversation con = Muc.getInstance().mapGroupList.get(grpId);
                    if (con != null) {
                        con.setTipcntFlag(true);
                    }
                    callBack.Complete(1, null);
                }
            }
        });
    }

    /**
     * 重发消息
     *
     * @param message
     */
    public void reSendMessage(XMessage message) {
        // Builds a fresh type 101 packet with a new trace id and status -1, then sends it through
        // send, without the database save or listener call that sendTextMessage makes.
        Data data = new Data();
        data.setType(101);
        data.setTraceid(Utils.getPBTraceId());
        message.setStatus(-1);
        data.setData(message);
        Logger.d("createDelayNode delaysend message msgid:" + message.getMsgId() +
                " body:" + message.getMsgBody() + " traceid:" + data.getTraceid());
        send(data, message);
    }


    /**
     * 发送多图片
     *
     * @param paramMsg
     * @param picPathList
     * @param lp
     */
    public void sendMorePicturesInSubThread(final XMessage paramMsg, final List<String> picPathList, final HttpListener lp) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // One background task handles the whole list in order. Each path gets a new type 3
                // message that copies the group id, group type, getAttachOrigiImg value, extra,
                // receivers and push block setting from paramMsg, and is then filled, saved and
                // uploaded.
                for (String picPath : picPathList) {
                    XMessage copiedMessage = XMessage.createSendMessage(3);
                    //设置发送消息群id和类型
                    copiedMessage.setGroupId(paramMsg.getGroupId());
                    copiedMessage.setGroupType(paramMsg.getGroupType());
                    copiedMessage.setAttachOrigiImg(paramMsg.getAttachOrigiImg());
                    copiedMessage.setOriginalPath(picPath);
                    copiedMessage.setExtra(paramMsg.getExtra());
                    // Push data and its string form are copied only when present, as in
                    // sendMessage.
                    if (paramMsg.getPushData() != null) {
                        copiedMessage.setPushData(paramMsg.getPushData());
                        copiedMessage.setPushDataStr(JSON.toJSONString(paramMsg.getPushData()));
                    }
                    copiedMessage.setReceiveUids(paramMsg.getReceiveUids());
                    copiedMessage.setIsPushBlock(paramMsg.getIsPushBlock());
                    fillImageMsgAndSaveToDb(copiedMessage, lp);
                    readyToUpLoadAttachFile(copiedMessage);
                }
            }
        });

    }

    /**
     * 初始化图片加载相关的信息
     *
     * @param message
     */
    private boolean compressImageAndFillMsg(final XMessage message) {
        Preconditions.checkNotNull(message);
        // When FillImageMsgUtils cannot fill the file data, the message is marked failed under its
        // original path, or an empty string when it has none, and false tells the caller to stop.
        if (!FillImageMsgUtils.fillImageFileData(message)) {
            Logger.e("error: compress image and set data error please check your code");
            String path = TextUtils.isEmpty(message.getOriginalPath()) ? "" : message.getOriginalPath();
            transferFailedState(message, path);
            return false;
        }
        return true;
    }

    /**
     * 填充图片消息信息 并且将消息保存到数据库
     *
     * @param message
     * @param httpListener
     */
    private void fillImageMsgAndSaveToDb(XMessage message, HttpListener httpListener) {
        if (!compressImageAndFillMsg(message)) {
            return;
        }
        // 有图片的放在这里
        ImageCache.getInstance().addImageProgressListener(message.getAttachUrl(), httpListener);
        // The conversation is updated only when the message save returns a positive value, but the
        // change listener fires either way.
        if (XMessageDao.saveOrUpdate(message) > 0) {
            XConversationDao.saveOrUpdate(message);
        }
        Muc.getInstance().fireMessageChangeListener(message);
    }

    /**
     * 文件（图片）上传前的准备
     *
     * @param xmsg
     */
    private void readyToUpLoadAttachFile(XMessage xmsg) {
        // Each attachment path in this class ends here; the upload itself is done by
        // AttachUploadUtils.
        AttachUploadUtils.getInstance().uploadAttach(xmsg);
    }


    /**
     * 继续下一条消息的重发
     */
    protected void isReSendNext(final int resultCode) {
        // Continues the resend chain while any message with status -1 remains for the current uid.
        // When none remain, the file branch only writes a log line.
        Logger.d("createDelayNode ReSendNext!!!!");
        // 继续重发操作
        if (!XMessageDao.getDelayMessageListByStatus(PreferenceCache.getIMUid(), -1).isEmpty()) {
            // 进入下一条消息重发
            beginReSendMessage();
        } else if (FileTransmitManagerInstance.INSTANCE.isTransmitAllowedInMobileNet()) {
            Logger.d("createDelayNode ReSendNext File!!!!");
        }
    }

    /**
     * 处理notic消息
     */
    public void handleNoticeMsg(XMessage message) {
        // Only type 209 notices rewrite the message they point to; a notice of any type is handed
        // to the notice listener at the end.
        if (message.getMsgType() == 209) {
            // The notice's jsonExtra names the target message id, which is then looked up in the
            // database.
            XJsonNotice xJsonNotice = JSON.parseObject(message.getJsonExtra(), XJsonNotice.class);
            XMessage existMsgItem = XMessageDao.getMessageByMsgId(xJsonNotice.getMsgId());
            if (existMsgItem != null) {
                boolean needUpdateConv = false;
                // Before the rewrite, a type 6 target has its download revoked and a type 1 target
                // is reported to the revoke listeners.
                if (existMsgItem.getMsgType() == 6) {
                    SenderUtil.revokeDownLoadFileMsg(existMsgItem);
                } else if (existMsgItem.getMsgType() == 1) {
                    // 通知监听该文本消息已撤回
                    notifyRevokeTextMsg(existMsgItem);
                }
                // A target with status -4 lowers the group's count by one through subStractNum,
                // whose result decides whether the conversation listener fires after the save.
                if (existMsgItem.getStatus() == -4) {
                    needUpdateConv = Muc.getInstance().subStractNum(existMsgItem.getGroupId(), 1);
                }
                // The target becomes type 209 with an empty body, status -3 and the notice's
                // jsonExtra.
                existMsgItem.setMsgType(209);
                existMsgItem.setMsgBody("");
                existMsgItem.setStatus(-3);
                existMsgItem.setJsonExtra(message.getJsonExtra());
                XMessageDao.saveOrUpdateMessaage(existMsgItem);
                if (needUpdateConv) {
                    Muc.getInstance().fireConvUpdateListener(null);
                }
                // 回调UI更新或改进显示为撤销消息
                XMessage lastMessage = XMessageDao.getLastMessage(message.getGroupId());
                if (lastMessage != null) {
                    if (xJsonNotice.getMsgId().equals(lastMessage.getMsgId())) {
                        Muc.getInstance().fireNoticeMessageChangeListener(lastMessage);
                    } else {
                        Muc.getInstance().fireMsgComingListener(existMsgItem);
                    }
                }
            }
            Logger.e("handleNoticeMsg NOTICE_MSG type message:" + message.getMsgType());
            // The ack is sent with -1 as receiveSeqId whether or not the target was found.
            sendNoticeMessageAck(message.getGroupId(), message.getMsgId(), -1, new IMCallBack() {
                @Override
                public void Complete(int resultCode, Object object) {
                    Logger.e("NOTICE_MSG message send ack ok:" + message.getMsgId());
                }

                @Override
                public void Error(int resultCode, Object object) {
                    Logger.e("NOTICE_MSG message send ack error");
                }
            });
        }

        // A registered notice listener takes precedence; otherwise the global listener receives
        // the notice.
        if (null != Muc.getInstance().getNoticeListener()) {
            Muc.getInstance().getNoticeListener().onNoticeComming(message);
        } else {
            // 全局默认加载
            Muc.getInstance().getGlobleListener().onNoticeComming(message);
        }
    }

    /**
     * 根据ids获取消息
     */
    public static void getMessagesByIds(final String grpId, final long uid, final List<String> msgIds,
                                        final IMCallBack<List<XMessage>> callBack) {
        // Returns silently without a callback. An empty groupId or an empty or null msgIds reports
        // Error with -1.
        if (null == callBack) {//无回调接口，直接返回不处理
            return;
        }
        if (TextUtils.isEmpty(grpId)) {
            callBack.Error(-1, " param groupId  is null");
            return;
        }
        if (null == msgIds || msgIds.isEmpty()) {
            callBack.Error(-1, " param msgIds is null");
            return;
        }
        // Local rows are accepted only if their count equals msgIds.size() and none has type 209,
        // so asking for 3 ids and finding 2 falls through.
        List<XMessage> messages = XMessageDao.listMessagesByIds(grpId, msgIds);//查询本地数据库，确认收到：1.本地查询消息条数与传参msgIds条数一致 2.无撤回消息
        boolean isExistRevokeMsg = false;
        if (null != messages && messages.size() == msgIds.size()) {
            for (XMessage m : messages) {
                if (m.getMsgType() == 209) {
                    isExistRevokeMsg = true;
                    break;
                }
            }
            if (!isExistRevokeMsg) {
                DataBeanUtils.sortMessageListByTime(messages);//消息排序
                callBack.Complete(0, messages);
                return;
            }
        }

        // The second lookup uses the group id with _save_forward_msg appended, where earlier
        // network results are stored, and applies the same two tests.
        messages = XMessageDao.listMessagesByIds(grpId + "_save_forward_msg", msgIds);//再次从本地合并数据中
        isExistRevokeMsg = false;
        if (null != messages && messages.size() == msgIds.size()) {
            for (XMessage m : messages) {
                if (m.getMsgType() == 209) {
                    isExistRevokeMsg = true;
                    break;
                }
            }
            if (!isExistRevokeMsg) {
                DataBeanUtils.sortMessageListByTime(messages);//消息排序
                callBack.Complete(0, messages);
                return;
            }
        }

        // Otherwise the server is queried on the background executor, so callBack runs on that
        // thread; a null result gives Error with -1 and an empty message.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {//本地均无，请求网络
            @Override
            public void run() {
                List<XMessage> messages = ImBusiness.getInstence().getMessagesByIds(grpId, uid, msgIds);
                if (null == messages) {
                    callBack.Error(-1, "");
                    return;
                }
                for (XMessage m : messages) {
                    // Each fetched message gets the suffixed group id before it is saved, so the
                    // second lookup finds it next time. The messages passed to callBack carry the
                    // suffixed id as well.
                    m.setGroupId(m.getGroupId() + "_save_forward_msg");//合并转发后的数据库加上特殊的标识GroupId
                    XMessageDao.saveOrUpdate(m);
                }
                DataBeanUtils.sortMessageListByTime(messages);//消息排序
                callBack.Complete(0, messages);
            }
        });

    }

    /**
     * 文本消息撤回监听
     */
    private List<RevokeTextMsgListener> revokeTextMsgListenerList = new ArrayList<>();

    /**
     * Callback for text messages that handleNoticeMsg finds revoked; onRevoke receives the stored
     * message before it is rewritten to type 209.
     */
    public interface RevokeTextMsgListener {
        void onRevoke(XMessage message);
    }

    /**
     * Calls each registered listener in registration order on the caller's thread.
     */
    public void notifyRevokeTextMsg(XMessage message) {
        if (revokeTextMsgListenerList == null || revokeTextMsgListenerList.isEmpty()) {
            return;
        }
        for (RevokeTextMsgListener listener : revokeTextMsgListenerList) {
            listener.onRevoke(message);
        }
    }

    /**
     * Null is ignored, and a listener already present according to equals is not added a second
     * time.
     */
    public void addRevokeTextMsgListener(RevokeTextMsgListener l) {
        if (l == null) {
            return;
        }
        if (!revokeTextMsgListenerList.contains(l)) {
            revokeTextMsgListenerList.add(l);
        }
    }

    /**
     * Null and listeners that are not registered are ignored.
     */
    public void removeRevokeTextMsgListener(RevokeTextMsgListener l) {
        if (l == null) {
            return;
        }
        if (revokeTextMsgListenerList.contains(l)) {
            revokeTextMsgListenerList.remove(l);
        }
    }
}
