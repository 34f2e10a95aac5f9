/*
 * Keeps the IM client's local data in step with the server and answers local queries about
 * conversations, messages and attachment files. Pulls of the conversation list, offline messages
 * and offline notices go through one MsgApi instance, and the protobuf UserData bodies they return
 * are decoded and saved through the DAO classes, while Muc's in-memory conversation map is kept in
 * line with the database. Most server calls follow one pattern: code 403 fires the global
 * token-timeout listener, code 1 means the network call failed, and anything else is parsed;
 * several public methods run this on the cached background executor and report through IMCallBack
 * or ResponseHandler. Top, shield and failed read-receipt changes are first cached as XData rows
 * of types 2, 3 and 1, deleted once the server accepts them, and replayed by the
 * upload...WhenLogin methods. The remaining methods build local and server paths for image, voice
 * and video attachments and wrap simple DAO queries.
 */
package com.cyroza.im.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.data.Data;
import com.cyroza.im.db.dao.ChannelMessageDao;
import com.cyroza.im.db.dao.XConversationDao;
import com.cyroza.im.db.dao.XDataDao;
import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.manager.attach.download.downloadMain;
import com.cyroza.im.manager.attach.resend.DelaySend;
import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.base.IProgressCallBack;
import com.cyroza.im.manager.base.Muc;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.APIResponse;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XData;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.XReadMsg;
import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.im.protobuf.UnpackFactory;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.PreferenceCache;
import com.cyroza.im.utils.ResponseHandler;
import com.cyroza.im.utils.SenderUtil;
import com.cyroza.im.utils.Utils;
import com.cyroza.im.utilsim.IMFileOperateUtils;
import com.cyroza.im.utilsim.IMMediaUtils;
import com.cyroza.im.utilsim.ImFilePathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * im数据业务操作类
 */
public class ImBusiness {
    /**
     * Holds the instance handed out by getInstence, created on the first call; the constructor is
     * public, so any instance built directly carries its own userId.
     */
    private static ImBusiness business;
    /**
     * Current IM user id, 0 until setUserId is called; it is passed to the decoders during pulls,
     * compared with senderId to tell own attachments from received ones, and combined with a peer
     * id in getGroupId.
     */
    private long userId;
    /**
     * One MsgApi instance makes every HTTP request issued from this class; read receipts go
     * through CommonSender instead.
     */
    private MsgApi msgApi = new MsgApi();
    /**
     * Page size for offline notice pulls and for splitting a conversation's offline backlog in
     * pullOfflineMsg.
     */
    private final int pageSize = 20;
    private final int defaultSize = 20;

    public ImBusiness() {
    }

    /**
     * Checks for null outside and again inside the class lock, so only the first caller that gets
     * into the lock constructs the instance and later callers skip locking entirely.
     */
    public static ImBusiness getInstence() {
        if (business == null) {
            synchronized (ImBusiness.class) {
                if (business == null) {
                    business = new ImBusiness();
                }
            }
        }
        return business;
    }

    /**
     * 设置用户id
     *
     * @param userId Long
     */
    public void setUserId(long userId) {
        // Set this before pulling or building paths, since the decoders, getGroupId and the sender
        // checks in the path helpers all read this field.
        this.userId = userId;
    }

    public long getIMUid() {
        return userId;
    }

    /**
     * 获取会话列表 http协议
     */
    public void pullConversationList() {
        // The last sync mark is stored as XData type 0 under key getGroupListTime and sent as
        // lastTime; with no stored row, 0 is sent. The mark is parsed with Long.parseLong, so the
        // stored value is expected to be a plain decimal number.
        XData xData = XDataDao.get(0, "getGroupListTime");
        long lastTime = 0L;
        if (xData != null) {
            lastTime = Long.parseLong(xData.getValue());
        }
        APIResponse response = msgApi.pullConversationList(lastTime);
        // On 403 the global listener, if set, is told the token timed out, and the method stops
        // before any local data or unread counts are touched.
        if (response.getCode() == 403) {
            if (Muc.getInstance().getGlobleListener() != null) {
                Muc.getInstance().getGlobleListener().onTokenTimeOut();
            }
            return;
        } else if (response.getCode() == 1) {
            // Code 1 is a failed network call; the sync mark is not advanced, so the next pull
            // sends the same lastTime again.
            Logger.d("pullConversationList: 网络访问失败");
            return;
        }

        // Group ids of conversations not marked as quit; after each server-reported id is removed
        // below, the ids left over are local conversations the server did not return, and only
        // those get their top and shield state refreshed.
        List<String> oldGroupIdList = new ArrayList<>(); // 记录会话列表中原有的groupId名单
        for (XConversation conversation : XConversationDao.getAll()) {
            if (conversation.getIsQuit() == 0) {
                oldGroupIdList.add(conversation.getGroupId());
            }
        }

        ProtoIM.UserData userData = null;
        byte[] data = null;
        // The body is expected to be a protobuf UserData. If parsing fails the raw bytes are read
        // as text: "-1" or "-2" ends the whole sync, skipping even refreshConvListNum, while any
        // other failure leaves userData null and falls through to the unread recount only.
        try {
            data = response.getByteDate();
            userData = ProtoIM.UserData.parseFrom(data);
        } catch (Exception e) {
            e.printStackTrace();
            if (data != null) {
                String errorcode = new String(data);
                Logger.d("pullConversationList:数据解析异常 errorcode:" + errorcode);
                if ("-1".equals(errorcode)
                        || "-2".equals(errorcode)) {
                    return;
                } else {
                    userData = null;
                }
            } else {
                userData = null;
            }
        }
        // Saving, unread counting, follow-up pulls and the new sync mark all happen only when the
        // body decoded.
        if (userData != null) {
            // The decoder returns a Data whose getData is a JSON array, mapped here to
            // XConversation objects; the file download prefix, app context and user id are passed
            // in for decoding.
            Data data1 = UnpackFactory.getGroupConversationList(null, getImFileDownPath(), IMManager.getManager().getAppContext(), userId, userData);
            List<XConversation> groupList = JSON.parseArray(data1.getData(), XConversation.class); // 服务端返回的会话列表
            String extra = userData.getExtra();
            // Device time is the fallback; when extra is present its time field replaces it, so
            // the saved sync mark follows the server. Example: extra {"time":1700} makes
            // serverCurrentTime 1700.
            long serverCurrentTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(extra)) {
                JSONObject extraObject = JSON.parseObject(extra);
                serverCurrentTime = extraObject.getLong("time");
            }


            // Rows are written before the unread counts and offline pulls below, which read seq
            // fields of these same conversations.
            XConversationDao.saveOrUpdateForGetGroupList(groupList);
            for (XConversation conversation : groupList) { // 同步消息数量
                oldGroupIdList.remove(conversation.getGroupId());
                // Only a positive offline count is added to Muc's unread count for that group;
                // zero or negative values are ignored.
                int unReadNum = conversation.getMessagesRelOffLineSize();
                if (unReadNum > 0) {
                    Muc.getInstance().addUnReadNum(conversation.getGroupId(), unReadNum);
                }
            }
            // Both calls run synchronously on this thread with a null callback, so their only
            // effect is updating stickie time and shield status in the database.
            if (!oldGroupIdList.isEmpty()) {
                getGroupTopListByGrpIds(oldGroupIdList, null); // 拉取置顶
                getGroupShiledListByGrpIds(oldGroupIdList, null); // 拉取屏蔽
            }
            Logger.d("ImBusiness 获取会话列表成功 extra:" + extra + ": groupSize:" + groupList.size());
            Muc.getInstance().getGroupListUpdateConversation();
            // Offline messages are pulled only after the list is saved because pages are computed
            // from each conversation's maxSeq and receiveSeq; pullOfflineMsg itself ends with
            // pullOfflineNotice, so notices are pulled on both branches.
            if (!groupList.isEmpty()) {
                pullOfflineMsg(groupList);// 会话列表拉取成功之后，再拉取消息列表
            } else {
                Logger.d("ImBusiness 获取会话列表为空，现获取功能性离线消息。。。");
                pullOfflineNotice();
            }
            // 保存上一次获取会话列表的最后时间戳
            XData syncTime = new XData();
            // The new mark is written only after the message and notice pulls return, so if an
            // exception interrupts them the old mark stays and the next sync asks again from it.
            syncTime.setKey("getGroupListTime");
            syncTime.setValue(String.valueOf(serverCurrentTime));
            syncTime.setType(0);
            XDataDao.saveOrUpdate(syncTime);
            Muc.getInstance().updateChatOnNetChanged();
        }
        // Reached after a successful sync and after an unparsed body other than "-1" or "-2", so
        // the unread counts are rebuilt from the local database in both cases.
        refreshConvListNum();
    }

    /**
     * 获取会话列表后，统计每个会话的未读数量
     */
    public void refreshConvListNum() {
        // Counts unread messages per group in the database, passes the map to Muc and then
        // notifies conversation listeners so the list redraws with the new numbers.
        Map<String, Integer> list = XMessageDao.getUnReadMsgCountByGrpIdList();
        Muc.getInstance().addAllMapConverListNum(list);
        Muc.getInstance().conversationListChangeListener();
    }

    /**
     * 拉取所有功能性离线消息
     */
    private void pullOfflineNotice() {
        // beginSendTime 0 asks for the first page; pullOnePageNotice requests later pages itself.
        pullOnePageNotice(0);
    }

    /**
     * 拉取一页功能性离线消息
     *
     * @param beginSendTime 时间戳，往前多少条
     */
    private void pullOnePageNotice(long beginSendTime) {
        // Shares the 403, network-failure and parse-error handling of the conversation pull; any
        // failure stops the chain of pages at this page.
        APIResponse response = msgApi.pullOfflineNotice(beginSendTime, pageSize);
        if (response.getCode() == 403) {
            if (Muc.getInstance().getGlobleListener() != null) {
                Muc.getInstance().getGlobleListener().onTokenTimeOut();
            }
            return;
        } else if (response.getCode() == 1) {
            Logger.d("pullOnePageNotice: 网络访问失败");
            return;
        }
        ProtoIM.UserData userData = null;
        byte[] data = null;
        try {
            data = response.getByteDate();
            userData = ProtoIM.UserData.parseFrom(data);
        } catch (Exception e) {
            e.printStackTrace();
            if (data != null) {
                String errorcode = new String(data);
                Logger.d("pullOnePageNotice:数据解析异常 errorcode:" + errorcode);
                if ("-1".equals(errorcode)
                        || "-2".equals(errorcode)) {
                    return;
                } else {
                    userData = null;
                }
            } else {
                userData = null;
            }
        }
        // A page is dispatched only when extra, its hasNextPage field and the data array are all
        // present; missing any of them drops the page silently.
        if (userData != null) {
            Data data1 = UnpackFactory.getOfflineNoticeMessage(null, userData);
            String extra = userData.getExtra();
            // Without extra there is no paging flag, so the method returns before the page reaches
            // Sender.
            if (TextUtils.isEmpty(extra)) {
                return;
            }
            JSONObject extraObject = JSON.parseObject(extra);
            if (extraObject == null) {
                return;
            }
            int hasNextPage = extraObject.getInteger("hasNextPage");
            // An empty data string also returns before dispatch, so an empty page ends the chain.
            String dataArray = data1.getData();
            if (TextUtils.isEmpty(dataArray)) {
                return;
            }
            JSONArray msgArray = JSON.parseArray(dataArray);
            Logger.d("ImBusiness 获取离线通知消息成功 extra2:" + extra + ": noticeSize:" + msgArray.size());
            // The whole decoded page goes to Sender's onMessage before the next page is requested.
            Sender.getSender().onMessage(data1);
            // Paging is recursive: the sendTime of the last notice on this page becomes the next
            // beginSendTime. Example: hasNextPage 1 and last sendTime 5000 requests the next page
            // from 5000; a sendTime of 0 or less stops the chain.
            if (hasNextPage == 1 && msgArray.size() > 0) {
                JSONObject lastMsgObject = msgArray.getJSONObject(msgArray.size() - 1);
                XMessage msg = JSON.parseObject(lastMsgObject.toJSONString(), XMessage.class);
                long pagationTime = msg.getSendTime();
                if (pagationTime > 0) {
                    pullOnePageNotice(pagationTime);
                }
            }
        }
    }


    /**
     * 分页获取对应groupId的消息
     *
     * @param groupId    会话的groupId
     * @param beginSeqId 消息序列号
     * @param pageSize   数量
     * @param callBack   回调接口
     */
    public void getListMessageForPage(final String groupId, final long beginSeqId, final int pageSize, final IMCallBack callBack) {
        // Runs on the cached background executor; callBack may be null, receives Error(-1, 0) on
        // 403 or network failure and Complete(0, messages) when decoding yields a list.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {

            @Override
            public void run() {
                APIResponse response = msgApi.pullOfflineMsg(groupId, beginSeqId, pageSize);
                // The token listener fires first and the caller still gets an Error, so both are
                // notified on 403.
                if (response.getCode() == 403) {
                    if (Muc.getInstance().getGlobleListener() != null) {
                        Muc.getInstance().getGlobleListener().onTokenTimeOut();
                    }
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                    return;
                } else if (response.getCode() == 1) {
                    Logger.d("getListMessageForPage: 网络访问失败");
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                    return;
                }
                ProtoIM.UserData userData = null;
                byte[] data = null;
                try {
                    data = response.getByteDate();
                    userData = ProtoIM.UserData.parseFrom(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Error codes "-1" and "-2" report Error(-1, errorcode) with the code string;
                    // any other parse failure leaves userData null and reports Error(-1, 0) in the
                    // else branch below.
                    if (data != null) {
                        String errorcode = new String(data);
                        if ("-1".equals(errorcode)
                                || "-2".equals(errorcode)) {
                            Logger.d("getListMessageForPage:数据解析异常 errorcode:" + errorcode);
                            if (callBack != null) {
                                callBack.Error(-1, errorcode);
                            }
                            return;
                        }
                    }
                }
                if (userData != null) {
                    // Messages are decoded against the current server time and user id; when the
                    // decoder returns null neither Complete nor Error is called.
                    List<XMessage> messages = SenderUtil.pageHistoryMessage(groupId, getIMServerCurTime(), userId, userData);
                    if (messages != null) {
                        Logger.d("getListMessageForPage 获取离线消息成功: beginSeqId:" + beginSeqId + " size:" + messages.size());
                        if (callBack != null) {
                            callBack.Complete(0, messages);
                        }
                    }
                } else {
                    Logger.d("getListMessageForPage 获取离线消息失败");
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                }
            }
        });


    }

    /**
     * 离线消息拉取
     *
     * @param grouplist
     */
    private void pullOfflineMsg(List<XConversation> grouplist) {
        // Runs synchronously on the thread doing the conversation pull; each conversation is
        // handled in order, so one slow page request delays the rest.
        if (grouplist != null) {
            Logger.e("pullOfflineMsg getGroupConversationList ok size:" + grouplist.size());
            for (XConversation conversation : grouplist) {
                long maxSeqId = conversation.getMaxSeq();
                // Only the backlog beyond the newest 20 messages is fetched here: unReadNum =
                // maxSeq - receiveSeq - 20. Example: maxSeq 100, receiveSeq 30 gives 50, so with
                // pageSize 20 two full pages start at seq 80 and 60, then 10 more from seq 40.
                int unReadNum = (int) (maxSeqId - conversation.getReceiveSeq() - 20L);
                if (unReadNum > 0) {
                    //拉取一整页最新消息
                    int pageNum = unReadNum / pageSize;
                    int lessNum = unReadNum % pageSize;
                    long endSeqId = maxSeqId - pageSize;
                    for (int i = 0; i < pageNum; i++) {
                        // 拉取消息
                        pullConvOfflineMsg(conversation.getGroupId(), endSeqId, conversation.getReadSeq(), pageSize);
                        endSeqId = endSeqId - pageSize;
                        // Conversation listeners are notified after each page so the list can
                        // refresh while later pages are still loading.
                        Muc.getInstance().conversationListChangeListener();
                    }
                    if (lessNum > 0) {// 拉取剩下的最新消息
                        pullConvOfflineMsg(conversation.getGroupId(), endSeqId, conversation.getReadSeq(), lessNum);
                        Muc.getInstance().conversationListChangeListener();
                    }
                }
                // The ack is sent for every returned conversation, whether or not pages were
                // pulled; receiveSeq in the database moves to maxSeq only in Complete, so a failed
                // ack keeps the old value for the next sync.
                IMManager.getManager().sendNoticeMessageAck(conversation.getGroupId(), "", conversation.getMaxSeq(), new IMCallBack() {
                    @Override
                    public void Complete(int v, Object contents) {
                        Logger.d("getGroupConversationList sendNoticeMessageAck ok maxseqid:" + maxSeqId);
                        XConversationDao.updateConversationReceiveSeqId(conversation.getGroupId(), maxSeqId);
                    }

                    @Override
                    public void Error(int v, Object contents) {
                        Logger.d("getGroupConversationList sendNoticeMessageAck error");
                    }
                });
                Logger.d("getGroupConversationList grpid:" + conversation.getGroupId() + " maxseq:" + conversation.getMaxSeq() + " initseq:" + conversation.getInitSeq() + " recvseq:" + conversation.getReceiveSeq()
                        + " readseq:" + conversation.getReadSeq());
            }
        }
        // 离线提醒
        if (grouplist != null && !grouplist.isEmpty()) {
            // Offline alerts are fired only for a non-empty list.
            Muc.getInstance().fireOfflineAlertMessage(grouplist);
        }
        // Runs even when grouplist is null, so functional notices are pulled after the message
        // pages in every call.
        pullOfflineNotice();// 最后拉取功能性离线消息
    }

    /**
     * 拉取消息
     *
     * @param groupId    会话的groupId
     * @param startSeqid 起始消息序号
     * @param initSeqid  会话已读消息序号
     * @param pageSize   数量
     */
    private void pullConvOfflineMsg(String groupId, long startSeqid, long initSeqid, int pageSize) {
        // The request is synchronous, so the caller's page loop waits for each response before
        // asking for the next range.
        APIResponse response = msgApi.pullOfflineMsg(groupId, startSeqid, pageSize);
        if (response.getCode() == 403) {
            if (Muc.getInstance().getGlobleListener() != null) {
                Muc.getInstance().getGlobleListener().onTokenTimeOut();
            }
            return;
        } else if (response.getCode() == 1) {
            Logger.d("pullConvOfflineMsg: 网络访问失败");
            return;
        }
        ProtoIM.UserData userData = null;
        byte[] data = null;
        try {
            data = response.getByteDate();
            userData = ProtoIM.UserData.parseFrom(data);
        } catch (Exception e) {
            e.printStackTrace();
            if (data != null) {
                String errorcode = new String(data);
                if ("-1".equals(errorcode)
                        || "-2".equals(errorcode)) {
                    Logger.d("pullConvOfflineMsg:数据解析异常 errorcode:" + errorcode);
                    return;
                } else {
                    userData = null;
                }
            } else {
                userData = null;
            }
        }
        if (userData != null) {
            Logger.d("ImBusiness 获取离线消息成功: beginSeqId:" + startSeqid + ": msgSize:" + userData.getMsgList().size() + " readSeqId:" + initSeqid);
            // Decoded messages are handled inside SenderUtil with the server time, user id and
            // read seq; nothing is returned, and every failure path above only logs.
            SenderUtil.pageOfflineMessage(getIMServerCurTime(), userId, initSeqid, userData);

        }
    }


    /**
     * 查询群屏蔽信息
     *
     * @param groupID   群id
     * @param groupType 群类型
     */
    public void getIsShield(final String groupID, final int groupType, final ResponseHandler callBack) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // On 403 and network failure callBack.onFailure is called directly; on a server
                // rejection the failure goes through sendFailureMessage.
                APIResponse apiResponse = msgApi.getIsShield(groupID, groupType);
                if (apiResponse.getCode() == 403) {
                    if (Muc.getInstance().getGlobleListener() != null) {
                        Muc.getInstance().getGlobleListener().onTokenTimeOut();
                    }
                    callBack.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                    return;
                } else if (apiResponse.getCode() == 1) {
                    Logger.d("getIsShield: 网络访问失败");
                    callBack.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                    return;
                }

                // On success the isShield value in the JSON data is written to the database before
                // callBack receives it; the in-memory conversation is not touched here.
                if (apiResponse.success()) {
                    JSONObject jsonObject = JSON.parseObject(apiResponse.getData());
                    int isShield = jsonObject.getInteger("isShield");
                    XConversationDao.updateConversationShieldStatus(groupID, isShield);
                    if (callBack != null) {
                        callBack.sendSuccessMessage(isShield);
                    }
                } else {
                    if (callBack != null) {
                        callBack.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
                    }
                }
            }
        });

    }


    /**
     * 先缓存到本地, 然后更新服务器, 成功后删除缓存
     *
     * @param groupId   groupId
     * @param isShield  0 不屏蔽; 1 屏蔽
     * @param groupType 群类型
     * @param callBack  callback
     */
    public void shieldGroup(final String groupId, final int isShield, final int groupType, final ResponseHandler callBack) {
        // The pending change is cached as XData type 3 keyed by group id before any request, so
        // uploadGroupTopWhenLogin can resend it. Example: isShield 1 and groupType 2 store the
        // value {val:1,type:2}.
        XData xData = new XData();
        xData.setKey(groupId);
        xData.setValue("{val:" + String.valueOf(isShield) + ",type:" + groupType + "}");
        xData.setType(3);
        XDataDao.saveOrUpdate(xData);
        // The HTTP call runs on the cached background executor; this method returns as soon as the
        // cache row is written.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                setShieldGroupByHttp(groupId, isShield, groupType, new ResponseHandler() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        // Only on success is the cache row deleted and the database plus in-memory
                        // conversation updated; on failure the row stays for the next replay.
                        XDataDao.delete(3, groupId);
                        updateConversationShieldStatus(groupId, isShield);
                        if (callBack != null) {
                            callBack.sendSuccessMessage();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content, long errorCode) {
                        super.onFailure(error, content, errorCode);
                        // The caller is told of the failure; the cached row written above is not
                        // removed.
                        if (callBack != null) {
                            callBack.sendFailureMessage(error, content, errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * http方式设置屏蔽
     *
     * @param groupId   groupId
     * @param isShield  0 不屏蔽; 1 屏蔽
     * @param groupType 群类型
     * @param callBack  callback
     */
    private void setShieldGroupByHttp(String groupId, final int isShield, int groupType, final ResponseHandler callBack) {
        // Runs synchronously; the caller chooses the thread. A 403 also fires the token-timeout
        // listener before onFailure.
        APIResponse apiResponse = msgApi.shieldGroup(groupId, isShield, groupType);
        if (apiResponse.getCode() == 403) {
            if (Muc.getInstance().getGlobleListener() != null) {
                Muc.getInstance().getGlobleListener().onTokenTimeOut();
            }
            callBack.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
            return;
        } else if (apiResponse.getCode() == 1) {
            Logger.d("shieldGroup: 网络访问失败");
            callBack.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
            return;
        }
        // success() on the response decides between sendSuccessMessage and sendFailureMessage,
        // each skipped when callBack is null.
        if (apiResponse.success()) {
            if (callBack != null) {
                callBack.sendSuccessMessage();
            }
        } else {
            if (callBack != null) {
                callBack.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
            }
        }
    }

    /**
     * 已读回执消息
     * 如果失败则缓存  等下次登陆后再发送
     */
    public void sendReadReportMsg(final XMessage message, final IMCallBack callback) {

        // The result is forwarded to the caller unchanged; an Error additionally caches the
        // payload for a later retry.
        CommonSender.getCommonSender().sendReadReportMsg(message, new IMCallBack() {
            @Override
            public void Complete(int code, Object result) {
                if (callback != null) {
                    callback.Complete(code, result);
                }

            }

            @Override
            public void Error(int code, Object object) {
                if (callback != null) {
                    callback.Error(code, object);
                }
                // Only a non-empty String payload is cached, as XData type 1 keyed by message id;
                // uploadReadReportWhenLogin later parses that text as JSON with fromuid, groupid
                // and messageid.
                if (object != null && object instanceof String) {
                    String content = (String) object;
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    XData xData = new XData();
                    xData.setKey(message.getMsgId());
                    xData.setValue(content);
                    xData.setType(1);
                    XDataDao.saveOrUpdate(xData);
                }
            }
        });

    }

    /**
     * 上传置顶
     */
    public void uploadGroupTopWhenLogin() {
        // Replays cached top (type 2) and shield (type 3) changes synchronously on the caller's
        // thread; each row is deleted only when its request succeeds, so failed rows remain for
        // the next call.
        List<XData> topList = XDataDao.getXDataListByType(2);
        // 置顶, 取消置顶本地缓存后上传服务器
        List<XData> shieldList = XDataDao.getXDataListByType(3);
        // 是否屏蔽, 屏蔽本地缓存后上传服务器
        for (final XData topData : topList) {
            // "1" means pin; any other value, including the "0" written by setGroupTopToServer,
            // means unpin.
            boolean isTop = topData.getValue().equals("1");
            setGroupTopByHttp(topData.getKey(), isTop, new ResponseHandler() {
                @Override
                public void onSuccess(Object data) {
                    XDataDao.delete(2, topData.getKey());
                }
            });
        }
        for (final XData shieldData : shieldList) {
            // Reads back the val and type fields written by shieldGroup; getIntValue gives 0 for a
            // missing field.
            JSONObject jsonObject = JSON.parseObject(shieldData.getValue());
            int isShield = jsonObject.getIntValue("val");
            int groupType = jsonObject.getIntValue("type");
            setShieldGroupByHttp(shieldData.getKey(), isShield, groupType, new ResponseHandler() {
                @Override
                public void onSuccess(Object data) {
                    XDataDao.delete(3, shieldData.getKey());
                }
            });
        }
    }

    /**
     * 上传本地缓存的已读回执
     */
    public void uploadReadReportWhenLogin() {
        // Each cached receipt is rebuilt into an XMessage carrying only sender, group and message
        // id, then sent through CommonSender.
        List<XData> reportList = XDataDao.getXDataListByType(1);
        for (final XData reportData : reportList) {
            final JSONObject jsonObject = JSON.parseObject(reportData.getValue());
            final XMessage message = new XMessage();
            message.setSenderId(jsonObject.getLong("fromuid"));
            message.setGroupId(jsonObject.getString("groupid"));
            message.setMsgId(jsonObject.getString("messageid"));
            CommonSender.getCommonSender().sendReadReportMsg(message, new IMCallBack() {
                @Override
                public void Complete(int code, Object v) {
                    // The cached row is removed on Complete; on Error it is kept for the next
                    // replay.
                    XDataDao.delete(1, message.getMsgId());
                }

                @Override
                public void Error(int code, Object v) {
                }
            });
        }
    }

    /**
     * 设置置顶, 先缓存到本地, 成功后删除缓存并更新会话排序
     *
     * @param groupId  groupId
     * @param isTop    是否置顶
     * @param callback callback
     */
    public void setGroupTopToServer(final String groupId, final boolean isTop, final ResponseHandler callback) {
        // An empty group id returns without caching, sending a request or calling back.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        XData xData = new XData();
        xData.setKey(groupId);
        // Cached as "1" or "0" under XData type 2 before the request, so the change can be
        // replayed if the call fails.
        xData.setValue(isTop ? "1" : "0");
        xData.setType(2);
        XDataDao.saveOrUpdate(xData);
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {

            @Override
            public void run() {
                setGroupTopByHttp(groupId, isTop, new ResponseHandler() {
                    @Override
                    public void onSuccess(Object response) {
                        // setTop updates memory and database before the cache row is removed and
                        // the caller is told.
                        setTop(groupId, isTop);
                        XDataDao.delete(2, groupId);
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content, long errorCode) {
                        if (callback != null) {
                            callback.onFailure(error, content, errorCode);
                        }
                    }
                });
            }
        });
    }


    /**
     * http方式设置置顶
     *
     * @param groupId  groupId
     * @param isTop    是否置顶
     * @param callback callback
     */
    private void setGroupTopByHttp(String groupId, boolean isTop, ResponseHandler callback) {
        try {
            // There is no 403 branch here; any code other than 1 is judged by success().
            APIResponse apiResponse = msgApi.setGroupTopToServer(groupId, isTop);
            if (apiResponse.getCode() == 1) {
                if (callback != null) {
                    callback.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                }
                return;

            }
            // The whole APIResponse is handed to onSuccess.
            if (apiResponse.success()) { // 置顶成功
                if (callback != null) {
                    callback.onSuccess(apiResponse);
                }
            } else { // 置顶失败
                if (callback != null) {
                    callback.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed; the callback is not invoked in that case.
            e.printStackTrace();

        }
    }

    /**
     * 群id查询群屏蔽信息  可以一次性拉取 屏蔽信息 列表
     *
     * @param groupIds groupid列表
     * @param callBack callback
     */
    public void getGroupShiledListByGrpIds(final List<String> groupIds, final ResponseHandler callBack) {
        try {
            // Synchronous batch query with no 403 branch; each returned item updates its database
            // row as it is read, and the caller gets a map of groupId to isShield at the end.
            APIResponse apiResponse = msgApi.getGroupShiledListByGrpIds(groupIds);
            if (apiResponse.getCode() == 1) {
                if (callBack != null) {
                    callBack.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                }
                return;
            }
            if (apiResponse.success()) {
                // 拉取成功后批量更新数据库
                JSONArray jsonArray = JSON.parseArray(apiResponse.getData());
                Map<String, Integer> shieldMap = new HashMap<>();
                for (int i = 0; i < jsonArray.size(); i++) {

                    // Each array element is turned back into text and parsed again as its own
                    // JSONObject.
                    JSONObject jsonObject = JSON.parseObject(jsonArray.get(i).toString());
                    String groupId = jsonObject.getString("groupId");
                    int isShield = jsonObject.getIntValue("isShield");
                    XConversationDao.updateConversationShieldStatus(groupId, isShield);

                    Logger.d("http getGroupShiledListByGrpIds " + " groupid:" + groupId + "  isShield:" + isShield);

                    shieldMap.put(groupId, isShield);
                }
                // The map holds only groups the server returned; requested ids missing from the
                // response are absent.
                if (callBack != null) {
                    callBack.onSuccess(shieldMap);
                }
            } else {
                if (callBack != null) {
                    callBack.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                }
            }
        } catch (Exception e) {
            // Any exception, including JSON parse errors, goes to onFailure with code 0 and the
            // exception message.
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailure(e, e.getMessage(), 0);
            }

        }
    }

    /**
     * 群id查询群置顶  可以一次性拉取置顶列表
     *
     * @param groupIds groupid列表
     * @param callBack callback
     */
    public void getGroupTopListByGrpIds(final List<String> groupIds, final ResponseHandler callBack) {
        try {
            // Same flow as the shield list: synchronous, no 403 branch, database updated per item,
            // map returned at the end.
            APIResponse apiResponse = msgApi.getGroupTopListByGrpIds(groupIds);
            if (apiResponse.getCode() == 1) {
                if (callBack != null) {
                    callBack.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                }
                return;
            }
            if (apiResponse.success()) {
                // 拉取成功后批量更新数据库
                JSONArray jsonArray = JSON.parseArray(apiResponse.getData());
                Map<String, Long> topMap = new HashMap<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = JSON.parseObject(jsonArray.get(i).toString());
                    String groupId = jsonObject.getString("groupId");
                    // stickieTime is stored per group as its stickie time. Example: an item
                    // {groupId:"g", stickieTime:42} writes 42 for g and puts g to 42 in the map.
                    long sortOrder = jsonObject.getLong("stickieTime");
                    XConversationDao.updateStickieTimeByGroupId(groupId, sortOrder);

                    Logger.d("http getGroupTopListByGrpIds " + " groupid:" + groupId + "  stickieTime:" + sortOrder);
                    topMap.put(groupId, sortOrder);
                }
                if (callBack != null) {
                    callBack.onSuccess(topMap);
                }
            } else {
                if (callBack != null) {
                    callBack.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailure(e, e.getMessage(), 0);
            }

        }
    }

    /**
     * 获取消息已读列表
     *
     * @param groupid  群组id
     * @param msgid    消息id
     * @param callBack 回调接口
     */
    public void getMsgReaderList(final String groupid, final String msgid, final ResponseHandler callBack) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the cached background executor; callBack is called without a null check,
                // so a handler is required.
                APIResponse apiResponse = msgApi.getMsgReaderList(groupid, msgid);
                if (apiResponse.getCode() == 403) {
                    if (Muc.getInstance().getGlobleListener() != null) {
                        Muc.getInstance().getGlobleListener().onTokenTimeOut();
                    }
                    callBack.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                    return;
                } else if (apiResponse.getCode() == 1) {
                    Logger.d("getMsgReaderList: 网络访问失败");
                    callBack.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                    return;
                }
                ProtoIM.UserData userData = null;
                try {
                    byte[] data = apiResponse.getByteDate();
                    userData = ProtoIM.UserData.parseFrom(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(null, "数据解析异常", -1);
                }
                if (userData != null) {
                    // The decoder returns readers as a JSON array, mapped to XReadMsg objects for
                    // onSuccess.
                    Data users = UnpackFactory.getListMsgReader(null, userData);
                    List<XReadMsg> xReadMsgs = JSON.parseArray(users.getData(), XReadMsg.class);
                    callBack.onSuccess(xReadMsgs);
                } else {
                    callBack.onFailure(null, "数据解析异常", -1);
                }
            }
        });
    }


    /**
     * 获取会话列表
     */
    public List<XConversation> getListGroupFromLocal() {
        // Muc's conversation map is filled from the database only while it is empty; after that
        // the map is read as it stands.
        if (Muc.getInstance().mapGroupList.isEmpty()) {
            List<XConversation> groups = XConversationDao.getAll();
            for (XConversation group : groups) {
                Muc.getInstance().mapGroupList.put(group.getGroupId(), group);
            }
        }
        List<XConversation> list = new ArrayList<XConversation>();
        for (XConversation xConversation : Muc.getInstance().mapGroupList.values()) {
            // Conversations with a non-zero isDel are left out of the returned list.
            if (xConversation.getIsDel() == 0) {
                list.add(xConversation);
            }
        }
        // Returns a new list, so callers can reorder it without touching the map.
        return sortConversation(list);
    }

    /**
     * 会话列表排序
     */
    private List<XConversation> sortConversation(List<XConversation> list) {
        // Conversations with a positive sortOrder are treated as pinned and placed ahead of the
        // rest; within each group the order is by draftTime, newest first. Example: pinned A
        // (draftTime 5) and B (9) with unpinned C (20) gives B, A, C.
        List<XConversation> top = new ArrayList<XConversation>();
        List<XConversation> normal = new ArrayList<XConversation>();
        for (XConversation xConversation : list) {
            if (xConversation.getSortOrder() > 0) {
                top.add(xConversation);
            } else {
                normal.add(xConversation);
            }
        }
        // 置顶列表按照时间倒序排序
        Collections.sort(top, new Comparator<XConversation>() {
            @Override
            public int compare(XConversation o1, XConversation o2) {
                // Compares the long values directly and returns -1, 0 or 1, so no long difference
                // is cast to int.
                if (o2.getDraftTime() == o1.getDraftTime()) {
                    return 0;
                } else if (o2.getDraftTime() > o1.getDraftTime()) {
                    return 1;
                }
                return -1;
            }
        });
        // 非置顶列表按照时间倒序排序
        Collections.sort(normal, new Comparator<XConversation>() {
            @Override
            public int compare(XConversation o1, XConversation o2) {
                if (o2.getDraftTime() == o1.getDraftTime()) {
                    return 0;
                } else if (o2.getDraftTime() > o1.getDraftTime()) {
                    return 1;
                }
                return -1;
            }
        });
        // Unpinned conversations are appended after the pinned ones in their sorted order.
        for (int i = 0; i < normal.size(); i++) {
            top.add(normal.get(i));
        }
        return top;
    }

    /**
     * 通过groupId获取会话
     */
    public XConversation getGroupById(String groupId) {
        // A miss in the map falls back to the database and caches the row found; when neither has
        // the group, null is returned and nothing is cached.
        XConversation xConversation = Muc.getInstance().mapGroupList.get(groupId);
        if (null == xConversation) {
            xConversation = XConversationDao.get(groupId);
            if (xConversation != null) {
                Muc.getInstance().mapGroupList.put(groupId, xConversation);
            }
        }
        return xConversation;
    }


    /**
     * 获取IM服务器时间
     */
    public long getIMServerCurTime() {
        // The value comes from PreferenceCache; getServerTime stores the server-minus-device
        // offset there through setIMServerDiffTime.
        return PreferenceCache.getIMServerCurrentTime();
    }

    /**
     * 获取服务端时间
     */
    public void getServerTime() {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the cached background executor with no callback; failures only log and
                // the previous offset stays.
                APIResponse apiResponse = msgApi.getServerTime();
                if (apiResponse.getCode() == 1) { // 表示网络访问失败，没有获取到
                    Logger.d("pullConversationList: 网络访问失败");
                    return;
                }

                // Only a body whose code field is 0 updates the offset.
                String data = apiResponse.getData();
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.getIntValue("code") == 0) {
                        long serverTime = jsonObject.getJSONObject("data").getLong("timestamp");
                        long curTime = System.currentTimeMillis();
                        // Offset is server time minus device time. Example: server 10500 and
                        // device 10000 store 500.
                        long diffTime = serverTime - curTime;
                        Logger.d("getServerTime: 获取服务端时间成功，差值：" + diffTime);
                        PreferenceCache.setIMServerDiffTime(diffTime);
                    }
                }
            }
        });


    }

    /**
     * 获取文件服务器、IM服务器和频道服务器地址
     */
    public void getConnectFileAddress(final ResponseHandler callBack) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // callBack is called without a null check on every path, so a handler is required.
                APIResponse apiResponse = msgApi.getConnectFileAddress();
                if (apiResponse.getCode() == 403) {
                    if (Muc.getInstance().getGlobleListener() != null) {
                        Muc.getInstance().getGlobleListener().onTokenTimeOut();
                    }
                    callBack.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
                    return;
                } else if (apiResponse.getCode() == 1) {
                    Logger.d("getConnectFileAddress: 网络访问失败");
                    callBack.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
                    return;
                }

                String data = apiResponse.getData();
                if (!TextUtils.isEmpty(data)) {
                    Logger.e("getConnectFileAddress : " + data);
                    // All five address objects are read from one JSON body; only largeFileUrl is
                    // checked for absence.
                    JSONObject jsonObject = JSON.parseObject(data);
                    JSONObject fileServerObject = jsonObject.getJSONObject("fileServerUrl");
                    JSONObject loadFileObject = jsonObject.getJSONObject("loadFileUrl");
                    JSONObject imServerObject = jsonObject.getJSONObject("imServerUrl");
                    JSONObject largeFileObject = jsonObject.getJSONObject("largeFileUrl");
                    JSONObject channelServerObject = jsonObject.getJSONObject("channelServerUrl");
                    // 拼接频道服务器地址 protocal://ip:port
                    String channelProtocol = channelServerObject.getString("protocal") + "://";
                    String channelIp = channelServerObject.getString("ip");
                    Integer channelPort = channelServerObject.getInteger("port");
                    StringBuilder builder = new StringBuilder();
                    if (!TextUtils.isEmpty(channelProtocol)) {
                        builder.append(channelProtocol);
                    }
                    if (!TextUtils.isEmpty(channelIp)) {
                        builder.append(channelIp);
                    }
                    if (channelPort != null && channelPort.intValue() > 0) {
                        builder.append(":");
                        builder.append(channelPort);
                    }
                    String channelServerUrl = builder.toString();
                    String fileServerUrl = fileServerObject.getString("protocal") + "://" + fileServerObject.getString("ip") + ":"
                            + fileServerObject.getInteger("port");
                    String loadFileUrl = loadFileObject.getString("protocal") + "://" + loadFileObject.getString("ip") + ":"
                            + loadFileObject.getInteger("port");
                    // The IM host and port are stored separately rather than as a URL; getInteger
                    // is unboxed into an int here.
                    String imServerIp = imServerObject.getString("ip");
                    int imServerPort = imServerObject.getInteger("port");
                    Logger.d("getConnectFileAddress fileServerUrl:" + fileServerUrl);
                    Logger.d("getConnectFileAddress loadFileUrl:" + loadFileUrl + " largeFileUrl:" + largeFileObject);
                    Logger.d("getConnectFileAddress imServerIp:" + imServerIp + " imServerPort:" + imServerPort);
                    Logger.d("getConnectFileAddress channelServerUrl:" + channelServerUrl);
                    PreferenceCache.setImUploadFileUrl(fileServerUrl);
                    PreferenceCache.setImLoadFileUrl(loadFileUrl);
                    PreferenceCache.setImIp(imServerIp);
                    PreferenceCache.setImPort(imServerPort);
                    PreferenceCache.setChannelURLPrefix(channelServerUrl);
                    // largeFileUrl is optional: when absent only a log line is sent to the server,
                    // and success is still reported with the other addresses saved.
                    if (largeFileObject != null) {
                        PreferenceCache.setLargeFileUrl(largeFileObject.getString("ip"));
                        PreferenceCache.setLargeFilePort(largeFileObject.getInteger("port"));
                    } else {
                        Logger.eToServer("largeFileUrl is null");
                    }
                    // Success is reported only after every address is written to PreferenceCache.
                    callBack.sendSuccessMessage();
                } else {
                    callBack.sendFailureMessage(null, "返回结果为空", 0);
                }
            }
        });
    }

    /**
     * 更新会话屏蔽状态（数据库和缓存）
     *
     * @param groupId  groupId
     * @param isShield 0 不屏蔽; 1 屏蔽
     */
    public void updateConversationShieldStatus(String groupId, int isShield) {
        // Updates the database row and, if the conversation is loaded, the cached object, so
        // readers of mapGroupList see the new value at once.
        XConversationDao.updateConversationShieldStatus(groupId, isShield);
        Map<String, XConversation> mapGroupList = Muc.getInstance().mapGroupList;
        if (mapGroupList.get(groupId) != null) {
            mapGroupList.get(groupId).setIsShield(isShield);
        }
    }

    /**
     * 更新会话置顶状态（数据库和缓存）
     *
     * @param groupId groupId
     * @param isTop   是否置顶
     */
    public void setTop(String groupId, boolean isTop) {
        long sortOrder;
        // Pinning uses the current server time as sortOrder, so the most recently pinned
        // conversation sorts first; unpinning stores 0, which sortConversation treats as unpinned.
        if (isTop) {
            sortOrder = PreferenceCache.getIMServerCurrentTime();
        } else {
            sortOrder = 0L;
        }
        XConversation conversation = Muc.getInstance().mapGroupList.get(groupId);
        if (conversation != null) {
            conversation.setSortOrder(sortOrder);
            // In memory a pin moves draftTime to the pin time and an unpin restores it to the last
            // send time.
            if (sortOrder != 0L) {
                conversation.setDraftTime(sortOrder);
            } else {
                conversation.setDraftTime(conversation.getSendTime());
            }
        }
        // The database call receives sortOrder for both the sort order and the draft time.
        XConversationDao.updateConversationSortOrderAndDraftTime(groupId, sortOrder, sortOrder);
    }

    /**
     * 把群组或者聊天的所有消息都标记成已读
     *
     * @param grpId 群组Id
     */
    public void markAllRecvMessageAsRead(String grpId) {
        // The cached unread count is removed first, then the group's received messages are marked
        // read in the database.
        Muc.getInstance().mapConverListNums.remove(grpId);
        XMessageDao.markAllRecvMessageAsRead(grpId);
    }

    /**
     * 获取所有图片消息
     */
    public List<XMessage> getAllImageMsgByGroupId(String groupId) {
        return XMessageDao.getAllImageMsgByGroupId(groupId);
    }

    /**
     * 获取所有未读消息的总数
     */
    public int getAllUnReadMsgCount() {
        return XMessageDao.getAllUnReadMsgCount();
    }

    /**
     * 统计带提醒标记的会话数量
     */
    public int getAllTipCntFlagCount() {
        return XConversationDao.getConverSationListCountByTipFlag();
    }

    /**
     * 更新会话提醒标记
     *
     * @param groupId    groupId
     * @param tipCntFlag 提醒标记
     */
    public int changeConvListMucTipCntFlag(String groupId, boolean tipCntFlag) {
        // The in-memory flag changes only when the conversation is loaded; the DAO's return value
        // is passed back to the caller.
        XConversation conversation = Muc.getInstance().mapGroupList.get(groupId);
        if (conversation != null) {
            conversation.setTipcntFlag(tipCntFlag);
        }
        return XConversationDao.updateConversationTipCntFlag(groupId, tipCntFlag);
    }

    /**
     * 创建一个会话
     */
    public XConversation createEmptyGroup(String groupId, int groupType) {
        // An existing conversation row is returned as is, with no listener fired.
        XConversation xConversation = XConversationDao.get(groupId);
        if (xConversation != null) {
            return xConversation;
        }
        // A placeholder message (type 1, empty body, own sender id, status 0, current server time)
        // seeds the new conversation's preview and is passed to listeners; the message itself is
        // not saved.
        XMessage msg = new XMessage();
        msg.setGroupId(groupId);
        msg.setGroupType(groupType);
        msg.setMsgBody("");
        msg.setMsgType(1);
        msg.setSenderId(userId);
        msg.setStatus(0);
        msg.setSendTime(getIMServerCurTime());
        XConversation receiveConversation = new XConversation();
        receiveConversation.setGroupId(msg.getGroupId());
        receiveConversation.setGroupType(msg.getGroupType());
        receiveConversation.setLastMessage(msg.getMsgBody());
        receiveConversation.setMsgType(msg.getMsgType());
        receiveConversation.setStatus(msg.getStatus());
        receiveConversation.setSendTime(msg.getSendTime());
        receiveConversation.setDraftTime(msg.getSendTime());
        // The new conversation is written to the database only; it reaches mapGroupList through
        // getGroupById or getListGroupFromLocal.
        XConversationDao.saveOrUpdate(receiveConversation);
        Muc.getInstance().fireMessageChangeListener(msg);
        return receiveConversation;
    }

    /**
     * 清除群组的@状态
     */
    public void setGroupAltState(String grpId) {
        XConversation grp = Muc.getInstance().mapGroupList.get(grpId);
        if (grp != null) {
            // Writes only when altYou is 1, so an unchanged conversation causes no database
            // update; a conversation not in the map is left alone.
            if (grp.getAltYou() == 1) { // 只有是altYou==1的时候才更新
                grp.setAltYou(0);
                Muc.getInstance().mapGroupList.put(grpId, grp);
                XConversationDao.updateConversationAltYouStatus(grpId, 0);
            }
        }
    }

    /**
     * 设置会话草稿
     */
    public void setGroupDraftMsg(String draftMsg, String grpId) {
        // Only conversations already in mapGroupList are handled; others are ignored without
        // touching the database.
        XConversation grp = Muc.getInstance().mapGroupList.get(grpId);
        if (grp != null) {
            // Clearing an existing draft restores draftTime to sendTime; clearing when there is no
            // draft returns without writing.
            if (TextUtils.isEmpty(draftMsg)) {
                if (!TextUtils.isEmpty(grp.getMsgDraft())) {
                    grp.setMsgDraft("");
                    grp.setDraftTime(grp.getSendTime());
                } else {
                    return;
                }
            } else {
                // A non-empty draft sets draftTime to device time, which moves the conversation up
                // in sortConversation's order.
                grp.setMsgDraft(draftMsg);
                grp.setDraftTime(System.currentTimeMillis());
            }
            // The whole conversation object is saved, so other in-memory changes to it are written
            // too.
            Muc.getInstance().mapGroupList.put(grpId, grp);
            XConversationDao.saveOrUpdate(grp);
        }
    }

    /**
     * 通过消息id查找消息
     */
    public XMessage getMessageById(String msgId) {
        return XMessageDao.getMessageByMsgId(msgId);
    }

    /**
     * 通过id和关键字获取消息列表
     */
    public List<XMessage> getMessageListByIdAndKeyWord(String grpId, String keywords) {
        List<XMessage> list = new ArrayList<>();
        // Empty keywords or group id return an empty list rather than null.
        if (TextUtils.isEmpty(keywords) || TextUtils.isEmpty(grpId)) {
            Logger.d("getMessageListByIdAndKeyWord params is error");
            return list;
        }
        // Replaces % with /%, or, when there is no %, _ with /_, before the DAO query. Example:
        // "50%_off" becomes "50/%_off".
        if (keywords.contains("%")) {
            keywords = keywords.replace("%", "/%");
        } else if (keywords.contains("_")) {
            keywords = keywords.replace("_", "/_");
        }
        list = XMessageDao.getMessageListByIdAndContent(grpId, keywords);
        return list;
    }

    /**
     * @param keywords 根据关键字获取搜索列表数据
     */
    public Map<XConversation, Long> getCountByKeyWord(String keywords) {
        Map<XConversation, Long> map = new HashMap<XConversation, Long>();
        // Empty keywords give an empty map.
        if (TextUtils.isEmpty(keywords)) {
            Logger.d("getCountByKeyWord params is error");
            return map;
        }
        if (keywords.contains("%")) {
            keywords = keywords.replace("%", "/%");
        } else if (keywords.contains("_")) {
            keywords = keywords.replace("_", "/_");
        }
        // Only conversations already in mapGroupList and not quit are searched, with one count
        // query each; groups with zero matches are left out of the map.
        Collection<XConversation> groupChatList = Muc.getInstance().mapGroupList.values();
        for (XConversation chat : groupChatList) {
            if (chat.getIsQuit() == 0) {
                long size = XMessageDao.getCountByKeyWord(chat.getGroupId(), keywords);
                if (size > 0) {
                    map.put(chat, size);
                }
            }
        }
        return map;
    }

    /**
     * 根据关键字获取搜索列表数据
     *
     * @param keywords 关键字
     */
    public Map<XConversation, List<XMessage>> getMessageMapByKeyWord(String keywords) {
        Map<XConversation, List<XMessage>> map = new HashMap<XConversation, List<XMessage>>();
        // Keywords are passed raw because getMessageListByIdAndKeyWord escapes them per
        // conversation.
        if (TextUtils.isEmpty(keywords)) {
            return map;
        }

        Collection<XConversation> groupChatList = Muc.getInstance().mapGroupList.values();
        for (XConversation chat : groupChatList) {
            if (chat.getIsQuit() == 0) {
                // Runs one list query per conversation not marked as quit; groups with no hits are
                // left out.
                List<XMessage> list = getMessageListByIdAndKeyWord(chat.getGroupId(), keywords);
                if (list != null && list.size() > 0) {
                    map.put(chat, list);
                }
            }
        }
        return map;
    }

    /**
     * 功能：设置附件已读状态
     *
     * @param msgId
     * @param isRead
     */
    public void setMessageAttachIsRead(String msgId, boolean isRead) {
        XMessageDao.updateMessageAttachIsRead("", msgId, isRead);
    }

    /**
     * 功能：设置消息扩展字段
     *
     * @param msgId
     * @param extra
     */
    public void setMessageExtra(String msgId, String extra) {
        XMessageDao.updateMessageExtra(msgId, extra);
    }


    /**
     * 功能：清除消息缓存数据
     */
    public void clearMessageData() {
        Muc.getInstance().messages.clear();
    }

    /**
     * 功能：把发送中的会话和消息状态更新为失败
     */
    public void setAllSendingMessageToFail() {
        XConversationDao.updateAllSendingConvToFail();    // 会话状态更新
        XMessageDao.updateSendingMessageToFail();    // 消息状态更新
        ChannelMessageDao.updateAllSendingMessageFailed(); // 频道消息状态更新
    }

    /**
     * 存储消息到数据库
     */
    public void saveMessage(XMessage message) {
        // The message is saved first, then the group's latest message is read back.
        XMessageDao.saveOrUpdate(message);

        // Listeners are notified only when the saved message is the group's latest, so updating an
        // older message leaves the conversation preview alone.
        XMessage lastMessage = XMessageDao.getLastMessage(message.getGroupId());

        // 保存的是会话最后一条消息时通知更新
        if (null != lastMessage && message.getMsgId().equals(lastMessage.getMsgId())) {
            Muc.getInstance().fireNoticeMessageChangeListener(lastMessage);
        }
    }

    /**
     * 获取最后一条消息
     *
     * @param grpId
     */
    public XMessage getLastMessage(String grpId) {
        return XMessageDao.getLastMessage(grpId);
    }

    /**
     * 获取会话
     */
    public List<XConversation> getConversations(int strictness) {
        return XConversationDao.getConversations(strictness);
    }

    /**
     * 获取会话草稿
     *
     * @param groupId talkId
     */
    public String getDraftMsg(String groupId) {
        XConversation conversation = XConversationDao.get(groupId);
        if (conversation != null) {
            return conversation.getMsgDraft();
        }
        return "";
    }


    /**
     * 根据图片地址和组id获取本地图片路径
     *
     * @param msg      消息体
     * @param pathType 图片类型 1、2 原图; 3 小缩略图
     * @return 图片路径
     */
    public String getLocalImagePath(XMessage msg, int pathType) {
        // The file name is attachId plus an extension taken from originalPath.
        String attachId = msg.getAttachId();
        String groupPath = getLocalFilePath(msg.getGroupId());

        // 根据图片原始路径 获取图片后缀
        String originalPath = msg.getOriginalPath();
        // Known image extensions gain a leading dot; any other extension is kept without a dot,
        // and only a missing one falls back to .jpg. Example: "a.PNG" gives ".png".
        String suffix = "";
        if (!TextUtils.isEmpty(originalPath)) {
            int index = originalPath.lastIndexOf(".");
            if (index != -1) {
                suffix = originalPath.substring(index + 1).toLowerCase();
                if (suffix.equals("jpeg") || suffix.equals("gif") || suffix.equals("png") ||
                        suffix.equals("jpg") || suffix.equals("bmp") || suffix.equals("tif") ||
                        suffix.equals("webp")) {
                    suffix = "." + suffix;
                }
            }
        }
        // Reached with an empty suffix when originalPath is empty, has no dot, or ends with a dot.
        if (TextUtils.isEmpty(suffix)) {
            suffix = ".jpg";
        }

        String imgName = "";
        // pathType 1 and 2 share the full-size name and 3 adds "_Small"; any other value returns
        // just the folder path. Example: attachId x with ".png" and pathType 3 gives folder +
        // "x_Small.png".
        switch (pathType) {
            case 1:// 原图
            case 2:
                imgName = attachId + suffix;
                break;
            case 3:// 小缩略图
                imgName = attachId + "_Small" + suffix;
                break;
        }
        return groupPath + imgName;
    }

    /**
     * 获取本地语音路径 发送方语音路径 文件名为 attachId  接收方为 attachUrl
     *
     * @param msg 需要消息体 根据senderId来判断是本地还是收到消息
     * @return 语音路径
     */
    public String getLocalVoicePath(XMessage msg) {

        String voiceName = "";
        String groupPath = getLocalFilePath(msg.getGroupId());
        // Own voice files are named attachId.amr; received ones use attachUrl, resolved so the
        // result stays inside the group folder.
        if (msg.getSenderId() == this.userId) {
            voiceName = msg.getAttachId() + ".amr";
        } else {
            return resolveInGroupFolder(groupPath, msg.getAttachUrl());
        }
        return groupPath + voiceName;
    }

    /**
     * 拼接会话文件夹下的文件路径，结果始终位于该文件夹内
     *
     * @param groupPath 会话文件夹路径
     * @param name      文件名
     * @return 文件路径
     */
    private String resolveInGroupFolder(String groupPath, String name) {
        // A null name is joined as the text "null" without further checks.
        if (name == null) {
            return groupPath + name;
        }
        // The joined path is canonicalized and kept only if it lies strictly under the canonical
        // folder; an IOException also falls through to the name-only path below.
        String path = groupPath + name;
        try {
            String base = new File(groupPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (target.startsWith(base + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the last name component is used, and "." or ".." becomes empty. Example: folder
        // "/g/" and name "../x.amr" resolve outside, so "/g/x.amr" is returned.
        String fileName = new File(name).getName();
        if (".".equals(fileName) || "..".equals(fileName)) {
            fileName = "";
        }
        return groupPath + fileName;
    }


    /**
     * 获取本地视频或者第一帧图片路径
     *
     * @param msg      需要消息体 根据senderId来判断是本地还是收到消息
     * @param pathType 1 第一帧图片; 2 视频
     * @return 视频路径
     */
    public String getLocalVideoAndPicPath(XMessage msg, int pathType) {
        String attachId = msg.getAttachId();
        String groupPath = getLocalFilePath(msg.getGroupId());
        // Own files use attachId with the suffixes used by createVideoAndPicPath: "_img.jpg" for
        // the first frame and "_vedio.mp4" for the video.
        if (msg.getSenderId() == this.userId) {
            if (pathType == 1) {
                return groupPath + attachId + "_img.jpg";
            } else if (pathType == 2) {
                return groupPath + attachId + "_vedio.mp4";
            }
        } else {
            // Received files derive the video name from attachUrl by swapping "_img.jpg" for
            // "_vedio.mp4", and both names are kept inside the group folder; a pathType other than
            // 1 or 2 returns an empty string.
            String attachUrl = msg.getAttachUrl();
            if (pathType == 1) {
                return resolveInGroupFolder(groupPath, attachUrl);
            } else if (pathType == 2) {
                return resolveInGroupFolder(groupPath, attachUrl.replace("_img.jpg", "_vedio.mp4"));
            }
        }
        return "";
    }

    /**
     * 拷贝视频文件+ 截取第一帧图片并压缩
     *
     * @param srcPathInner    需要拷贝的路径
     * @param groupID         群组id
     * @param callbackForCopy 拷贝回调
     */
    public void copyLocalVideo(String srcPathInner, String groupID, IMMediaUtils.CopyVideoInThreadCallback callbackForCopy) {
        // Index 0 is the uuid file name, 1 the video path and 2 the first-frame path; all three go
        // to IMMediaUtils.copyVideoInThread together with the callback.
        String pathVideoAndPic[] = createVideoAndPicPath(groupID);
        String fileName = pathVideoAndPic[0];
        String videoPath = pathVideoAndPic[1];
        String imgPathFirst = pathVideoAndPic[2];
        IMMediaUtils.copyVideoInThread(srcPathInner, fileName, videoPath, imgPathFirst, callbackForCopy);
    }

    /**
     * 创建一个视频文件路径  格式要求为 groundID/attachID_img.jpg - 第一帧图片
     * groundID/attachID_vedio.mp4 - 视频
     *
     * @param groupID 群组ID
     * @return 文件名、视频路径、第一帧图片路径
     */
    public String[] createVideoAndPicPath(String groupID) {
        // Each call takes a new uuid, so repeated calls give distinct paths; an empty folder path
        // leaves bare file names.
        String[] result = new String[3];
        String path = getLocalFilePath(groupID);
        String fileName = Utils.uuid();
        result[0] = fileName;
        result[1] = path + fileName + "_vedio.mp4";
        result[2] = path + fileName + "_img.jpg";
        return result;
    }

    /**
     * 创建一个语音文件路径  格式要求为 groundID/attachID.amr
     *
     * @param groupID 群组ID
     * @return 语音文件路径
     */
    public String createVoiceFilePath(String groupID) {
        // The uuid name means each recording gets its own file in the group folder.
        String path = getLocalFilePath(groupID);
        String fileName = Utils.uuid();
        return path + fileName + ".amr";
    }

    /**
     * 创建一个图片路径，此图片为定位发送的定位图片
     *
     * @param groupID 群组ID
     * @return 图片路径
     */
    public String createLocationPicPath(String groupID) {
        String path = getLocalFilePath(groupID);
        String fileName = Utils.uuid();
        return path + fileName + ".jpg";
    }

    /**
     * 根据groupID获取本地文件夹路径
     *
     * @param groupEID 群组EID
     * @return 本地文件夹路径
     */
    private String getLocalFilePath(String groupEID) {
        // A null or empty folder path becomes "", so callers can always concatenate the result.
        String path = ImFilePathUtils.getGroupFolderPath(groupEID);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return "";
    }

    /**
     * 获取单聊groupid
     */
    public String getGroupId(long targetId) {
        // Puts the smaller id first so both users derive the same private-chat id. Example: userId
        // 7 with target 3 gives "3_7", and userId 3 with target 7 gives the same.
        return userId > targetId ? targetId + "_" + userId : userId + "_" + targetId;
    }

    /**
     * 删除消息
     */
    public void deleteMessage(XMessage message) {
        // The latest message is read before the soft delete, so the check below compares against
        // the message that was last before this call.
        XMessage lastMessage = XMessageDao.getLastMessage(message.getGroupId());
        // 直接更新消息
        message.setDelete(true);
        // Soft delete: the row stays with its delete flag set, and the message is then dropped
        // from DelaySend's pool.
        XMessageDao.saveOrUpdate(message);

        // 将消息从发送池中删除
        DelaySend.getInstance().removeMessageFromPool(message.getMsgId());

        // The cached conversation is used only when the deleted message was the latest one.
        XConversation conversation = Muc.getInstance().mapGroupList.get(message.getGroupId());
        //判断当前消息是最后一条消息，修改会话的最新状态
        if (null != lastMessage && message.getMsgId().equals(lastMessage.getMsgId())) {
            // The previous message becomes the conversation's preview, copying send time, body,
            // id, type, status and both extras.
            XMessage lastMsg = XMessageDao.getPreMessage(message);
            if (null != lastMsg) {
                conversation.setSendTime(lastMsg.getSendTime());
                conversation.setLastMessage(lastMsg.getMsgBody());
                conversation.setLastMessageID(lastMsg.getMsgId());
                conversation.setMsgType(lastMsg.getMsgType());
                conversation.setStatus(lastMsg.getStatus());
                conversation.setExtra(lastMsg.getExtra());
                conversation.setNoticeExtra(lastMsg.getJsonExtra());
            } else {
                // With no earlier message the preview resets to an empty type-1 message with
                // status 0; sendTime is left as it was.
                conversation.setLastMessage("");
                conversation.setLastMessageID("");
                conversation.setMsgType(1);
                conversation.setStatus(0);
                conversation.setExtra("");
                conversation.setNoticeExtra("");
            }
            XConversationDao.saveOrUpdate(conversation);
        }
    }

    /**
     * 获取指定消息类型的消息列表
     *
     * @param grpId      典型的groupid
     * @param msgTypeLst 消息类型列表
     * @param msgStatus  消息状态列表
     * @return list
     */
    public List<XMessage> getMessageListByTypes(String grpId, List<Integer> msgTypeLst, List<Integer> msgStatus) {
        return XMessageDao.getMessageListByTypes(grpId, msgTypeLst, msgStatus);
    }

    /**
     * 获取 指定消息类型 & 附件状态的消息列表
     *
     * @param grpId      grpId
     * @param msgTypeLst 消息类型
     * @param accourLst  附件状态
     */
    public List<XMessage> getMessageListByAttachStatus(String grpId, List<Integer> msgTypeLst, List<Integer> accourLst) {
        return XMessageDao.getMessageListByAttachStatus(grpId, msgTypeLst, accourLst);
    }

    /**
     * 查找指定类型的所有消息
     */
    public List<XMessage> getAllMessageListByType(String grpId, int msgType) {
        return XMessageDao.getAllMessageListByType(grpId, msgType);
    }

    /**
     * 更新已读状态
     *
     * @param groupId 会话id
     * @param msgIds  消息id列表
     * @param isRead  是否已读
     */
    public void updateMessageReadState(String groupId, List<String> msgIds, boolean isRead) {
        XMessageDao.updateMessageReadState(groupId, msgIds, isRead);
    }

    /**
     * 更新消息的附件状态
     *
     * @param msgId   消息id
     * @param accourY 附件状态
     */
    public void updateMessageAttachStatus(String msgId, int accourY) {
        XMessageDao.updateMessageAttachStatus(msgId, accourY);
    }

    /**
     * 查询指定小时内的某类消息（比如 红包消息）
     */

    public List<XMessage> getSpecialRedPackageCount(String groupID, int msgType, int grobcnt, int hours) {
        List<XMessage> result = new ArrayList<>();

        // The DAO filters by group, message type and count; the time window is applied here.
        List<XMessage> temps = XMessageDao.getSpecialRedPackageCount(groupID, msgType, grobcnt);
        if (!temps.isEmpty()) {
            for (XMessage temp : temps) {
                // Keeps messages sent within the last hours by server time. Example: hours 24
                // gives a window of 86400000 ms, so a message sent 25 hours ago is dropped.
                if ((getIMServerCurTime() - temp.getSendTime()) < (hours * 60 * 60 * 1000)) {
                    result.add(temp);
                }
            }
        }

        return result;
    }

    /**
     * 获取IM上传文件的前缀
     */
    public String getImFilePath() {
        // Upload prefix built from the stored file server URL saved by getConnectFileAddress.
        return PreferenceCache.getImUploadFileUrl() + "/im-upload";
    }

    /**
     * 获取IM下载文件的前缀
     */
    public String getImFileDownPath() {
        // Download prefix used for server attachment URLs here and passed to the conversation
        // decoder in pullConversationList.
        return PreferenceCache.getImLoadFileUrl() + "/v1/img/";
    }

    /**
     * 获取服务端视频地址 或者 视频第一帧图片地址
     *
     * @param msg      消息体
     * @param pathType 1 第一帧图片; 2 视频
     */
    public String getServerVideoAndPicPath(XMessage msg, int pathType) {
        String attachUrl = msg.getAttachUrl();
        // The first-frame URL maps a "_vedio.mp4" name back to "_img.jpg"; the check lowercases
        // the URL but the replacement is case-sensitive.
        if (attachUrl.toLowerCase().contains("_vedio.mp4")) {
            attachUrl = attachUrl.replace("_vedio.mp4", "_img.jpg");
        }
        // The video URL is the reverse swap on the original attachUrl. Example: attachUrl
        // "x_img.jpg" gives prefix + "x_img.jpg" for type 1 and prefix + "x_vedio.mp4" for type 2.
        String _VideoAttachUrl = msg.getAttachUrl().replace("_img.jpg", "_vedio.mp4");
        if (pathType == 1) {
            return getImFileDownPath() + attachUrl;
        } else if (pathType == 2) {
            return getImFileDownPath() + _VideoAttachUrl;
        } else {
            return "";
        }
    }

    /**
     * 获取服务器语音消息地址
     *
     * @param msg 消息体
     * @return 语音消息地址
     */
    public String getServerVoicePath(XMessage msg) {
        return getImFileDownPath() + msg.getAttachUrl();
    }

    /**
     * 下载视频消息
     */
    public void downLoadVideoMessage(XMessage message, IProgressCallBack callBack) {
        // 获取视频路径 和本地新建的文件路径
        String serverVideoPath = getServerVideoAndPicPath(message, 2);
        // The local target comes from the same naming rules used to find the file later, so a
        // finished download is found by getLocalVideoAndPicPath.
        String localVideoPath = getLocalVideoAndPicPath(message, 2);
        downloadMain.getInstance().startDownload(serverVideoPath, localVideoPath, callBack);
    }

    /**
     * 下载语音消息
     */
    public void downLoadVoiceMessage(XMessage message, IProgressCallBack callBack) {
        // 获取语音路径和本地新建文件路径
        String serverVoicePath = getServerVoicePath(message);
        // For received voice the local path is built from attachUrl inside the group folder,
        // matching the server name.
        String localVoicePath = getLocalVoicePath(message);
        downloadMain.getInstance().startDownload(serverVoicePath, localVoicePath, callBack);
    }

    /**
     * 下载图片消息
     */
    public void downLoadPicture(XMessage message, IProgressCallBack callBack) {
        // Type 1 selects the full-size image for both the server path and the local path.
        int type = 1;
        // 获取图片路径和本地新建文件路径
        String serverVoicePath = IMManager.getManager().getServerImagePath(message, type);
        String localVoicePath = getLocalImagePath(message, type);
        downloadMain.getInstance().startDownload(serverVoicePath, localVoicePath, callBack);
    }

    /**
     * 请求音视频通话
     */
    public void requestTelephoneCall(final String grpId, final int msgType, final List<String> uids,
                                     final String title, final String body, final String extra, final ResponseHandler callback) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // There is no 403 branch; code 1 goes to onFailure directly and any other code is
                // judged by success().
                APIResponse apiResponse = msgApi.requestTelephoneCall(grpId, msgType, uids, title, body, extra);
                if (apiResponse.getCode() == 1) { // 表示网络访问失败，没有获取到
                    callback.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                } else {
                    if (apiResponse.success()) {
                        if (callback != null) {
                            callback.sendSuccessMessage();
                        }
                    } else {
                        if (callback != null) {
                            callback.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示音视频通话状态
     */
    public void showCallingMsg(XMessage message) {
        // Listeners are told before the message and conversation rows are written.
        Muc.getInstance().fireMessageChangeListener(message);
        XMessageDao.saveOrUpdate(message);
        XConversationDao.saveOrUpdate(message);
    }

    /**
     * 删除本地会话的媒体文件夹
     *
     * @param groupId
     */
    public void deleteMediaDirectoryByGrpId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // The empty check above keeps an empty group id from reaching the folder delete.
        IMFileOperateUtils.deleteGroupFolder(groupId);
    }


    /**
     * 获取好友列表的在线状态
     *
     * @param userIds
     * @param responseHandler
     */
    public void getOnlineSateList(final List<Long> userIds, final ResponseHandler responseHandler) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // A 403 here reports onFailure without firing the token-timeout listener.
                APIResponse apiResponse = msgApi.getOnlineSateList(userIds);
                if (apiResponse.getCode() == 403) {
                    responseHandler.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                    return;
                } else if (apiResponse.getCode() == 1) {
                    Logger.d("getOnlineSateList: 网络访问失败");
                    responseHandler.onFailure(null, apiResponse.getMessage(), apiResponse.getCode());
                    return;
                }
                // Any code other than 403 or 1 passes the raw data string to onSuccess without
                // checking success().
                responseHandler.onSuccess(apiResponse.getData());
            }
        });
    }

    /**
     * Fetches the given message ids from beginSeqId synchronously on the caller's thread and
     * returns the decoded list, or null on 403, network failure, error code "-1" or "-2", or any
     * other parse failure.
     */
    public List<XMessage> getMessagesByIds(String groupId, long beginSeqId, List<String> msgIds) {
        APIResponse apiResponse = msgApi.getMessagesByIds(groupId, beginSeqId, msgIds);
        if (apiResponse.getCode() == 403) {
            if (Muc.getInstance().getGlobleListener() != null) {
                Muc.getInstance().getGlobleListener().onTokenTimeOut();
            }
            return null;
        } else if (apiResponse.getCode() == 1) {
            Logger.d("getListMessageForPage: 网络访问失败");
            return null;
        }
        ProtoIM.UserData userData = null;
        byte[] data = null;
        try {
            data = apiResponse.getByteDate();
            userData = ProtoIM.UserData.parseFrom(data);
        } catch (Exception e) {
            e.printStackTrace();
            if (data != null) {
                String errorcode = new String(data);
                if ("-1".equals(errorcode)
                        || "-2".equals(errorcode)) {
                    Logger.d("getListMessageForPage:数据解析异常 errorcode:" + errorcode);
                    return null;
                }
            }
        }
        // Any parse failure other than "-1" or "-2" leaves userData null and ends in the null
        // return below.
        if (userData != null) {
            List<XMessage> messages = SenderUtil.getPageMessage(0, 0, userData);
            return messages;
        } else {
            Logger.d("getListMessageForPage 获取离线消息失败");
            return null;
        }
    }

}
