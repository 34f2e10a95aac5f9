/*
 * Turns paged server message batches into stored XMessage rows with read or unread status, runs
 * the post-login sequence, controls file transfer on mobile networks by connection state, and
 * removes downloaded attachments. pageHistoryMessage and pageOfflineMessage both build their list
 * through getPageMessage, then mark each message from another sender as read or unread against a
 * read sequence and save the list through XMessageDao. The static imCallBacks list is shared:
 * reSendFileWhenNetWarning queues a callback while disconnected, and loginAuthenticatedByCommon
 * runs and clears the queue after login.
 */
package com.cyroza.im.utils;

import android.text.TextUtils;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.db.dao.XConversationDao;
import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.filetransmit.FileTransmitManagerInstance;
import com.cyroza.im.manager.CommonSender;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.manager.ImBusiness;
import com.cyroza.im.manager.Sender;
import com.cyroza.im.manager.base.IConnectIMCallBack;
import com.cyroza.im.manager.base.Muc;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.im.protobuf.UnpackFactory;
import com.cyroza.im.utilsim.ImFilePathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息相关逻辑<br>
 *     1.登陆成功<br>
 *     2.网络可用、不可用，重发文件<br>
 *     3.拉取历史的、离线的聊天消息<br>
 *     4.同步会话列表消息列表<br>
 *
 */
public class SenderUtil {

    /**
     * Callbacks waiting for the next successful login. reSendFileWhenNetWarning fills it, and
     * loginAuthenticatedByCommon empties it after invoking each one.
     */
    private static List<IConnectIMCallBack> imCallBacks = new ArrayList<>();

    /**
     * True when either flag equals 1; any other value counts as visible and counted.
     */
    public static boolean isMessageHiddenOrNoCount(XMessage message) {
        return message.getWhetherHide() == 1 || message.getWhetherNonCount() == 1;
    }

    public static boolean isMessageHidden(XMessage message) {
        return message.getWhetherHide() == 1;
    }

    /**
     * A download still in progress is cancelled before its file is removed, so the transfer stops
     * writing to that path. An empty attach URL skips deletion.
     */
    public static void pauseAndDelDownLoadFile(XMessage xMessage) {
        if(xMessage.getAttachStatus() == ProgressState.LOADING.ordinal()){
            FileTransmitManagerInstance.INSTANCE.cancelDownloadFile(xMessage);
        }
        String fileName = xMessage.getAttachUrl();
        Logger.d("pauseAndDelDownLoadFile fileName is:"+fileName);
        if (!TextUtils.isEmpty(fileName))
            deleteDownloadFile(fileName);
    }

    /**
     * Resolves fileName against the download folder and deletes it only if the canonical result
     * stays inside that folder. For example, a name such as ../x resolves outside the folder, so
     * it is logged and nothing is deleted.
     */
    private static void deleteDownloadFile(String fileName) {
        String folder = ImFilePathUtils.getGoMeDownloadFolderPath();
        String path = folder + fileName;
        try {
            String base = new File(folder).getCanonicalPath();
            // The trailing separator makes the prefix test match a whole directory name, so a
            // sibling folder whose name starts with the same characters fails the check.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            if (!target.startsWith(base)) {
                Logger.d("deleteDownloadFile path is outside download folder:" + path);
                return;
            }
        } catch (IOException e) {
            Logger.e(e.toString());
            return;
        }
        Utils.deleteFileOrDirectory(path);
    }

    /**
     * Does the same cleanup as pauseAndDelDownLoadFile. The difference is that a message still
     * loading first gets its stored type changed before the transfer is cancelled.
     */
    public static void revokeDownLoadFileMsg(XMessage xMessage) {
        if(xMessage.getAttachStatus() == ProgressState.LOADING.ordinal()){
            // 209: 下载中被撤回的文件消息类型
            XMessageDao.updateMessageType(xMessage.getMsgId(),209);
            FileTransmitManagerInstance.INSTANCE.cancelDownloadFile(xMessage);
        }
        String fileName = xMessage.getAttachUrl();
        Logger.d("pauseAndDelDownLoadFile fileName is:"+fileName);
        if (!TextUtils.isEmpty(fileName))
            deleteDownloadFile(fileName);
    }

    /**
     * 把服务端返回的消息转换为XMessage，按msgId去重并过滤已删除的消息
     * @param userData
     * @return
     */
    public static List<XMessage> getPageMessage(final long readSeq, final long loginUid, ProtoIM.UserData userData){
        List<XMessage> realMsgList = new ArrayList<>();
        List<ProtoIM.ImMsg> imMsgList = userData.getMsgList();
        // Keyed by msgId, so a later record with the same id overwrites an earlier one. The
        // returned order follows HashMap iteration and is not guaranteed to match server order.
        Map<Object, XMessage> msgMap = new HashMap<>();
        for(ProtoIM.ImMsg msg : imMsgList) {
            XMessage xMessage = new XMessage();
            // Each ImMsg is unpacked into a fresh XMessage using the manager's download path,
            // context and uid.
            UnpackFactory.initMessage(xMessage,
                    null,
                    IMManager.getManager().getImFileDownPath(),
                    IMManager.getManager().getAppContext(),
                    IMManager.getManager().getIMUid(),
                    msg);
                msgMap.put(xMessage.getMsgId(),xMessage) ;
        }

        /**
         * 同一条消息可能含有多条记录，按msgId去重
         */
        for (Map.Entry<Object, XMessage> entry : msgMap.entrySet()){
            XMessage value = entry.getValue();
            // The deleted filter runs after deduplication, so if the surviving record for an id is
            // deleted, that id is missing from the result.
            if(!value.isDelete()) {
                realMsgList.add(value);
            }
        }
        return realMsgList;
    }

    /**
     * 拉取历史消息
     *
     * @param userData 消息列表
     */
    public static List<XMessage> pageHistoryMessage(final String groupId, final long seqId, final long loginUid, ProtoIM.UserData userData ) {
        // Any exception during conversion or saving is logged and the method returns null instead
        // of a list.
        try {
            List<XMessage> msgList = getPageMessage(seqId, loginUid, userData);

            XConversation conversation = Muc.getInstance().mapGroupList.get(groupId);
            // With no cached conversation the boundary stays 0, so every incoming message with a
            // positive sequence id becomes unread.
            long seqId_readid = 0;
            if(conversation != null) {
                seqId_readid = conversation.getReadSeq();
            }
            Logger.d("onMessage PAGE_HISTORY_MESSAGE readSeqid:" + seqId_readid);
            for(XMessage msg :msgList) {
                // Own messages keep whatever status unpacking gave them.
                if(msg.getSenderId() == loginUid ) {
                    continue;
                }
                // 已读(-3)的消息保持已读，其余按readSeq区分已读(-3)/未读(-4)
                if(msg.getStatus() == -3 ) {
                    continue;
                }
                // Example: with a read sequence of 100, seq 101 becomes unread and seq 100 becomes
                // read.
                if(msg.getMsgSeqId() > seqId_readid) {
                    msg.setStatus(-4);
                }else {
                    msg.setStatus(-3);
                }
            }
            XMessageDao.saveOrUpdateMessage(msgList);
            return msgList;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return null;
    }

    /**
     * 拉取离线消息
     *
     * @param userData  离线具体消息列表
     */
    public static void pageOfflineMessage(final long seqId, final long loginUid, final long readSeq, ProtoIM.UserData userData) {
        // Unlike pageHistoryMessage, the read boundary comes from the readSeq argument. Unread
        // messages are also counted, and the list is handed to Muc listeners instead of being
        // returned.
        try {
            Logger.e("onMessage PAGE_OFFLINE_MSG:readseqid:" + readSeq);
            List<XMessage> msgList = getPageMessage(seqId, loginUid, userData);
            int cnt = 0;
            for(XMessage msg :msgList) {
                if(msg.getSenderId() == loginUid) {
                    continue;
                }
                if(msg.getStatus() == -3){
                    // 状态为已读的消息 无论什么时候 都不能变为未读消息
                    continue;
                }
                if(msg.getMsgSeqId() > readSeq) {
                    msg.setStatus(-4);
                    cnt ++;
                }else {
                    msg.setStatus(-3);
                }
            }
            XMessageDao.saveOrUpdateMessage(msgList);
            // The whole unread count is added to the first message's group. An empty batch adds
            // nothing.
            if(msgList.isEmpty() == false){
                Muc.getInstance().addUnReadNum(msgList.get(0).getGroupId(), cnt);
            }
            // The mention check covers the full list, own messages included, before listeners are
            // notified.
            checkPageOfflineMsgAltYou(msgList);
            Muc.getInstance().fireOfflineMsgs(msgList);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
    }

    /**
     * 处理离线消息@我的情况
     *
     * @param listXMsg
     */
    private static void checkPageOfflineMsgAltYou(List<XMessage> listXMsg){
        // Stops at the first message that mentions the current user. That single hit sets altYou
        // to 1 on the cached conversation, if present, and in the database.
        for(XMessage xmsg : listXMsg) {
            if(XMessage.isAltYou(xmsg.getAltUidStr(), PreferenceCache.getIMUid())){
                XConversation xconversation = Muc.getInstance().mapGroupList.get(xmsg.getGroupId());
                if (xconversation != null) {
                    xconversation.setAltYou(1);
                }
                XConversationDao.updateConversationAltYouStatus(xmsg.getGroupId(),1);
                break;
            }
        }
    }

    /**
     * 登录成功做一些默认操作
     */
    public static void loginAuthenticatedByCommon() {
        // on login success
        // up top whenlogin
        ImBusiness.getInstence().uploadGroupTopWhenLogin();
        /*
          登录时发送会话列表，请求此刻最新的聊天消息列表，并更新会话窗口
         */
        ImBusiness.getInstence().pullConversationList();

        // Runs after the conversation list request and before pending messages are resent and read
        // reports are uploaded.
        CommonSender.getCommonSender().sendLastMessageSeqWhenConnect();
        //登录时，重新发送数据库里面的发送中、文件上传中的消息
        CommonSender.getCommonSender().beginReSendMessage();
        //已读状态需要上报
        ImBusiness.getInstence().uploadReadReportWhenLogin();

        // Queued callbacks run once and the list is then cleared, so each registration fires for
        // one login only.
        if (!imCallBacks.isEmpty()) {
            for (IConnectIMCallBack callBack : imCallBacks) {
                callBack.doLoginIM();
            }
            imCallBacks.clear();
        }
    }

    /**
     * 网络切换 处理WIFI 和4G切换
     *
     * @param transmit 是否允许传输文件
     */
    public static void reSendFileWhenNetWarning(final boolean transmit) {
        // The work runs on a background executor, so the transmit flag may change after this
        // method has returned.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (transmit) {
                    if (Sender.getSender().isConnected()) {
                        Logger.d("reSendFileWhenNetWarning beginReSendMessage");
                        FileTransmitManagerInstance.INSTANCE.setTransmitAllowedInMobileNet(true);
                    } else {
                        //如果连接已经登录信令通道失败，则在登录回调之后再允许传输附件
                        Logger.d("reSendFileWhenNetWarning  IM connect failed");
                        // Clearing first leaves only this callback queued, so repeated calls while
                        // disconnected do not pile up.
                        imCallBacks.clear();
                        imCallBacks.add(new IConnectIMCallBack() {
                            @Override
                            public void doLoginIM() {
                                Logger.d("reSendFileWhenNetWarning  IM connect again ok");
                                FileTransmitManagerInstance.INSTANCE.setTransmitAllowedInMobileNet(true);
                            }
                        });
                    }
                } else {
                    // Disabling takes effect at once whatever the connection state. It does not
                    // touch a callback already queued.
                    Logger.d("reSendFileWhenNetWarning  set false");
                    FileTransmitManagerInstance.INSTANCE.setTransmitAllowedInMobileNet(false);
                }
            }
        });
    }

    /**
     * 根据会话最新消息的readseq拉取具体消息列表，并做消息存本地、更新会话窗口等操作
     *
     * @param groupid
     * @param readSeqId
     */
    public static void syncConversationList(String groupid, long readSeqId) {
        // Does nothing when the conversation is not cached or readSeqId is not greater than the
        // stored value. For example, a stored 50 and an incoming 50 is ignored.
        XConversation conver = Muc.getInstance().mapGroupList.get(groupid);
        Logger.d("syncConversationList ~ grpid:" + groupid + " seqid:" + readSeqId + " conseqid:" + ((conver != null) ? conver.getReadSeq() : "null"));
        if (conver != null && readSeqId > conver.getReadSeq()) {
            int saveCnt = XMessageDao.syncXMessage(groupid, readSeqId);
            // The read sequence, the unread count and the listener notification change only when
            // syncXMessage reports at least one saved row. Otherwise the old read sequence stays,
            // so a later call passes the check again.
            if (saveCnt > 0) {
                int nums = XMessageDao.getUnReadMsgCount(groupid);
                Muc.getInstance().mapConverListNums.put(groupid,nums);
                Logger.d("syncConversationList grpid:" + groupid + " cnt:" + nums);
                conver.setReadSeq(readSeqId);
                XConversationDao.updateConversationReadSeqId(groupid,readSeqId);
                Muc.getInstance().conversationListChangeListener();
            }
        }
    }

}
